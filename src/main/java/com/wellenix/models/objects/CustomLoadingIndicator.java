package com.wellenix.models.objects;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;

import com.wellenix.R;

/** Loading indicator to supply common UI interface and functionality across the whole application */
public class CustomLoadingIndicator {

    /** Used for storing loading indicator */
    private static Dialog customDialog = null;

    /** Displays loading indicator
     * @param iContext - context the indicator dialog is shown in */
    public void start(final Context iContext) {
        // The dialog is static, so one indicator is shared app-wide. Calling start while one is
        // showing does nothing, even from another context.
        if (customDialog == null) {
            customDialog = new Dialog(iContext);
            // This must run before setContentView, otherwise the window throws.
            customDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customDialog.getWindow().setGravity(Gravity.CENTER);
            customDialog.setContentView(R.layout.loading);
            customDialog.setCancelable(true);
            customDialog.findViewById(R.id.loading_icon).setBackgroundResource(R.drawable.indeterminate_images);
            customDialog.show();
            // The animation is started after show so the frames run on an attached view.
            AnimationDrawable frameAnimation = (AnimationDrawable) customDialog.findViewById(R.id.loading_icon).getBackground();
            frameAnimation.start();
        }
    }

    /** Dismisses loading indicator from the screen */
    public void stop() {
        if (customDialog != null) {
            customDialog.dismiss();
            // Cleared so the next start builds a fresh dialog for its own context.
            customDialog = null;
        }
    }
}
