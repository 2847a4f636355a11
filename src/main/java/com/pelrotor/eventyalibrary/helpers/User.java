/*
 * Persists per-user settings, login data, subscription counts and cached server JSON in one
 * private SharedPreferences file, and picks the app language on first use. Each instance opens the
 * file and a single editor in its constructor; every setter writes through that editor and commits
 * at once, and every getter reads straight from the preferences, so separate instances see each
 * other's committed values. Getters return fixed defaults for keys never written.
 */
package com.pelrotor.eventyalibrary.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class designed for handling users related data on the app like preferences, subscriptions, languages and so on...
 * */
public class User {
    /**
     * These string fields are preference keys, not values; changing one's text makes whatever was
     * stored under the old text unreachable.
     */
    private String userNewsletter = "userNewsletter";
    private String userEmailNotifications = "userEmailNotifications";
    private String userPNotifications = "userPNotifications";
    private String userLanguage = "userLanguage";
    private String userAuthToken = "userAuthToken";
    private String userServerId = "userServerId";
    private String usersDeviceId = "usersDeviceId";
    private String userFacebookPicture = "userFacebookPicture";
    private String eventSubscriptions = "eventSubscriptions";
    private String placeSubscriptions = "placeSubscriptions";
    private String offersSubscriptions = "offersSubscriptions";
    /**
     * Left-menu JSON is stored under the key "dynamicMenuResources", which differs from the field
     * name.
     */
    private String dynamicLeftMenuResources = "dynamicMenuResources";
    private String dynamicRootPageResources = "dynamicRootPageResources";
    private String appSettingsCallTimestamp = "appSettingsCallTimestamp";
    private String preferencesName;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * Helper class constructor, and responsible for enable global access for all the user variables
     * @param receivedContext Service Activity context
     * */
    public User(Context receivedContext){
        // Define the preferences name
        context = receivedContext;
        // The file name depends on the app_name string, so a different app_name reads and writes a
        // different file; MODE_PRIVATE keeps it to this app.
        preferencesName = context.getResources().getString(R.string.app_name)+"UserSharedPreferencesFile";

        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = preferences.edit();

        /** Set user default language **/
        /** If the language is not set try to take locale from Android system **/
        if (getUserLanguage() == null){
            String currentLocale = Locale.getDefault().toString();

            // Null check
            if (currentLocale == null){
                setLanguageAppUser("en", context);
            }
            else {
                int position = -1;
                String[] langArray = context.getResources().getStringArray(AppController.getInstance().getEventyaResources().getAppLanguagesArray());

                // Matching needs the whole locale string, ignoring case: a default locale "fr_FR"
                // matches an entry "fr_fr" but not "fr". If several entries match, position keeps
                // the last one.
                for (int i=0;i<langArray.length ; i++){
                    if (langArray[i].compareToIgnoreCase(currentLocale) == 0){
                        position = i;
                    }
                }

                // Check if the retrieved locale exist in Eventya current language list and load the same if exist
                if (position == -1){
                    // No supported entry matched, so English is stored and also made the default
                    // locale and resource configuration.
                    setLanguageAppUser("en", context);
                }
                else{
                    setUserLanguage(Locale.getDefault().getLanguage());
                }
            }

            // And in any case anyway
            setUserLanguage(Locale.getDefault().getLanguage());
        }
    }

    /**
     * Stores the code, then makes it the JVM default locale and applies it to the given context's
     * resources, so later string lookups through that context use it.
     */
    public void setLanguageAppUser(String _currentLanguage, Context context){
        setUserLanguage(_currentLanguage);

        String languageToLoad = _currentLanguage;

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Stores the authorization data received on login
     * @param loginResponse -  JSONObject containing the authorization information
     * */
    public void userLoginSetup(JSONObject loginResponse){
        // optString yields an empty string for a missing key, so an incomplete response overwrites
        // stored values with empty strings instead of leaving them.
        setUserAuthToken(loginResponse.optString("user_token"));
        setUserServerId(loginResponse.optString("user_id"));
        setUserFacebookPicture(loginResponse.optString("user_avatar_url"));
    }

        /**
         * Newsletter, email and push notification flags read as true until a setter writes false.
         */
        public Boolean getUserNewsletter() {
        return preferences.getBoolean(userNewsletter, true);
    }
    public void setUserNewsletter(Boolean _userNewsletter) {
        this.editor.putBoolean(userNewsletter, _userNewsletter);
        // commit writes synchronously, so the value is stored before the setter returns.
        this.editor.commit();
    }

    public Boolean getUserEmailNotifications() {
        return preferences.getBoolean(userEmailNotifications, true);
    }
    public void setUserEmailNotifications(Boolean _userEmailNotifications) {
        this.editor.putBoolean(userEmailNotifications, _userEmailNotifications);
        this.editor.commit();
    }

    public Boolean getUserPNotifications() { return preferences.getBoolean(userPNotifications, true); }
    public void setUserPNotifications(Boolean _userPNotifications) {
        this.editor.putBoolean(userPNotifications, _userPNotifications);
        this.editor.commit();
    }

    public String getUserLanguage() {
        // Null when no language has been stored; the constructor relies on this to detect first
        // use.
        String lang  = preferences.getString(userLanguage, null);
        return lang;
    }
    /**
     * Private, so outside code changes the language only through setLanguageAppUser, which also
     * applies it to the resources.
     */
    private void setUserLanguage(String _userLanguage) {
        this.editor.putString(userLanguage, _userLanguage);
        this.editor.commit();
    }

    /**
     * Token, server id and device id default to an empty string, not null.
     */
    public String getUserAuthToken() { return preferences.getString(userAuthToken, ""); }
    public void setUserAuthToken(String _userAuthToken) {
        this.editor.putString(userAuthToken, _userAuthToken);
        this.editor.commit();
    }

    public String getUsersDeviceId() { return preferences.getString(usersDeviceId, ""); }
    public void setUsersDeviceId(String _usersDeviceId) {
        this.editor.putString(usersDeviceId, _usersDeviceId);
        this.editor.commit();
    }

    public String getUserServerId() {
        return preferences.getString(userServerId, "");
    }
    public void setUserServerId(String _userServerId) {
        this.editor.putString(userServerId, _userServerId);
        this.editor.commit();
    }

    /**
     * Subscription counts default to 0 when never stored.
     */
    public int getEventSubscriptions() { return preferences.getInt(eventSubscriptions, 0); }
    public void setEventSubscriptions(int _eventSubscriptions) {
        this.editor.putInt(eventSubscriptions, _eventSubscriptions);
        this.editor.commit();
    }

    public int getPlaceSubscriptions() { return preferences.getInt(placeSubscriptions, 0); }
    public void setPlaceSubscriptions(int _placeSubscriptions) {
        this.editor.putInt(placeSubscriptions, _placeSubscriptions);
        this.editor.commit();
    }

    public int getOffersSubscriptions() { return preferences.getInt(offersSubscriptions, 0); }
    public void setOffersSubscriptions(int _offersSubscriptions) {
        this.editor.putInt(offersSubscriptions, _offersSubscriptions);
        this.editor.commit();
    }

    public JSONObject getLeftMenuResources() {
        // Stays null when nothing is stored or the stored text fails to parse as a JSON object;
        // the parse error is only printed.
        JSONObject leftStringResourcesJson = null;

        if (
                (preferences.getString(dynamicLeftMenuResources, null) != null)
            ){
            try {
                leftStringResourcesJson  = new JSONObject(preferences.getString(dynamicLeftMenuResources, null));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return leftStringResourcesJson;
    }

    public void setLeftMenuResources(JSONObject _dynamicLeftMenuResources) {
        // Saved as the object's JSON text, which the getter parses back into a new JSONObject.
        this.editor.putString(dynamicLeftMenuResources, _dynamicLeftMenuResources.toString());
        this.editor.commit();
    }

    public JSONObject getRootPageResources() {
        // Same null rules as the left-menu getter, applied to the root-page JSON.
        JSONObject rootPageResourcesJson = null;

        if (
            (preferences.getString(dynamicRootPageResources, null) != null)
        ){
            try {
                rootPageResourcesJson  = new JSONObject(preferences.getString(dynamicRootPageResources, null));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return rootPageResourcesJson;
    }

    public void setRootPageResources(JSONObject _dynamicRootPageResources) {
        this.editor.putString(dynamicRootPageResources, _dynamicRootPageResources.toString());
        this.editor.commit();
    }

    public String getAppSettingsCallTimestamp() {
        // Kept exactly as the caller's string, null until first set; no format is checked.
        return preferences.getString(appSettingsCallTimestamp, null);
    }

    public void setAppSettingsCallTimestamp(String _appSettingsCallTimestamp) {
        this.editor.putString(appSettingsCallTimestamp, _appSettingsCallTimestamp);
        this.editor.commit();
    }

    public String getUserFacebookPicture() {
        // Unlike the token and id getters, this one defaults to null rather than an empty string.
        return preferences.getString(userFacebookPicture, null);
    }
    public void setUserFacebookPicture(String pictureUrl){
        this.editor.putString(userFacebookPicture, pictureUrl);
        this.editor.commit();
    }
}
