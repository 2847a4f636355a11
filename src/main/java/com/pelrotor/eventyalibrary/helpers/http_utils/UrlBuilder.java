/*
 * Builds request URLs and an authorization header from string resources whose ids come from the
 * app's shared controller. The constructor resolves those ids once into a base URL and a token
 * header, which then stay fixed. Each URL getter appends the current user's language and, when
 * present, device id and auth token. These user values are read again on every call, so they
 * follow the user's current state.
 */
package com.pelrotor.eventyalibrary.helpers.http_utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.pelrotor.eventyalibrary.activities.AppController;

/**
 * Build the url for a request
 */
public class UrlBuilder {

    /**
     * Android string resource ids, not the values themselves; setBaseUrl and setHeaderAuth resolve
     * them through ctx.
     */
    private int appSecret;
    private int realmKey;
    private int appId;
    private int baseUrlDevelopment;
    private int baseUrlProduction;

    private Context ctx;

    //-------------------------------------------------------------------------------

    private String baseUrl;
    private String headerAuth;




    //-------------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------------

    public UrlBuilder( Context _ctx )
    {
        this.ctx = _ctx;

        appSecret = AppController.getInstance().getEventyaResources().getAppSecret();
        appId = AppController.getInstance().getEventyaResources().getAppId();
        realmKey = AppController.getInstance().getEventyaResources().getRealmKey();
        baseUrlDevelopment = AppController.getInstance().getEventyaResources().getBaseUrlDevelopment();
        baseUrlProduction = AppController.getInstance().getEventyaResources().getBaseUrlProduction();

        // Must run after the ids above are read, since both setters resolve them.
        setBaseUrl();
        setHeaderAuth();
    }

    //-------------------------------------------------------------------------------
    // HELPERS
    //-------------------------------------------------------------------------------

    public String getUrlWithLangUserIds( String entireUrlWithQmOrAmp )
    {
        return addLangUserIds( entireUrlWithQmOrAmp );
    }

    public String getUrlForBody( String bodyUrl )
    {
        return getUrlForParams( null, baseUrl, bodyUrl );
    }

    /**
     * When entireUrl is given, baseUrl and bodyUrl are ignored. An empty bodyUrl yields the base
     * with no trailing slash.
     */
    private String getUrlForParams( String entireUrl, String baseUrl, String bodyUrl )
    {
        String url = "";

        if ( entireUrl != null )
        {
            url += entireUrl;
        }
        else
        {
            url += baseUrl;

            if ( bodyUrl.length() > 0 )
            {
                url += "/";
                url += bodyUrl;
            }
        }
        return addLangUserIds( url );
    }

    private String addLangUserIds( String url )
    {
        String langUrl = url;

        // Picks the separator from the URL as passed. For example, "B/events.json" becomes
        // "B/events.json?lang=L", and "B/x.json?type=t" becomes "B/x.json?type=t&lang=L".
        langUrl += url.contains( "?" ) ? "&" : "?";
        langUrl += "lang=";
        langUrl += AppController.getInstance().getCurrentUser().getUserLanguage();

        // Safe to start with "&" because lang= has already opened or extended the query.
        langUrl += getUserIds();

        return langUrl;
    }

//-------------------------------------------------------------------------------

    private void setBaseUrl()
    {
        // A debuggable build selects the development host, otherwise the production host. The
        // result is host/appId/realmKey, for example "H/A/R".
        String baseUrl = ((( this.ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 ) ?
                            this.ctx.getResources().getString( baseUrlDevelopment ) : this.ctx.getResources().getString( baseUrlProduction ) )
                            + "/" + this.ctx.getResources().getString(appId) + "/"
                            + this.ctx.getResources().getString(realmKey);


        this.baseUrl = baseUrl;
    }

//-------------------------------------------------------------------------------

    private String getUserIds()
    {
        String ids = "";

        // Each id is added only when non-empty, so the result can be "", only the device id, only
        // the token, or both.
        if ( !AppController.getInstance().getCurrentUser().getUsersDeviceId().isEmpty() )
        {
            ids += "&device_id=";
            ids += AppController.getInstance().getCurrentUser().getUsersDeviceId();
        }

        if ( !AppController.getInstance().getCurrentUser().getUserAuthToken().isEmpty() )
        {
            ids += "&user_token=";
            ids += AppController.getInstance().getCurrentUser().getUserAuthToken();
        }

        return ids;
    }

//-------------------------------------------------------------------------------

    public String getHeaderAuth() {
        return this.headerAuth;
    }

    private void setHeaderAuth() {
        // Wraps the resolved secret in quotes, giving Token token="S".
        this.headerAuth = "Token token=\"" + this.ctx.getResources().getString(appSecret) + "\"";

    }

//-------------------------------------------------------------------------------

    public String getBaseUrl() {
        return baseUrl;
    }

//-------------------------------------------------------------------------------

}
