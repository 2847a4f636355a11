/*
 * Keeps the menu selection, app version name, user token and user profile fields in one private
 * SharedPreferences file named from the app_name string. The constructor opens the file and
 * creates a single Editor that all setters share. Each setter puts its values and commits at once,
 * so the write is done before it returns. Getters read straight from the preferences and return ""
 * or 0 when a key was never stored or was removed.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrotor.eventyalibrary.R;

/**
 *
 * Eventya storage class to simper store and retrive local data.
 *
 */


public class SharedPreferencesClientManager {
    /**
     * For an app_name of "MyApp" the file is "MyAppsharedPrefFile", so changing the app string
     * points to a different, empty file.
     */
    private String PREFS_NAME;
    private SharedPreferences preferences;
    /**
     * Created once and reused. Because every setter commits, no change is left pending between
     * calls.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    // Declare constants here (key - string)
    private String  appVersionName = "appVersionName",
            userToken = "userToken",
            userEmail = "userEmail",
            userId = "userId",
            userFirstName = "userFirstName",
            userLastName = "userLastName",
            userPhotoUrl = "userPhotoUrl",
            userSocialId = "userSocialId";

    private String  groupPosition = "groupPosition",
            childPosition = "childPosition";

    /**
     * The lint warning for edit() without commit is silenced because the commits happen in the
     * setters.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferencesClientManager(Context receivedContext) {
        PREFS_NAME = receivedContext.getResources().getString(R.string.app_name) + "sharedPrefFile";
        preferences = receivedContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        context = receivedContext;
    }

    // position of the last selected menu item
    public int getGroupPosition() {
        // Returns 0 both before any selection is saved and after clearSelectedMenuItem.
        return preferences.getInt(groupPosition, 0);
    }

    public int getChildPosition() {
        return preferences.getInt(childPosition, 0);
    }

    /**
     * Group and child are written in one commit, so they are stored as a pair.
     */
    public void setSelectedMenuItem(int groupPos, int childPos) {
        this.editor.putInt(groupPosition, groupPos);
        this.editor.putInt(childPosition, childPos);
        this.editor.commit();
    }

    public void clearSelectedMenuItem() {
        this.editor.remove(groupPosition);
        this.editor.remove(childPosition);
        this.editor.commit();
    }

    // stored app version name
    public void storeAppVerionName(String appVersName) {
        this.editor.putString(appVersionName, appVersName);
        this.editor.commit();
    }

    public String getAppVersionName() {
        return preferences.getString(appVersionName, "");
    }

    // USER DETAILS.

    public String getUserToken(){
        // An empty string, never null, means no token has been stored.
        return preferences.getString(userToken, "");
    }

    public void setUserToken(String storeUserToken){
        this.editor.putString(userToken, storeUserToken);
        this.editor.commit();
    }

    /**
     * All six fields go in one commit. A null value removes its key, so that getter then returns
     * "".
     */
    public void setUserDetails(String userEmailLocal, String userIdLocal, String userFirstNameLocal, String userLastNameLocal, String userPhotoUrlLocal, String userSocialIdLocal){
        this.editor.putString(userEmail, userEmailLocal);
        this.editor.putString(userId, userIdLocal);
        this.editor.putString(userFirstName, userFirstNameLocal);
        this.editor.putString(userLastName, userLastNameLocal);
        this.editor.putString(userPhotoUrl, userPhotoUrlLocal);
        this.editor.putString(userSocialId, userSocialIdLocal);
        this.editor.commit();
    }

    public String getUserEmail() {
        return preferences.getString(userEmail, "");
    }

    public String getUserId() {
        return preferences.getString(userId, "");
    }

    public String getUserFirstName() {
        return preferences.getString(userFirstName, "");
    }

    public String getUserLastName() {
        return preferences.getString(userLastName, "");
    }

    public String getUserPhotoUrl() {
        return preferences.getString(userPhotoUrl, "");
    }

    public String getUserSocialId() {
        return preferences.getString(userSocialId, "");
    }
}
