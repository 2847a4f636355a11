/*
 * Test helpers that print an activity's on-screen text and render its window to a file.
 * printVisibleTexts walks a view tree depth-first and prints each non-empty TextView, buttons and
 * edit fields included because they extend TextView. save lays out the decor view at a fixed 480
 * by 800 size, draws it into a bitmap of that size and writes it as a PNG under the target
 * directory.
 */
package com.wellenix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What a start shows: the visible texts of a window, and a PNG of it (run under GraphicsMode NATIVE). */
public final class Screen {
    private Screen() {
    }

    public static void printVisibleTexts(View view) {
        // A view that is not VISIBLE ends the descent here, so none of its children is printed,
        // even visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printVisibleTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * The view is measured and laid out by hand because there is no real display to size it under
     * test. The bitmap must match the bounds passed to layout, or the drawing is clipped. An
     * existing file with the same name is overwritten.
     */
    public static File save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        // The result of mkdirs is ignored; if the directory cannot be made, the FileOutputStream
        // constructor throws.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the stream even if compress throws.
            out.close();
        }
        System.out.println("screen saved to " + file.getAbsolutePath());
        return file;
    }
}
