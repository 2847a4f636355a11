/*
 * Static helpers for Facebook login prompts and sharing, each followed by a Google Analytics
 * app-view hit built from the screen name. connectWithFacebookDialog attaches a FragmentFacebook
 * to a container and shows a custom AlertDialog. That dialog's image button closes the prompt and
 * triggers the fragment's login. shareOnFacebook uses the native share dialog when the Facebook
 * app supports it and otherwise falls back to publishFeedDialog, a web feed dialog tied to the
 * active Session. The helpers hold no state between calls; everything they need comes in through
 * their parameters.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.fragments.FragmentFacebook;

import java.util.HashMap;

public class FacebookHelpers {

    /**
     * Puts a FragmentFacebook into facebookHolderResId and shows a login prompt. The prompt's button
     * drives that fragment's own login button.
     */
    public static void connectWithFacebookDialog(final FragmentActivity _activity, final String SCREEN_NAME, final int facebookHolderResId, String _title, String _message, final int gaTrackingIdResId){

        // The fragment is tagged with its class name. commit only schedules the transaction, but
        // the fragment's login button is used later, after the user taps the dialog, when the
        // transaction has run.
        final FragmentFacebook fragmentFacebook = new FragmentFacebook();
        _activity.getSupportFragmentManager().beginTransaction().replace(facebookHolderResId, fragmentFacebook, fragmentFacebook.getClass().getName()).commit();
        // The listener does nothing because AlertDialog already dismisses itself when the negative
        // button is pressed.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        // The layout must contain views with the ids message and fb_login, or the findViewById
        // casts below return null.
        View dialogCustomView = _activity.getLayoutInflater().inflate(R.layout.connect_with_facebook_dialog, null, false);
        builder.setView(dialogCustomView).setTitle(_title).setNegativeButton(_activity.getResources().getString(R.string.fb_login_cancel), dialogClickListener);
        TextView message = (TextView) dialogCustomView.findViewById(R.id.message);
        ImageButton fb_login = (ImageButton) dialogCustomView.findViewById(R.id.fb_login);
        message.setText(_message);
        // The dialog is built before the button listener is attached so that the final dialog
        // reference can be captured and dismissed from inside it.
        final Dialog dialog = builder.create();
        fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fragmentFacebook.fbButtonPerformClick();
            }
        });
        dialog.show();

        if(_activity != null){
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(_activity);
            // gaTrackingIdResId is a string resource holding the tracker id. The hit records that
            // the prompt was opened, not whether login later succeeded.
            Tracker tracker = googleAnalytics.getTracker(_activity.getResources().getString(gaTrackingIdResId));
            HashMap<String, String> hitParameters = new HashMap<String, String>();
            hitParameters.put(Fields.SCREEN_NAME, SCREEN_NAME);
            hitParameters.put(Fields.EVENT_CATEGORY, SCREEN_NAME);
            hitParameters.put(Fields.EVENT_ACTION, "Open login popup");
            tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
        }

    }

    public static void shareOnFacebook(Activity _activity, UiLifecycleHelper _uiHelper, String SCREEN_NAME, String link, String caption, String description, String pictureUrl, String name, int gaTrackingIdResId){

        //Check if the Facebook Android app is installed and the version installed supports the share dialog
        if(FacebookDialog.canPresentShareDialog(_activity.getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){

            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(_activity)
                    .setLink(link)
                    .setCaption(caption)
                    .setDescription(description)
                    .setPicture(pictureUrl)
                    .setName(name)
                    .build();
            // present() returns a pending call. Registering it with the UiLifecycleHelper lets the
            // helper match the result when the activity forwards onActivityResult to it.
            _uiHelper.trackPendingDialogCall(shareDialog.present());

        }else{
            // WebDialog way to share on Facebook and post on user's feed
            FacebookHelpers.publishFeedDialog(_activity, link, caption, description, pictureUrl, name);
        }

        // The hit is sent on both paths, right after a dialog is opened, so it counts share
        // attempts rather than completed posts. The label is the shared item's name.
        if(_activity != null){
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(_activity);
            Tracker tracker = googleAnalytics.getTracker(_activity.getResources().getString(gaTrackingIdResId));
            HashMap<String, String> hitParameters = new HashMap<String, String>();
            hitParameters.put(Fields.SCREEN_NAME, SCREEN_NAME);
            hitParameters.put(Fields.EVENT_CATEGORY, SCREEN_NAME);
            hitParameters.put(Fields.EVENT_ACTION, "Share event on facebook");
            hitParameters.put(Fields.EVENT_LABEL, name);
            tracker.send(MapBuilder.createAppView().setAll(hitParameters).build());
        }
    }

    public static void publishFeedDialog(Activity _activity, String link, String caption, String description, String pictureUrl, String name) {
        // These keys are the parameters the Facebook feed dialog reads: name, caption,
        // description, link and picture.
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);
        params.putString("picture", pictureUrl);

        // A final copy is needed so the anonymous completion listener below can refer to the
        // activity.
        final Activity activity = _activity;
        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(_activity,
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        // There are three outcomes. With no error, a post_id means the story was
                        // posted, and a missing post_id means the user pressed Cancel.
                        // FacebookOperationCanceledException means the dialog was closed. Any
                        // other exception is reported as a posting error.
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(activity,
                                        "Posted story, id: "+postId,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // User clicked the Cancel button
                                Toast.makeText(activity.getApplicationContext(),
                                        "Publish cancelled",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            Toast.makeText(activity.getApplicationContext(),
                                    "Publish cancelled",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(activity.getApplicationContext(),
                                    "Error posting story",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                })
                .build();
        // show returns at once; the result arrives later through onComplete.
        feedDialog.show();
    }
}
