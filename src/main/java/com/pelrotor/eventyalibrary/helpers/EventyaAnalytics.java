/*
 * Holds the string labels used to tag analytics data: entity type names, action names, page
 * section names and button names. They are public final instance fields rather than static ones,
 * so code has to create an EventyaAnalytics object to read them. Each constant's value is a fixed
 * literal, so callers compare and send these exact strings.
 */
package com.pelrotor.eventyalibrary.helpers;

public class EventyaAnalytics {

    /**
     * The values fall into groups by prefix. ENTITY_TYPE_ values are lowercase words joined with
     * underscores, such as "place_offer". EVENT_CLICK, PAGE_VIEW and FACEBOOK_SHARE are action
     * names using dot notation. SECTION_ values mostly begin with "page.", but SECTION_HOME_PAGE
     * is "home.page". BUTTON_ values all begin with "button.". A key that changes here changes the
     * recorded data too, so existing values should keep their spelling.
     */
    public final String ENTITY_TYPE_EVENT                           = "event",
                        ENTITY_TYPE_CAMPAIGN                        = "campaign",
                        ENTITY_TYPE_PLACE_OFFER                     = "place_offer",
                        ENTITY_TYPE_DAILY_MENU                      = "daily_menu",
                        ENTITY_TYPE_ARTICLE                         = "article",
                        EVENT_CLICK                                 = "click",
                        PAGE_VIEW                                   = "page.view",
                        FACEBOOK_SHARE                              = "facebook.share",
                        SECTION_VENUE_PAGE                          = "page.venue",
                        SECTION_HOME_PAGE                           = "home.page",
                        SECTION_VENUE_MORE_DETAILS_PAGE             = "page.venue_more_details",
                        SECTION_DAILY_MENU_LIST_PAGE                = "page.daily_menus_list",
                        SECTION_DAILY_MENU_PAGE                     = "page.daily_menu",
                        SECTION_VENUES_LIST_PAGE                    = "page.venues_list",
                        SECTION_EVENTS_LIST_PAGE                    = "page.events_list",
                        SECTION_EVENT_PAGE                          = "page.event",
                        SECTION_OFFERS_LIST_PAGE                    = "page.offers_list",
                        SECTION_OFFERS_PAGE                         = "page.offer",
                        SECTION_PRICE_LISTS_PAGE                    = "page.price_list",
                        SECTION_SETTINGS_PAGE                       = "page.settings",
                        SECTION_ABOUT_PAGE                          = "page.about",
                        SECTION_FOOD_AND_DRINKS_MENU_LIST_PAGE      = "page.food_and_drink_menu",
                        BUTTON_POST_RANKING                         = "button.post_ranking",
                        BUTTON_CHANGE_MY_RANKING                    = "button.change_my_ranking",
                        BUTTON_VIEW_ALL_COMMENTS                    = "button.view_all_comments",
                        BUTTON_STANDALONE_SHARE                     = "button.standard_share",
                        BUTTON_SEND_EMAIL                           = "button.send_email",
                        BUTTON_CALL                                 = "button.call",
                        BUTTON_HOME                                 = "button.home",
                        BUTTON_PLACE                                = "button.place",
                        BUTTON_ORGANIZER                            = "button.organizer",
                        BUTTON_PHOTO_GALLERY                        = "button.photo_gallery",
                        BUTTON_MAP                                  = "button.map",
                        BUTTON_WEBSITE                              = "button.website",
                        BUTTON_SEARCH                               = "button.search";

    public void track(){

    }
}
