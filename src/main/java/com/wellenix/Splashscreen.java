/*
 * Shows a splash screen with a progress bar while the app's dynamic string resources are fetched,
 * then opens MainActivity. Two tasks run side by side: a background thread that fills the progress
 * bar up to delayTime, and a Volley JSON request whose response is stored on the current user.
 * Each task calls goToNextActivityIfFinished when it ends, and only the second call starts
 * MainActivity, so both must end. With no connection, or when the request fails, the progress bar
 * is swapped for the no-internet text and the screen stays on the splash.
 */
package com.wellenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelrotor.eventyalibrary.helpers.Utils;

import org.json.JSONObject;

public class Splashscreen extends Activity{

    private final String TAG = this.getClass().getName();

    /**
     * Used as the progress bar maximum and as the loop target of the progress thread; the thread's
     * pacing comes from threadSleep, not from this value.
     */
    private final int delayTime = 38000; //ms
    private final int threadSleep = 10;
    private ProgressBar splashscreen_progress_bar;
    private TextView splashscreen_no_internet_text;

    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on the
     * UI thread, where the views may be touched.
     */
    private Handler myHandler = new Handler();

    // set by whichever of the progress thread and the resource request finishes first
    private Boolean goToNextActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        //views reference
        splashscreen_progress_bar = (ProgressBar) findViewById(R.id.splashscreen_progress_bar);
        splashscreen_no_internet_text = (TextView) findViewById(R.id.splashscreen_no_internet_text);


        //check internet connection
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The request is only sent when a connected network exists; otherwise only the progress
        // thread will call goToNextActivityIfFinished, so MainActivity is not opened.
        if (networkInfo != null && networkInfo.isConnected()) {
            getDynamicAppResources();
        }else{
            showNoInternetConnectionAvailableScreen();

        }

        splashscreen_progress_bar.setMax(delayTime);
        new Thread(new Runnable() {
            int i = 0;
            int progressStatus = 0;
            @Override
            public void run() {
                // The step i is raised on the UI thread after each posted update, so progress
                // grows faster with each tick rather than linearly. If each post runs before the
                // next addition, after n ticks the progress is n(n-1)/2, reaching 38000 after
                // about 276 ticks of 10 ms plus posting delay.
                while (progressStatus < delayTime) {

                    progressStatus += i;

                    try {
                        Thread.sleep(threadSleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The progress bar must be updated on the UI thread, so the value is posted
                    // through myHandler, which also advances i.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            splashscreen_progress_bar.setProgress(progressStatus);
                            i++;
                        }


                    });
                }
                // Reports the end of the progress animation, as the first or second of the two
                // required calls.
                goToNextActivityIfFinished();

            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void startNextActivity(){
        Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(myIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }


    /**
     * Called from the progress thread and from the Volley response on the main thread.
     * Synchronizing ensures exactly one of two calls sees the flag already set. The first caller
     * only sets the flag and the second starts MainActivity.
     */
    private synchronized void goToNextActivityIfFinished() {
        if (goToNextActivity) {
            startNextActivity();
        } else {
            goToNextActivity = true;
        }
    }

    private void getDynamicAppResources(){
        //make the final URL
        AppController.getInstance().getRestHelpers().setFinalUrl(getResources().getString(R.string.app_resources_url));
        // The URL is set from the app_resources_url string before being read back for the request.
        String my_url = AppController.getInstance().getRestHelpers().getFinalUrl(); //GET FINAL URL

        //LOG URL
        Utils.printLongLog(TAG, ""+my_url);

        JsonObjectRequest req = new JsonObjectRequest(my_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A null response skips storing but still counts as a finished request.
                        if(response!=null) {
                            AppController.getInstance().getCurrentUser().setDynamicStringResources(response);
                        }

                        // Counts the request as done; whichever of this and the progress thread
                        // comes second opens MainActivity.
                        goToNextActivityIfFinished();



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path never calls goToNextActivityIfFinished, so after a failure the
                // screen stays on the splash with the no-internet text.
                Log.e("Error: ", "" + error.getMessage());
                VolleyLog.e("Error: ", error.getMessage());

                //SHOW INTERNET LINK DOWN MESSAGE SCREEN
                showNoInternetConnectionAvailableScreen();

            }

        });

        // Adding request to request queue
        int socketTimeout = 15000;//15 seconds
        // 15 s per attempt, one retry, and a backoff multiplier of 1.0, so the retry also waits 15
        // s; about 30 s at most before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        req.setRetryPolicy(policy);

        AppController.getInstance().addToRequestQueue(req, TAG);

    }

    protected void showNoInternetConnectionAvailableScreen(){
        splashscreen_progress_bar.setVisibility(View.GONE);
        splashscreen_no_internet_text.setVisibility(View.VISIBLE);

    }
}
