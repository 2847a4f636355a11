/*
 * A TextView that swaps its typeface for gillsans_light.ttf from the app assets. Each of its three
 * constructors, whether used from code or from layout inflation, calls init after the superclass
 * setup.
 */
package com.wellenix.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_GillSans_Light extends TextView{

    public TextView_GillSans_Light(Context context) {
        super(context);
        this.init(context);
    }

    public TextView_GillSans_Light(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public TextView_GillSans_Light(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        String otfName = "gillsans_light.ttf";
        // A new Typeface is loaded from assets for every view instance; Android throws a
        // RuntimeException here if the asset file is missing.
        Typeface font = Typeface.createFromAsset(context.getAssets(), otfName);
        this.setTypeface(font);
    }

}
