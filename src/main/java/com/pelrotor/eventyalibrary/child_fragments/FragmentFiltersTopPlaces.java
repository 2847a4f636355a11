/*
 * Shows a row of five filter tabs above a places list and, when a tab is tapped, changes the query
 * state in a UrlKeeper and makes the list reload. onCreateView inflates the row, looks up the list
 * fragment by its class-name tag, then picks one of four tab sets from the keeper's item filter.
 * Each set loads icons and labels, marks tab 1 selected and, only when the list was found,
 * attaches click listeners. Four tabs of each set clear the keeper's custom params, set one
 * filter, then call the list's resetList and callUrl. The third tab instead downloads attribute
 * choices and hands the response to the list's buildListDialog with the attribute name chosen in
 * onCreateView.
 */
package com.pelrotor.eventyalibrary.child_fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotor.eventyalibrary.R;
import com.pelrotor.eventyalibrary.activities.AppController;
import com.pelrotor.eventyalibrary.fragments.EventyaListFragmentPlaces;
import com.pelrotor.eventyalibrary.helpers.http_utils.EventyaJsonDownloader;
import com.pelrotor.eventyalibrary.helpers.http_utils.UrlKeeper;

import org.json.JSONObject;

/**
 * Keeps all the state its lifecycle methods and listeners share: the views found in onCreateView,
 * the icon pairs loaded by whichever inflate method ran, and the keeper and list fragment that the
 * listeners change and reload. The anonymous listeners read these fields through the enclosing
 * instance, so they act on whatever the fields hold at tap time.
 */
public class FragmentFiltersTopPlaces extends Fragment {

    /**
     * Passed as the screen name to each downloader built in makeCallForFilters.
     */
    private final String              SCREEN_NAME = "Filters top places";

    /**
     * The label, icon and container fields are numbered 1 to 5 in the same order that
     * toogleImagesAndTextColor5Tabs uses; labels and icons change on selection, while click
     * listeners are set on the containers.
     */
    private TextView                  places_grid_filter_menu_1_txt;
    private TextView                  places_grid_filter_menu_2_txt;
    private TextView                  places_grid_filter_menu_3_txt;
    private TextView                  places_grid_filter_menu_4_txt;
    private TextView                  places_grid_filter_menu_5_txt;
    private ImageView                 places_grid_filter_menu_1_img;
    private ImageView                 places_grid_filter_menu_2_img;
    private ImageView                 places_grid_filter_menu_3_img;
    private ImageView                 places_grid_filter_menu_4_img;
    private ImageView                 places_grid_filter_menu_5_img;
    /**
     * Click listeners are attached to these containers, not to the label or icon views inside
     * them.
     */
    private LinearLayout              places_grid_filter_menu_1;
    private LinearLayout              places_grid_filter_menu_2;
    private LinearLayout              places_grid_filter_menu_3;
    private LinearLayout              places_grid_filter_menu_4;
    private LinearLayout              places_grid_filter_menu_5;
    /**
     * Each tab has a normal and a selected icon. All ten stay null until an inflate method assigns
     * them, so each inflate method loads every pair before its first toggle call; a toggle before
     * that would set null images.
     */
    private Drawable                  img_1;
    private Drawable                  img_1_sel;
    private Drawable                  img_2;
    private Drawable                  img_2_sel;
    private Drawable                  img_3;
    private Drawable                  img_3_sel;
    private Drawable                  img_4;
    private Drawable                  img_4_sel;
    private Drawable                  img_5;
    private Drawable                  img_5_sel;    

    private LinearLayout              filtersWrapper;

    /**
     * Comes from the constructor or the arguments and is only passed to the downloader's
     * contentToGet together with the request label.
     */
    private int                       contentType;
    /**
     * Query state shared with the list: listeners change it and then ask listFragment to reload.
     * After the framework re-creates this fragment, it is the parent list fragment's own keeper.
     */
    private UrlKeeper                 keeper;
    /**
     * Found in onCreateView by a tag equal to EventyaListFragmentPlaces's class name. Null when no
     * fragment has that tag; then no listener is attached and makeCallForFilters does nothing.
     */
    private EventyaListFragmentPlaces listFragment;
    /**
     * Attribute name handed to buildListDialog with the downloaded choices; onCreateView sets it
     * to cuisine, bar_type, shop_type or sport_type to match the tab set it built.
     */
    private String                    urlListAttribute;

    /**
     * Holds the most recently built downloader; each tap on a third tab replaces it with a new
     * one.
     */
    protected EventyaJsonDownloader   downloader  = null;

    /**
     * Both colors are color resource ids, not color values, because toogleImagesAndTextColor5Tabs
     * resolves them through getResources().getColor on every tab change.
     */
    private int                       tabSelectedTextColor;
    private int                       tabTextColor;
    private int                       tabsBackground;

    /**
     * Stores the caller's values and also writes every one except the keeper into the arguments
     * Bundle. When the framework re-creates the fragment through the no-argument constructor,
     * onCreate restores them from there. The keeper is not bundled; on that path it is taken from
     * the parent fragment instead.
     */
    public FragmentFiltersTopPlaces(UrlKeeper keeper, int contentType, int tabSelectedTextColor, int tabTextColor, int tabsBackground) {
        super();
        this.contentType = contentType;
        this.keeper = keeper;
        this.tabSelectedTextColor = tabSelectedTextColor;
        this.tabTextColor = tabTextColor;
        this.tabsBackground = tabsBackground;
        // These key names must match the ones onCreate reads back.
        Bundle args = new Bundle();
        args.putInt("contentType", contentType);
        args.putInt("tabSelectedTextColor", tabSelectedTextColor);
        args.putInt("tabTextColor", tabTextColor);
        args.putInt("tabsBackground", tabsBackground);
        setArguments(args);
    }

    /**
     * Used by the framework when it re-creates the fragment: onCreate reads the values back.
     */
    public FragmentFiltersTopPlaces() {
    }

    /**
     * Runs before onCreateView, so keeper is set by the time the view's branches read its item
     * filter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework: the values come from the arguments, and the keeper is the
        // list's own, which these tabs change before they reload it.
        if (keeper == null) {
            contentType = getArguments().getInt("contentType");
            tabSelectedTextColor = getArguments().getInt("tabSelectedTextColor");
            tabTextColor = getArguments().getInt("tabTextColor");
            tabsBackground = getArguments().getInt("tabsBackground");
            // Requires the parent fragment to be an EventyaListFragmentPlaces: any other parent
            // throws ClassCastException, and with no parent the null result throws
            // NullPointerException when keeper is read.
            keeper = ((EventyaListFragmentPlaces) getParentFragment()).keeper;
        }
    }

    /**
     * Depends on onCreate having set keeper. The list fragment is found through the activity's
     * fragment manager, not through the parent, and whether it was found decides if the tabs get
     * listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view; the framework attaches the returned view to the
        // container.
        View pageView = inflater.inflate(R.layout.fragment_places_filters_top_5tabs, null);

        filtersWrapper = (LinearLayout) pageView.findViewById(R.id.filters_wrapper);

        // Every one of these fifteen lookups must find its view before an inflate method runs,
        // because those methods and the toggle call setText, setImageDrawable and
        // setOnClickListener on them without null checks.
        places_grid_filter_menu_1_txt = (TextView) pageView.findViewById(R.id.places_grid_filter_menu_1_txt);
        places_grid_filter_menu_2_txt = (TextView) pageView.findViewById(R.id.places_grid_filter_menu_2_txt);
        places_grid_filter_menu_3_txt = (TextView) pageView.findViewById(R.id.places_grid_filter_menu_3_txt);
        places_grid_filter_menu_4_txt = (TextView) pageView.findViewById(R.id.places_grid_filter_menu_4_txt);
        places_grid_filter_menu_5_txt = (TextView) pageView.findViewById(R.id.places_grid_filter_menu_5_txt);

        places_grid_filter_menu_1_img = (ImageView) pageView.findViewById(R.id.places_grid_filter_menu_1_img);
        places_grid_filter_menu_2_img = (ImageView) pageView.findViewById(R.id.places_grid_filter_menu_2_img);
        places_grid_filter_menu_3_img = (ImageView) pageView.findViewById(R.id.places_grid_filter_menu_3_img);
        places_grid_filter_menu_4_img = (ImageView) pageView.findViewById(R.id.places_grid_filter_menu_4_img);
        places_grid_filter_menu_5_img = (ImageView) pageView.findViewById(R.id.places_grid_filter_menu_5_img);

        places_grid_filter_menu_1 = (LinearLayout) pageView.findViewById(R.id.places_grid_filter_menu_1);
        places_grid_filter_menu_2 = (LinearLayout) pageView.findViewById(R.id.places_grid_filter_menu_2);
        places_grid_filter_menu_3 = (LinearLayout) pageView.findViewById(R.id.places_grid_filter_menu_3);
        places_grid_filter_menu_4 = (LinearLayout) pageView.findViewById(R.id.places_grid_filter_menu_4);
        places_grid_filter_menu_5 = (LinearLayout) pageView.findViewById(R.id.places_grid_filter_menu_5);

        // the list that these filters reload
        listFragment = (EventyaListFragmentPlaces) getActivity().getSupportFragmentManager().findFragmentByTag(EventyaListFragmentPlaces.class.getName());

        // The list fragment has to be looked up before any inflate method runs, because each
        // decides there whether to attach listeners. Matching ignores
        // case, and both the hyphen and underscore spellings select the bar tabs. Any other value
        // leaves the layout's default tabs with no listeners and urlListAttribute null. A null
        // item filter throws here.
        if (keeper.getItemFilter().compareToIgnoreCase("restaurant") == 0) {
            inflateRestaurantFilters();
            // Set after the tab set is built. No tap can run in between, because onCreateView and
            // click callbacks both run on the main thread.
            urlListAttribute = "cuisine";
        } else if (keeper.getItemFilter().compareToIgnoreCase("pub-caffe-bar") == 0
                || keeper.getItemFilter().compareToIgnoreCase("pub_caffe_bar") == 0) {
            inflateBarsFilters();
            urlListAttribute = "bar_type";
        } else if (keeper.getItemFilter().compareToIgnoreCase("shopping") == 0) {
            inflateShoppingFilters();
            urlListAttribute = "shop_type";
        } else if (keeper.getItemFilter().compareToIgnoreCase("sports") == 0) {
            inflateSportsFilters();
            urlListAttribute = "sport_type";
        }

        // Returned whether or not any branch matched.
        return pageView;
    }

    /**
     * Method to check if the given item filter has the filters for top places
     */
    public static Boolean hasFiltersTopPlaces(String type) {
        // Accepts the same five spellings as onCreateView's branches, so the two lists must be
        // kept in step. Example: "Sports" gives true, and "sport" gives false. A null type throws
        // NullPointerException at the first compare, and the boxed result is never null.
        Boolean hasFiltersTopPlaces = false;
        if (type.compareToIgnoreCase("restaurant") == 0
                || type.compareToIgnoreCase("pub-caffe-bar") == 0
                || type.compareToIgnoreCase("pub_caffe_bar") == 0 
                || type.compareToIgnoreCase("shopping") == 0
                || type.compareToIgnoreCase("sports") == 0) { 
            hasFiltersTopPlaces = true;
        }
        return hasFiltersTopPlaces;
    }


    @Override
    public void onStart() {
        // Only delegates to the superclass.
        super.onStart();
    }

    /**
     * Load the right structure and behaviour for all the filters in top for restaurants.
     * <ol>
     * <li>Distance</li>
     * <li>Rating</li>
     * <li>Cuisine</li>
     * <li>Menu</li>
     * <li>Promotion</li>
     * </ol>
     */
    private void inflateRestaurantFilters() {

        // SET the button images & text:
        img_1 = getResources().getDrawable(R.drawable.filter_bar_distance);
        img_1_sel = getResources().getDrawable(R.drawable.filter_bar_distance_selected);
        img_2 = getResources().getDrawable(R.drawable.filter_bar_rating);
        img_2_sel = getResources().getDrawable(R.drawable.filter_bar_rating_selected);
        img_3 = getResources().getDrawable(R.drawable.filter_bar_cuisine);
        img_3_sel = getResources().getDrawable(R.drawable.filter_bar_cuisine_selected);
        img_4 = getResources().getDrawable(R.drawable.filter_bar_menu);
        img_4_sel = getResources().getDrawable(R.drawable.filter_bar_menu_selected);
        img_5 = getResources().getDrawable(R.drawable.filter_bar_offers);
        img_5_sel = getResources().getDrawable(R.drawable.filter_bar_offers_selected);

        // Labels come from the cuisine string set, in the same 1 to 5 order as the icons above.
        places_grid_filter_menu_1_txt.setText(getResources().getString(R.string.filter_cuisine_button1));
        places_grid_filter_menu_2_txt.setText(getResources().getString(R.string.filter_cuisine_button2));
        places_grid_filter_menu_3_txt.setText(getResources().getString(R.string.filter_cuisine_button3));
        places_grid_filter_menu_4_txt.setText(getResources().getString(R.string.filter_cuisine_button4));
        places_grid_filter_menu_5_txt.setText(getResources().getString(R.string.filter_cuisine_button5));

        // select the first filter by default
        toogleImagesAndTextColor5Tabs(1);

        // Unlike the bar, sports and shopping sets, these listeners never call resetTitle before
        // reloading.
        if (listFragment != null) { // add listener

            // Tab 1 sets the keeper through setHasDistance, while tabs 2, 4 and 5 use
            // setScopeFilter.
            places_grid_filter_menu_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set button active
                    toogleImagesAndTextColor5Tabs(1);

                    // Custom params are cleared before the new filter is set, and resetList runs
                    // before callUrl. The reload therefore starts from an emptied list and from
                    // the keeper exactly as this tab just left it.
                    keeper.clearCustomParams();
                    keeper.setHasDistance(UrlKeeper.BY_DISTANCE);

                    listFragment.resetList();
                    listFragment.callUrl();
                }
            });

            places_grid_filter_menu_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set button active
                    toogleImagesAndTextColor5Tabs(2);

                    keeper.clearCustomParams();
                    // Same clear, set, reset and reload order as tab 1, with the rating scope.
                    keeper.setScopeFilter(UrlKeeper.BY_RATING);

                    listFragment.resetList();
                    listFragment.callUrl();

                }
            });

            places_grid_filter_menu_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set button active
                    toogleImagesAndTextColor5Tabs(3);

                    // This tab does not touch the keeper or reload the list here. It only
                    // downloads the cuisine choices, and their response goes to the list's
                    // buildListDialog together with urlListAttribute.
                    makeCallForFilters("available_profile_attributes/cuisine.json?fields=remote_attr", "cuisine");

                }
            });

            places_grid_filter_menu_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set button active
                    toogleImagesAndTextColor5Tabs(4);

                    keeper.clearCustomParams();
                    // The menu tab sets the BY_MENU scope after clearing the custom params.
                    keeper.setScopeFilter(UrlKeeper.BY_MENU);

                    listFragment.resetList();
                    listFragment.callUrl();

                }
            });

            places_grid_filter_menu_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // set button active
                    toogleImagesAndTextColor5Tabs(5);

                    keeper.clearCustomParams();
                    // The promotion tab follows the same clear, set and reload order with
                    // BY_PROMOTION.
                    keeper.setScopeFilter(UrlKeeper.BY_PROMOTION);

                    listFragment.resetList();
                    listFragment.callUrl();

                }
            });
        }
    }

    /**
     * Load the right structure and behaviour for all the filters in top for bars.
     * <ol>
     * <li>Distance</li>
     * <li>Rating</li>
     * <li>Bar type</li>
     * <li>Menu</li>
     * <li>Promotion</li>
     * </ol>
     */
    private void inflateBarsFilters() {

        // SET the button images & text:
        img_1 = getResources().getDrawable(R.drawable.filter_bar_distance);
        img_1_sel = getResources().getDrawable(R.drawable.filter_bar_distance_selected);
        img_2 = getResources().getDrawable(R.drawable.filter_bar_rating);
        img_2_sel = getResources().getDrawable(R.drawable.filter_bar_rating_selected);
        img_3 = getResources().getDrawable(R.drawable.filter_bar_bar_type);
        img_3_sel = getResources().getDrawable(R.drawable.filter_bar_bar_type_selected);
        img_4 = getResources().getDrawable(R.drawable.filter_bar_menu);
        img_4_sel = getResources().getDrawable(R.drawable.filter_bar_menu_selected);
        img_5 = getResources().getDrawable(R.drawable.filter_bar_offers);
        img_5_sel = getResources().getDrawable(R.drawable.filter_bar_offers_selected);

        // Labels come from the bars string set, and only the third icon pair differs from the
        // restaurant set.
        places_grid_filter_menu_1_txt.setText(getResources().getString(R.string.filter_bars_button1));
        places_grid_filter_menu_2_txt.setText(getResources().getString(R.string.filter_bars_button2));
        places_grid_filter_menu_3_txt.setText(getResources().getString(R.string.filter_bars_button3));
        places_grid_filter_menu_4_txt.setText(getResources().getString(R.string.filter_bars_button4));
        places_grid_filter_menu_5_txt.setText(getResources().getString(R.string.filter_bars_button5));

        // select the first filter by default
        toogleImagesAndTextColor5Tabs(1);

        // Here, and in the sports and shopping sets, listeners are attached only when listFragment
        // was found, as for the restaurant tabs, since they dereference it when clicked.
        if (listFragment == null) {
            return;
        }
        places_grid_filter_menu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(1);

                keeper.clearCustomParams();
                keeper.setHasDistance(UrlKeeper.BY_DISTANCE);

                // In each reloading listener of the bar, sports and shopping sets, resetTitle runs
                // between clearing the list and making the call.
                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();
            }
        });

        places_grid_filter_menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(2);

                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_RATING);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });

        places_grid_filter_menu_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(3);

                // The label "bar" only names the request. The dialog still receives
                // urlListAttribute, which onCreateView set to bar_type for this set.
                makeCallForFilters("available_profile_attributes/bar_type.json?fields=remote_attr", "bar");
            }
        });

        places_grid_filter_menu_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(4);

                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_MENU);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });

        places_grid_filter_menu_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(5);

                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_PROMOTION);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });
    }

    /**
     * Load the right structure and behaviour for all the filters in top for
     * sports places.
     * <ol>
     * <li>Distance</li>
     * <li>Rating</li>
     * <li>Sports type</li>
     * <li>Services</li>
     * <li>Promotion</li>
     * </ol>
     */
    private void inflateSportsFilters() {

        // SET the button images & text:
        img_1 = getResources().getDrawable(R.drawable.filter_bar_distance);
        img_1_sel = getResources().getDrawable(R.drawable.filter_bar_distance_selected);
        img_2 = getResources().getDrawable(R.drawable.filter_bar_rating);
        img_2_sel = getResources().getDrawable(R.drawable.filter_bar_rating_selected);
        // Tabs 3 and 4 use sport-type and services icons, while tabs 1, 2 and 5 reuse the
        // distance, rating and offers icons of the other sets.
        img_3 = getResources().getDrawable(R.drawable.filter_bar_sport_type);
        img_3_sel = getResources().getDrawable(R.drawable.filter_bar_sport_type_selected);
        img_4 = getResources().getDrawable(R.drawable.filter_bar_services);
        img_4_sel = getResources().getDrawable(R.drawable.filter_bar_services_selected);
        img_5 = getResources().getDrawable(R.drawable.filter_bar_offers);
        img_5_sel = getResources().getDrawable(R.drawable.filter_bar_offers_selected);

        places_grid_filter_menu_1_txt.setText(getResources().getString(R.string.filter_sports_button1));
        places_grid_filter_menu_2_txt.setText(getResources().getString(R.string.filter_sports_button2));
        places_grid_filter_menu_3_txt.setText(getResources().getString(R.string.filter_sports_button3));
        places_grid_filter_menu_4_txt.setText(getResources().getString(R.string.filter_sports_button4));
        places_grid_filter_menu_5_txt.setText(getResources().getString(R.string.filter_sports_button5));

        // select the first filter by default
        toogleImagesAndTextColor5Tabs(1);

        if (listFragment == null) {
            return;
        }
        places_grid_filter_menu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(1);

                keeper.clearCustomParams();
                keeper.setHasDistance(UrlKeeper.BY_DISTANCE);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();
            }
        });

        places_grid_filter_menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(2);

                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_RATING);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });

        places_grid_filter_menu_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(3);

                // Downloads the sport_type choices under the label "sport"; the dialog receives
                // sport_type as its attribute.
                makeCallForFilters("available_profile_attributes/sport_type.json?fields=remote_attr", "sport");
            }
        });

        places_grid_filter_menu_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(4);

                keeper.clearCustomParams();
                // The services tab sets the same BY_MENU scope that the menu tab sets in the
                // restaurant and bar sets.
                keeper.setScopeFilter(UrlKeeper.BY_MENU);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });

        places_grid_filter_menu_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(5);

                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_PROMOTION);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });
    }

    /**
     * Load the right structure and behaviour for all the filters in top for
     * shops.
     * <ol>
     * <li>Distance</li>
     * <li>Rating</li>
     * <li>Shop type</li>
     * <li>Services</li>
     * <li>Promotion</li>
     * </ol>
     */
    private void inflateShoppingFilters() {

        // SET the button images & text:
        img_1 = getResources().getDrawable(R.drawable.filter_bar_distance);
        img_1_sel = getResources().getDrawable(R.drawable.filter_bar_distance_selected);
        img_2 = getResources().getDrawable(R.drawable.filter_bar_rating);
        img_2_sel = getResources().getDrawable(R.drawable.filter_bar_rating_selected);
        // Matches the sports set except for the shop-type icons on tab 3 and the shops string set.
        img_3 = getResources().getDrawable(R.drawable.filter_bar_shop_type);
        img_3_sel = getResources().getDrawable(R.drawable.filter_bar_shop_type_selected);
        img_4 = getResources().getDrawable(R.drawable.filter_bar_services);
        img_4_sel = getResources().getDrawable(R.drawable.filter_bar_services_selected);
        img_5 = getResources().getDrawable(R.drawable.filter_bar_offers);
        img_5_sel = getResources().getDrawable(R.drawable.filter_bar_offers_selected);

        places_grid_filter_menu_1_txt.setText(getResources().getString(R.string.filter_shops_button1));
        places_grid_filter_menu_2_txt.setText(getResources().getString(R.string.filter_shops_button2));
        places_grid_filter_menu_3_txt.setText(getResources().getString(R.string.filter_shops_button3));
        places_grid_filter_menu_4_txt.setText(getResources().getString(R.string.filter_shops_button4));
        places_grid_filter_menu_5_txt.setText(getResources().getString(R.string.filter_shops_button5));

        // select the first filter by default
        toogleImagesAndTextColor5Tabs(1);

        if (listFragment == null) {
            return;
        }
        places_grid_filter_menu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(1);

                keeper.clearCustomParams();
                keeper.setHasDistance(UrlKeeper.BY_DISTANCE);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();
            }
        });

        places_grid_filter_menu_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(2);

                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_RATING);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });

        places_grid_filter_menu_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(3);

                // Downloads the shop_type choices under the label "shop"; the dialog receives
                // shop_type as its attribute.
                makeCallForFilters("available_profile_attributes/shop_type.json?fields=remote_attr", "shop");

            }
        });

        places_grid_filter_menu_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(4);

                // Same BY_MENU scope as the services tab of the sports set.
                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_MENU);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });

        places_grid_filter_menu_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set button active
                toogleImagesAndTextColor5Tabs(5);

                keeper.clearCustomParams();
                keeper.setScopeFilter(UrlKeeper.BY_PROMOTION);

                listFragment.resetList();
                listFragment.resetTitle();
                listFragment.callUrl();

            }
        });
    }

    /**
     * Marks at most one tab as selected. For filterNo 1 to 5, that tab gets its selected icon and
     * selected text color and the other four get the normal ones; any other number leaves all five
     * unselected. Example: filterNo 3 gives img_3_sel and tabSelectedTextColor to tab 3, and
     * img_1, img_2, img_4 and img_5 with tabTextColor to the rest. It reads resources, so the
     * fragment must be attached.
     */
    private void toogleImagesAndTextColor5Tabs(int filterNo) {

        Drawable img1 = filterNo == 1 ? img_1_sel : img_1;
        Drawable img2 = filterNo == 2 ? img_2_sel : img_2;
        Drawable img3 = filterNo == 3 ? img_3_sel : img_3;
        Drawable img4 = filterNo == 4 ? img_4_sel : img_4;
        Drawable img5 = filterNo == 5 ? img_5_sel : img_5;

        // Each conditional resolves only the color it picks, so a call makes five color lookups.
        int color1 = filterNo == 1 ? getResources().getColor(tabSelectedTextColor) : getResources().getColor(tabTextColor);
        int color2 = filterNo == 2 ? getResources().getColor(tabSelectedTextColor) : getResources().getColor(tabTextColor);
        int color3 = filterNo == 3 ? getResources().getColor(tabSelectedTextColor) : getResources().getColor(tabTextColor);
        int color4 = filterNo == 4 ? getResources().getColor(tabSelectedTextColor) : getResources().getColor(tabTextColor);
        int color5 = filterNo == 5 ? getResources().getColor(tabSelectedTextColor) : getResources().getColor(tabTextColor);

        // All five icons and colors are set on every call, so no earlier selection survives.
        places_grid_filter_menu_1_img.setImageDrawable(img1);
        places_grid_filter_menu_2_img.setImageDrawable(img2);
        places_grid_filter_menu_3_img.setImageDrawable(img3);
        places_grid_filter_menu_4_img.setImageDrawable(img4);
        places_grid_filter_menu_5_img.setImageDrawable(img5);

        places_grid_filter_menu_1_txt.setTextColor(color1);
        places_grid_filter_menu_2_txt.setTextColor(color2);
        places_grid_filter_menu_3_txt.setTextColor(color3);
        places_grid_filter_menu_4_txt.setTextColor(color4);
        places_grid_filter_menu_5_txt.setTextColor(color5);
    }

    /**
     * Get the filters for a specific section (eg: cuisine, bars)
     * 
     * @param urlToCreate
     *            The url path of the filters to get
     * @param contentToGet
     *            The filter name used in the statistics label
     */
    private void makeCallForFilters(String urlToCreate, final String contentToGet) {
        // Does nothing when the list fragment was not found, so no downloader is built.
        if (listFragment != null) {
            // The loading circle follows the list's getNoInternet value at tap time, and the URL
            // is the given path passed through the app's getUrlForBody. Example: restaurant tab 3
            // passes the cuisine.json path and the request label "Get filters cuisine".
            downloader = new EventyaJsonDownloader.Builder(getActivity(), SCREEN_NAME)
                    .setHasLoadingCircle(listFragment.getNoInternet())
                    .contentToGet(contentType, "Get filters " + contentToGet)
                    .setUrl(AppController.getInstance().getUrlBuilder().getUrlForBody(urlToCreate))
                    .build();
            downloader.setResponseListener(new EventyaJsonDownloader.ResponseListener() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Checked again when the response arrives: the dialog is built only while
                    // listFragment is still set and added, and otherwise the response is dropped.
                    if (listFragment != null && listFragment.isAdded()) {
                        // Reads urlListAttribute at response time, so it uses the value that the
                        // latest onCreateView set.
                        listFragment.buildListDialog(response, urlListAttribute);
                    }
                }

                // Responses with no items are ignored, leaving tab 3 highlighted with no dialog
                // and no reload.
                @Override
                public void onNoItemFound(JSONObject response) {
                    // do nothing
                }

                // Errors are ignored in the same way, so nothing shows that the download failed.
                @Override
                public void onError() {
                    // do nothing
                }
            });
            downloader.makeCall(0);
        }
    }

}
