package com.pelrotor.eventyalibrary.helpers.http_utils;

import android.content.Context;

import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.helpers.ContentTypeHelpers;
import com.pelrotor.eventyalibrary.helpers.GPSHelpers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Build a url for a request specific of a ListView
 */
// NOTE ANY PARAMS ADDED TO THE URL SHOULD BE URLENCODED
public class UrlKeeper implements Serializable
{
    // constantes
    public static final int BY_DISTANCE = 1;
    /**
     * The values repeat across groups (BY_DISTANCE equals ORDER_CREATED_AT and ASC), so each
     * constant is only meaningful against its own field.
     */
    public static final int HAS_DISTANCE = 2;
    public static final int ORDER_CREATED_AT = 1;
    public static final int ORDER_RATING = 2;
    public static final int ASC = 1;
    public static final int DESC = 2;
    public static final int UPCOMING = 1;
    public static final int PAST = 2;

    public static int BY_MENU = 1;
    public static int BY_PROMOTION = 2;
    public static int BY_RATING = 3;

    /**
     * Zero means "unset" for when, hasGps, order, direction and scopeFilter, and it is also the
     * default for those int fields.
     */
    public static final int NONE = 0;

    // FIltros y parametros de la url
    private int contentType = -1;

    private String itemFilter;
    // filtro del tipo de contenido, usado como of_type en algunos content types

    private Date hasDay = null;
    // only events who take place on the given day in the location's local timezone. Other content types have no effect.

    private Boolean isFeatured = false;
    // set to true to filter for featured content

    private Boolean hasMostFeatured = false;
    // set to true to get most featured content

    private int when = NONE;
    // set to one of 1, 2 (UPCOMING, PAST) to filter for which time period the content belongs to. Other content types have no effect.

    private String parentId = null;
    // specify location's slug or id to see content that is a direct child of the given location

    private String itemId = null;
    // id of the element, used in the request's path

    private String forProfileId = null;
    // specify profile's id to see content for/of a specific profile. Events and promotions don't make use of this filter.

    private int hasGps;
    // 0 - do nothing
    // 1 - closest XXX (BY_DISTANCE)
    // 2 - locations with distance(s) specified (HAS_DISTANCE)

    private String ofType;
    // reduce search results to those of the given type

    private int scopeFilter;
    // NONE - no scope filter
    // BY_MENU - specify that you only want ``location``s that have menus.
    // BY_PROMOTION - specify that you only want content that participate in a promotion.
    // By_RATING = specify that the ``location``s should have at least one rating

    private int order;
    // specify a field on the scope's associated content type

    private int direction;
    // ASC
    // DESC

    private String scopeAttributes;
    // attribute key followed by its values

    private Boolean hasBusinessHours = false;
    // return location's business hours/minutes information

    private Boolean hasRatings = false;
    // return location's rating information

    private Boolean hasAttributes = false;
    // return location's attribute information

    private int limit;
    // limits number of elements

    private int perPage;
    // how many elements per page

    // Not serialized: a keeper read back from a fragment's saved arguments makes a new one.
    private transient GPSHelpers gpsHelper;
//-------------------------------------------------------------------------------

    public UrlKeeper( Context _ctx, int contentTy, String itemFi, String itemI )
    {
        // contentType and itemId must be assigned before setGeneralParams(), because the defaults
        // are derived from them.
        contentType = contentTy;
        itemFilter = itemFi;
        itemId = itemI;
        gpsHelper = new GPSHelpers( _ctx );

        setGeneralParams();
    }

    public UrlKeeper( UrlKeeper other )
    {
        this.contentType = other.contentType;
        this.hasDay = other.hasDay;
        this.isFeatured = other.isFeatured;
        // The GPS helper reference is shared with the source, not duplicated.
        this.gpsHelper = other.gpsHelper;
        this.hasMostFeatured = other.hasMostFeatured;
        this.when = other.when;
        this.parentId = other.parentId;
        this.itemFilter = other.itemFilter;
        this.itemId = other.itemId;
        this.forProfileId = other.forProfileId;
        this.hasGps = other.hasGps;
        this.ofType = other.ofType;
        this.scopeFilter = other.scopeFilter;
        this.order = other.order;
        this.direction = other.direction;
        this.scopeAttributes = other.scopeAttributes;
        this.hasBusinessHours = other.hasBusinessHours;
        this.hasRatings = other.hasRatings;
        this.hasAttributes = other.hasAttributes;
        this.limit = other.limit;
        this.perPage = other.perPage;

    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        gpsHelper = new GPSHelpers( AppController.getInstance() );
    }

//-------------------------------------------------------------------------------

    private void setGeneralParams()
    {
        // Applies per-content-type defaults. Later setters can override them.
        if( this.contentType == ContentTypeHelpers.OFFER )
            setHasRatings( true );

        if( this.contentType == ContentTypeHelpers.LIST_EVENTS
                || this.contentType == ContentTypeHelpers.LIST_PLACES
                || this.contentType == ContentTypeHelpers.LIST_OFFERS )
            this.ofType = this.itemFilter;

        if( this.contentType == ContentTypeHelpers.LIST_PLACES
                || this.contentType == ContentTypeHelpers.LIST_FAVORITES_PLACES )
        {
            setHasDistance( BY_DISTANCE );
            setHasRatings( true );
        }

        // A null itemId means a top-level list, which gets distances. A sub-item list drops GPS
        // and sorts newest first.
        if( this.contentType == ContentTypeHelpers.LIST_OFFERS
                || this.contentType == ContentTypeHelpers.LIST_FAVORITES_OFFERS
                || this.contentType == ContentTypeHelpers.LIST_DAILY_MENUS
                || this.contentType == ContentTypeHelpers.LIST_FAVORITES_DAILY_MENUS )
        {
            // if item id is null, means u are in MAIN view, else is SubItem
            if( this.itemId == null )
                setHasDistance( HAS_DISTANCE );
            else
            {
                setHasDistance( NONE );
                setOrder( ORDER_CREATED_AT, DESC );
            }

        }

        if( this.contentType == ContentTypeHelpers.PLACE )
        {
            setHasDistance( HAS_DISTANCE );
            setHasRatings( true );
            setHasBusinessHours( true );
        }
    }

//-------------------------------------------------------------------------------
// Clean extera params from url, to make query based on other params

    public void clearCustomParams()
    {
        // limpia los parametros
        this.scopeAttributes = null;

        setOrder( NONE, NONE );
        setScopeFilter( NONE );
        setDate( null );

        // The place, offer and daily menu lists go back to HAS_DISTANCE, even the place lists that
        // started with BY_DISTANCE.
        if( this.contentType == ContentTypeHelpers.LIST_PLACES ||
                this.contentType == ContentTypeHelpers.LIST_FAVORITES_PLACES ||
                this.contentType == ContentTypeHelpers.LIST_OFFERS ||
                this.contentType == ContentTypeHelpers.LIST_FAVORITES_OFFERS ||
                this.contentType == ContentTypeHelpers.LIST_DAILY_MENUS ||
                this.contentType == ContentTypeHelpers.LIST_FAVORITES_DAILY_MENUS )
            this.hasGps = HAS_DISTANCE;
        else
            this.hasGps = NONE;
    }

//-------------------------------------------------------------------------------
// SETTERS
//-------------------------------------------------------------------------------

    public void setScopeFilter( int scopeFi ) {
        scopeFilter = scopeFi;
    }
    public void setForProfile( String profileI ) {
        forProfileId = profileI;
    }
    public void setHasMostFeatured( Boolean hasMostFe ) {
        hasMostFeatured = hasMostFe;
    }
    public void setDate( Date dat ) {
        hasDay = dat;
    }
    public void setFeatured( Boolean featured ) {
        isFeatured = featured;
    }
    public void setUpcomingPast( int _when ) {
        when = _when;
    }
    public void setParentId( String _parentId ) {
        parentId = _parentId;
    }
    public void setHasDistance( int distance ) {
        hasGps = distance;
    }
    public void setType( String _type ) { ofType = _type; }
    public void setScopeAttributes( String key, String values ) {
        scopeAttributes = key + " " + values;
    }
    public void setOrder( int orden, int orderDirection )
    {
        order = orden;
        direction = orderDirection;
    }
    public void setHasBusinessHours( Boolean _hasBusiHou ) { hasBusinessHours = _hasBusiHou; }
    public void setHasRatings( Boolean _hasRatings ) { hasRatings = _hasRatings; }
    public void setHasAttributes( Boolean _hasAttrib ) { hasAttributes = _hasAttrib; }
    public void setLimit( int _limit ) { limit = _limit; }
    public void setPerPage( int _perPage ) { perPage = _perPage; }

    private String getUrlBasedOnContentType() {
        String urlParams = null;

        if(      contentType == ContentTypeHelpers.LIST_OFFERS
                || contentType == ContentTypeHelpers.LIST_EVENTS
                || contentType == ContentTypeHelpers.LIST_PLACES
                || contentType == ContentTypeHelpers.LIST_DAILY_MENUS )
        {
            // Lists without an id use the index path; LIST_EVENTS with an id also uses it, but
            // filters through the scope instead of the path.
            if( itemId == null )
                // index pag
                urlParams = ContentTypeHelpers.getContentTypeName( contentType ) + ".json";
            else if( contentType == ContentTypeHelpers.LIST_EVENTS )
            {
                // contenido de 1 perfil
                if( itemId != null )
                {
                    // This mutates state, so the upcoming and for_profile filters stay set on
                    // later builds too.
                    setUpcomingPast( UPCOMING );
                    setForProfile( itemId );
                }

                urlParams = ContentTypeHelpers.getContentTypeName( contentType ) + ".json";
            }
            else
                // by id, ie details
                urlParams = ContentTypeHelpers.getContentTypeName( contentType ) + "/" + itemId + ".json";
        }
        else if( contentType == ContentTypeHelpers.LIST_FAVORITES_OFFERS
                || contentType == ContentTypeHelpers.LIST_FAVORITES_EVENTS
                || contentType == ContentTypeHelpers.LIST_FAVORITES_PLACES
                || contentType == ContentTypeHelpers.LIST_FAVORITES_DAILY_MENUS )
        {
            // GET suscripciones de 1 usuario
            // GET 'subscriptions.json?type=XXX'

            String type = ContentTypeHelpers.getContentTypeName( contentType );
            // Keeps what follows the first underscore, then drops the last character. For
            // example, "favorites_daily_menus" becomes "daily_menus", then "daily_menu".
            if( type.contains( "_" ) )
                type = type.substring( type.indexOf( "_" ) + 1 );

            type = type.substring( 0, type.length() - 1 );

            // This path already has a query, so every later parameter is joined with "&".
            urlParams = "subscriptions.json?type=" + type;
        }
        else if( contentType == ContentTypeHelpers.EVENT
                || contentType == ContentTypeHelpers.GROUP_EVENT
                || contentType == ContentTypeHelpers.PLACE
                || contentType == ContentTypeHelpers.DAILY_MENU )
        {
            // by id, ie details
            String type;
            // GROUP_EVENT is forced to "event". The other names get a plural "s" appended.
            if( contentType == ContentTypeHelpers.GROUP_EVENT )
                type = "event";
            else
                type = ContentTypeHelpers.getContentTypeName( contentType );

            urlParams = type + "s/" + itemId + ".json";
        }
        else if( contentType == ContentTypeHelpers.OFFER )
        {
            // details by id
            urlParams = ContentTypeHelpers.getContentTypeName( contentType ) + "s/" + itemId + "/details.json";
        }

        return urlParams;
    }

    /**
     * Adds a separator only after existing content, so the first entry never starts with a comma.
     */
    private String addCommaIfNeeded( String scop ) {
        return scop.length() > 0 ? (scop + ",") : scop;
    }

    private String getScope()
    {
        // scope=
        // on_day date
        // with_attribute key values
        // by_menu, by_promotion, by_rating
        // for_profile profileId
        // featured
        // upcoming, past
        // children_of parentId
        // most_featured
        // closest / with_distance lat lng
        // of_type Type
        String scope = "";

        // order is checked here, but it never adds anything to the scope itself. order goes out as
        // a separate parameter.
        if( hasDay == null
                && isFeatured == false
                && when == NONE
                && scopeAttributes == null
                && parentId == null
                && hasGps == NONE
                && ofType == null
                && hasMostFeatured == false
                && forProfileId == null
                && ( order == NONE  && scopeFilter == NONE ) )
        {
            scope = "";
        }
        else
        {
            if( hasDay != null )
            {
                // Locale.ROOT keeps the formatted digits ASCII whatever the device locale is.
                SimpleDateFormat formato = new SimpleDateFormat( "MM-dd-yyyy", Locale.ROOT );
                scope += "on_day " + formato.format( hasDay );
            }

            if( scopeAttributes != null )
            {
                scope = addCommaIfNeeded( scope );
                scope += "with_attribute " + scopeAttributes;
            }

            if( scopeFilter != NONE )
            {
                scope = addCommaIfNeeded( scope );
                if ( scopeFilter == BY_MENU )
                    scope += "by_menu";
                else if ( scopeFilter == BY_PROMOTION )
                    scope += "by_promotion";
                else if ( scopeFilter == BY_RATING )
                    scope += "by_rating";
            }

            if( forProfileId != null )
            {
                scope = addCommaIfNeeded( scope );
                scope += "for_profile " + forProfileId;
            }

            if( isFeatured )
            {
                scope = addCommaIfNeeded( scope );
                scope += "featured";
            }

            if( when != NONE ) {
                scope = addCommaIfNeeded( scope );

                if (when == UPCOMING)
                    scope += "upcoming";
                else if (when == PAST)
                    scope += "past";
            }

            if( parentId != null )
            {
                scope = addCommaIfNeeded( scope );
                scope += "children_of " + parentId;
            }

            if( hasMostFeatured )
            {
                scope = addCommaIfNeeded( scope );
                scope += "most_featured";
            }

            // A coordinate of -1 counts as having no location fix. The whole GPS clause is then
            // skipped, even when hasGps is set.
            if( hasGps != NONE
                    && gpsHelper.getMyLocation().get( 0 ) != -1
                    && gpsHelper.getMyLocation().get( 1 ) != -1 )
            {
                scope = addCommaIfNeeded( scope );
                if ( hasGps == BY_DISTANCE )
                    scope += "closest ";
                else if ( hasGps == HAS_DISTANCE )
                    scope += "with_distance ";

                // Latitude and longitude are separated by a space, which encodeParam later turns
                // into "+".
                scope += gpsHelper.getMyLocation().get( 0 ) + " " + gpsHelper.getMyLocation().get( 1 );
            }

            if( ofType != null )
            {
                scope = addCommaIfNeeded( scope );
                scope += "of_type " + ofType;
            }
        }

        return scope;
    }

    private String getOrder() {
        String orden = "";

        if( order == ORDER_CREATED_AT )
            orden += "created_at%20";
        else if( order == ORDER_RATING )
            orden += "rating%20";

        if( direction == ASC )
            orden += "ASC";
        else if( direction == DESC )
            orden += "DESC";

        return orden;
    }

    private String getFields()
    {
        // &fields=
        // business_hours_minutes,ratings,attributes
        String response = "";
        // Field names are joined with literal commas and are never URL-encoded.
        if( hasBusinessHours || hasAttributes || hasRatings )
        {
            if( hasBusinessHours )
                response += "business_hours_minutes";

            if( hasRatings ) {
                response = addCommaIfNeeded( response );
                response += "ratings";
            }

            if( hasAttributes ) {
                response = addCommaIfNeeded( response );
                response += "attributes";
            }
        }

        return response;
    }

    private String getLimit() {
        // Values below 1 mean no limit parameter, so the unset default of 0 adds nothing.
        return limit < 1 ? null : "limit=" + limit;
    }

    private String getPerPage() {
        return perPage < 1 ? null : "per_page=" + perPage;
    }

    private String addQmOrAmp( String url ) {
        return url + ( url.contains( "?" ) ? "&" : "?" );
    }

    private String encodeParam( String param ) {
        try {
            // Text with "=" keeps the part before the first "=" raw and encodes only the segment
            // after it. Otherwise the whole string is encoded, so spaces become "+" and commas
            // become "%2C".
            if( param.split( "=" ).length > 1 )
                param = param.split( "=" )[0] + "=" + URLEncoder.encode( param.split( "=" )[1], "UTF-8" );
            else
                param = URLEncoder.encode( param, "UTF-8" );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return param;
    }

    public String getWholeUrl()
    {
        String fullUrl = AppController.getInstance().getUrlBuilder().getBaseUrl() + "/" + getUrlBasedOnContentType();

        // The contains() checks stop a parameter from being added twice when the path part already
        // has it.
        if( !getScope().isEmpty() && !fullUrl.contains( "scope=" ) )
        {
            fullUrl = addQmOrAmp( fullUrl );
            fullUrl += "scope=" + encodeParam( getScope() );
        }

        if( !getFields().isEmpty() && !fullUrl.contains( "fields=" ) )
        {
            fullUrl = addQmOrAmp( fullUrl );
            fullUrl += "fields=";
            fullUrl += getFields();
        }

        if( !getOrder().isEmpty() && !fullUrl.contains( "order=" ))
        {
            fullUrl = addQmOrAmp( fullUrl );
            fullUrl += "order=" + getOrder();
        }

        if( getLimit() != null && !fullUrl.contains( "limit=" ) )
        {
            // mostrar los primeros x elementos
            fullUrl = addQmOrAmp( fullUrl );
            fullUrl += getLimit();
        }

        if( getPerPage() != null && !fullUrl.contains( "per_page=" ) )
        {
            // paginacion
            fullUrl = addQmOrAmp( fullUrl );
            fullUrl += getPerPage();
        }

        // Language and user ids are appended last, always after "&" once a query exists.
        return AppController.getInstance().getUrlBuilder().getUrlWithLangUserIds( fullUrl );
    }

    public String getFeaturedUrl() {

        // The flag is reset to false afterwards, not to its previous value.
        setFeatured( true );
        String featuredUrl = getWholeUrl();
        setFeatured( false );

        return featuredUrl;
    }

    public String getItemFilter()
    {
        return this.itemFilter;
    }

}
