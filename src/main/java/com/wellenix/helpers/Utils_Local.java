/*
 * Shows simple one-button alert dialogs, with the button label read from the app's dynamic text
 * resources under general, then ok, then label.
 */
package com.wellenix.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellenix.AppController;
import com.wellenix.MainActivity;

public class Utils_Local {

    public static void showErrorMessage(String _error, final Activity activity, final Boolean goToRoot) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only a MainActivity is sent back to its root fragment, and only when the
                        // caller asked for it; for any other activity the button just closes the
                        // dialog. goToRoot must not be null, since it is unboxed here.
                        if (goToRoot && activity instanceof MainActivity) {
                            ((MainActivity) activity).goToRootFragment_ClearBackStack();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("")
                .setMessage(_error)
                .setPositiveButton(AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("ok").optString("label"), dialogClickListener)
                .show();


    }

    public static void showInfoMessage(String _title, String _message, Context context) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Nothing extra happens on this button; the dialog closes by itself when
                        // it is pressed.
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(_title)
                .setMessage(_message)
                .setPositiveButton(AppController.getInstance().getAppResources().optJSONObject("general").optJSONObject("ok").optString("label"), dialogClickListener)
                .show();


    }


}
