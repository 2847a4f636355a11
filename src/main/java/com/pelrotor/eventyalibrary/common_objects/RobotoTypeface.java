package com.pelrotor.eventyalibrary.common_objects;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font asset once and hands out the same Typeface afterwards.
 */
public class RobotoTypeface {

    private static HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * Returns null when there is no context, which leaves the default typeface.
     */
    public static Typeface getTypeFace(Context context, String assetPath) {
        if (context == null) {
            return null;
        }
        if (!typefaces.containsKey(assetPath)) {
            typefaces.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
        }
        return typefaces.get(assetPath);
    }
}
