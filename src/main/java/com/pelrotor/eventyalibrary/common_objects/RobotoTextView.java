package com.pelrotor.eventyalibrary.common_objects;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A custom TextView that applies the Roboto Condensed font family to it,
 * choosing the font file by the requested style.
 */
public class RobotoTextView extends TextView {

    /**
     * setTypeface takes getContext() instead: TextView's constructor calls it before this is set.
     */
    private Context context;

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RobotoTextView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // In edit mode nothing is applied, not even the passed typeface.
        if (!isInEditMode()) {
            // The passed Typeface is ignored and only style picks the font file. Any other style
            // value leaves the current typeface unchanged.
            if (style == Typeface.NORMAL) {
                super.setTypeface(RobotoTypeface.getTypeFace(getContext(), "fonts/RobotoCondensed-Regular.ttf"));
            } else if (style == Typeface.ITALIC) {
                super.setTypeface(RobotoTypeface.getTypeFace(getContext(), "fonts/RobotoCondensed-Italic.ttf"));
            } else if (style == Typeface.BOLD) {
                super.setTypeface(RobotoTypeface.getTypeFace(getContext(), "fonts/RobotoCondensed-Bold.ttf"));
            } else if (style == Typeface.BOLD_ITALIC) {
                super.setTypeface(RobotoTypeface.getTypeFace(getContext(), "fonts/RobotoCondensed-BoldItalic.ttf"));
            }
        }
    }
}
