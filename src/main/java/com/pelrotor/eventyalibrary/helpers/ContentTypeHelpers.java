/*
 * Maps the integer content-type codes to the item types they hold and to their names, and back
 * again. It also casts untyped item lists to typed ones. The codes 0 to 18 double as indexes into
 * stringTypes, so the constants and the array must keep the same order.
 */
package com.pelrotor.eventyalibrary.helpers;

import com.pelrotor.eventyalibrary.objects.ItemDailyMenu;
import com.pelrotor.eventyalibrary.objects.ItemEvent;
import com.pelrotor.eventyalibrary.objects.ItemOffer;
import com.pelrotor.eventyalibrary.objects.ItemPlace;

import java.util.ArrayList;

public class ContentTypeHelpers {

    // LISTS
    public static final int LIST_EVENTS = 0, LIST_FAVORITES_EVENTS = 1, LIST_PLACES = 2, LIST_FAVORITES_PLACES = 3, LIST_OFFERS =  4,
                            LIST_FAVORITES_OFFERS = 5, LIST_DAILY_MENUS = 6, LIST_FAVORITES_DAILY_MENUS = 7;

    public static final int EVENT = 8, PLACE = 9, OFFER = 10, DAILY_MENU = 11, ABOUT = 12, ROOT = 13, GROUP_EVENT = 14, LEFT_MENU = 15, SPLASHSCREEN = 16,
                            LOAD_SETTINGS = 17, SETTINGS = 18;

    /**
     * Entry i names code i; for example, index 13 is "root", matching ROOT.
     */
    private static final String[] stringTypes = {"events", "favorites_events", "places", "favorites_places", "offers", "favorites_offers", "daily_menus", "favorites_daily_menus", "event", "place", "offer", "daily_menu", "about", "root", "group_event", "left_menu", "splashscreen", "load_settings", "settings"};

    /**
     * Maps a list type, plain or favorites, to the type of its items: for example,
     * LIST_FAVORITES_PLACES (3) gives PLACE (9). Any other code gives -1.
     */
    public static int getChildContentType(int parentContentType) {
        int type = -1;

        if (parentContentType == LIST_EVENTS || parentContentType == LIST_FAVORITES_EVENTS) type = EVENT;
        else if (parentContentType == LIST_PLACES || parentContentType == LIST_FAVORITES_PLACES) type = PLACE;
        else if (parentContentType == LIST_OFFERS || parentContentType == LIST_FAVORITES_OFFERS) type = OFFER;
        else if (parentContentType == LIST_DAILY_MENUS || parentContentType == LIST_FAVORITES_DAILY_MENUS) type = DAILY_MENU;

        return type;

    }

    public static ArrayList<ItemDailyMenu> convertToDailyMenusArray(ArrayList<Object> objectsArray) {

        ArrayList<ItemDailyMenu> dailyMenusArray = new ArrayList<ItemDailyMenu>();

        // Every element is cast; one that is not an ItemDailyMenu throws ClassCastException, and a
        // null list throws NullPointerException.
        for (Object object : objectsArray) {
            dailyMenusArray.add((ItemDailyMenu) object);
        }

        return dailyMenusArray;
    }

    public static ArrayList<ItemPlace> convertToPlacesArray(ArrayList<Object> objectsArray) {

        ArrayList<ItemPlace> placesArray = new ArrayList<ItemPlace>();

        for (Object object : objectsArray) {
            // The same cast rule applies here, for ItemPlace.
            placesArray.add((ItemPlace) object);
        }

        return placesArray;
    }

    public static ArrayList<ItemOffer> convertToOffersArray(ArrayList<Object> objectsArray) {

        ArrayList<ItemOffer> offersArray = new ArrayList<ItemOffer>();

        for (Object object : objectsArray) {
            offersArray.add((ItemOffer) object);
        }

        return offersArray;
    }

    public static ArrayList<ItemEvent> convertToEventsArray(ArrayList<Object> objectsArray) {

        ArrayList<ItemEvent> eventsArray = new ArrayList<ItemEvent>();

        for (Object object : objectsArray) {
            eventsArray.add((ItemEvent) object);
        }

        return eventsArray;
    }

    /**
     * position must be 0 to 18; passing -1, the result getContentType gives for an unknown name,
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String getContentTypeName(int position) {
        return stringTypes[position];
    }

    public static int getContentType(String contentName) {

        int position = -1;

        // Matching ignores case and the first match wins, so "ROOT" gives 13 and an unknown name
        // gives -1.
        for (int i = 0; i < stringTypes.length; i++) {
            if (stringTypes[i].compareToIgnoreCase(contentName) == 0) {
                position = i;
                break;
            }
        }

        return position;
    }

}
