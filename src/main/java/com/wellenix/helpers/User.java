/*
 * Persists the signed-in user's profile, login flag, auth token and a few app-wide values in one
 * private SharedPreferences file, with a getter and setter pair per key. Every setter stages its
 * change on one shared editor and commits at once, so the value is on disk when the call returns.
 * Logging out goes through setUserIsLoggedIn, which blanks the session fields and then notifies
 * the registered listener; userLogout also clears the rest of the file. User instances built from
 * the same app read and write the same file, each through its own editor.
 */
package com.wellenix.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellenix.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class User {
    /**
     * Notified by setUserIsLoggedIn after each commit of the login flag; while it is null, nobody
     * is told.
     */
    private OnUserLoggedInOutListener myOnUserLoggedInOutListener;
    private String TAG = User.class.getName();
    /**
     * The fields from here down to gcmDeviceId hold preference key strings, not values; changing
     * one leaves data saved under the old key unreadable.
     */
    private String userIsLoggedIn = "userIsLoggedIn";
    private String userName = "userName";
    private String userEmail = "userEmail";
    private String userGender = "userGender";
    private String userBirthday = "userBirthday";
    private String userNewsletter = "userNewsletter";
    private String userPNotifications = "userPNotifications";
    private String userHasPassword = "userHAsPassword";
    private String userAuthToken = "userAuthToken";
    private String dynamicAppResources = "dynamicStringResources";
    private String md5UserDeviceDetails = "md5UserDeviceDetails";
    private String gcmDeviceId = "gcmDeviceId";
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String preferencesName;

    public User(Context receivedContext) {

        this.context = receivedContext;
        // The file name is the app name followed by "sharedPrefFile", e.g. an app_name of "Demo"
        // gives "DemosharedPrefFile".
        this.preferencesName = context.getResources().getString(R.string.app_name) + "sharedPrefFile";
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE); // we store application preferences in this file
        // One editor is kept for the object's lifetime and reused by every setter, so any edit
        // staged but not yet committed is written by whichever setter commits next.
        this.editor = preferences.edit();
    }

    public void setOnUserLoggedInOutEventListener(OnUserLoggedInOutListener _myOnUserLoggedInOutListener) {
        this.myOnUserLoggedInOutListener = _myOnUserLoggedInOutListener;
    }

    public void userLogout() {
        Log.e(TAG, "Before: " + (this.getUserAuthToken().isEmpty() ? "" : "***"));
        // clear() is only staged here, and SharedPreferences applies a staged clear before the
        // puts staged with it. The reset values written by setUserIsLoggedIn(false) therefore
        // survive, while every other key, such as the name, device details and cached resources,
        // is dropped.
        this.editor.clear();
        this.setUserIsLoggedIn(false);
        this.editor.commit();
        Log.e(TAG, "After: " + (this.getUserAuthToken().isEmpty() ? "" : "***"));
    }

    public String getUserName() {
        return preferences.getString(this.userName, "");
    }

    public void setUserName(String _userName) {
        editor.putString(this.userName, _userName);
        editor.commit();
    }

    public String getUserEmail() {
        return preferences.getString(this.userEmail, "");
    }

    public void setUserEmail(String _userEmail) {
        editor.putString(this.userEmail, _userEmail);
        editor.commit();
    }

    public String getUserGender() {
        return preferences.getString(this.userGender, "");
    }

    public void setUserGender(String _userGender) {
        editor.putString(this.userGender, _userGender);
        editor.commit();
    }

    public String getUserBirthday() {
        // Unlike the other string getters, this one defaults to null, but after a logout it reads
        // "" because the key is then stored as an empty string.
        return preferences.getString(this.userBirthday, null);
    }

    public void setUserBirthday(String _userBirthday) {
        editor.putString(this.userBirthday, _userBirthday);
        editor.commit();
    }

    public Boolean getUserNewsletter() {
        // Defaults to true when the key is absent, which is also the state after logout removes
        // it.
        return preferences.getBoolean(this.userNewsletter, true);
    }

    public void setUserNewsletter(Integer _userNewsletter) {

        // Any non-zero value counts as subscribed, e.g. 2 stores true; the argument must not be
        // null, because comparing it with 0 unboxes it.
        if (_userNewsletter == 0) {
            editor.putBoolean(this.userNewsletter, false);
        } else {
            editor.putBoolean(this.userNewsletter, true);
        }
        editor.commit();
    }

    public Boolean getUserPNotifications() {
        return preferences.getBoolean(this.userPNotifications, true);
    }

    public void setUserPNotifications(Boolean _userPNotifications) {

        editor.putBoolean(this.userPNotifications, _userPNotifications);
        editor.commit();
    }

    public Boolean getUserIsLoggedIn() {
        return preferences.getBoolean(this.userIsLoggedIn, false);
    }

    public void setUserIsLoggedIn(Boolean _userIsLoggedIn) {
        editor.putBoolean(this.userIsLoggedIn, _userIsLoggedIn);

        // when the user logs out, reset the following values
        if (!_userIsLoggedIn) {
            editor.putString(this.userAuthToken, "");
            editor.putString(this.userEmail, "");
            editor.putString(this.userGender, "");
            editor.putString(this.userBirthday, "");
            // boolean values are removed so they are read back with their defaults
            editor.remove(this.userNewsletter);
            editor.remove(this.userHasPassword);
        }

        editor.commit();
        // The listener runs after the commit, so it already sees the new state if it reads the
        // preferences.
        if (myOnUserLoggedInOutListener != null) {
            myOnUserLoggedInOutListener.onUserLoggedInOrOut(_userIsLoggedIn);
        }
    }

    /**
     * return if user has password
     *
     * @return true/false
     */
    public boolean getUserHasPassword() {
        return preferences.getBoolean(this.userHasPassword, false);

    }

    /**
     * set true if user has password
     *
     * @param _userHasPassword
     */
    public void setUserHasPassword(Boolean _userHasPassword) {
        editor.putBoolean(this.userHasPassword, _userHasPassword);
        editor.commit();

    }

    public String getUserAuthToken() {
        return preferences.getString(this.userAuthToken, "");

    }

    public void setUserAuthToken(String _userAuthToken) {
        editor.putString(this.userAuthToken, _userAuthToken);
        editor.commit();

    }

    public JSONObject getDynamicAppResources() {
        JSONObject dynamicAppResourcesJson = null;
        // Returns null both when nothing was stored and when the stored text is not valid JSON; a
        // parse error is only printed.
        if (preferences.getString(this.dynamicAppResources, null) != null) {
            try {
                dynamicAppResourcesJson = new JSONObject(preferences.getString(this.dynamicAppResources, null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dynamicAppResourcesJson;

    }

    public void setDynamicStringResources(JSONObject _dynamicAppResources) {
        // The object is stored as its JSON text and rebuilt by getDynamicAppResources; a null
        // argument throws before anything is staged.
        editor.putString(this.dynamicAppResources, _dynamicAppResources.toString());
        editor.commit();

    }

    public String getMd5UserDeviceDetails() {
        return preferences.getString(this.md5UserDeviceDetails, "");

    }

    public void setMd5UserDeviceDetails(String _md5UserDeviceDetails) {
        editor.putString(this.md5UserDeviceDetails, _md5UserDeviceDetails);
        editor.commit();

    }

    public String getGcmDeviceId() {
        return preferences.getString(this.gcmDeviceId, "");

    }

    public void setGcmDeviceId(String _gcmDeviceId) {
        editor.putString(this.gcmDeviceId, _gcmDeviceId);
        editor.commit();

    }

    public interface OnUserLoggedInOutListener {
        void onUserLoggedInOrOut(Boolean isLoggedIn);
    }


}
