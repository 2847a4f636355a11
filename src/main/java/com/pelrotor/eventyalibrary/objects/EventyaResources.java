/*
 * Collects the int values and boolean flags a host app supplies for its screens, grouped into
 * framework, menu, messaging, URL, string, root page and splash screen sections. Callers fill a
 * Builder through one setter per section, chaining calls because each setter returns the same
 * Builder, and then call build, which copies every builder field into a new EventyaResources. No
 * section setter is required and they may run in any order; a field whose section was never set
 * keeps its Java default of 0, false or null. The built object exposes getters only, so its scalar
 * values cannot change after build.
 */
package com.pelrotor.eventyalibrary.objects;

public class EventyaResources {
    //*************************
    //  FRAMEWORK
    //*************************

    private int appName;
    /**
     * Framework section, filled together by Builder.basicSetup along with appName above; each of
     * these stays 0 until that call is made.
     */
    private int actionBarBackgroundColor;
    private int crittercismId;
    private int defaultHighlightColor;
    private int actionBarMenuIcon;
    private int actionBarBackIcon;
    private int appLanguagesArray;
    private int gaTrackingId;

    // MENU
    private boolean hasDynamicMenu;
    /**
     * Menu section, set all at once by Builder.setMenuResources along with hasDynamicMenu above;
     * textColorNomal receives that setter's textColorNormal parameter, and textLogIn receives its
     * textlogIn parameter.
     */
    private int layoutLeftMenu;
    private int layoutMenuChild;
    private int layoutMenuSettings;
    private int layoutMenuSeparator;
    private int layoutMenuBlankSpace;
    private int layoutMenuExpandCollapseItem;
    private int layoutMenuGroupItem;
    private int textColorNomal;
    private int textColorSelected;
    private int layoutSearchListItem;
    private int layoutSearchSeparator;
    private int textLogIn;
    private int drawableSearchBar;
    private int drawableSearchBarLoading;


    //*************************
    //  GCM
    //*************************
    private int gcmSenderId;
    /**
     * Filled by Builder.setGcmResources together with gcmSenderId above, in the same order as that
     * setter's three parameters.
     */
    private int gcmExtraMessage;
    private int gcmDisplayMessageAction;


    //*************************
    //  URLs
    //*************************
    private int appSecret;
    /**
     * Filled by Builder.setUrlResources together with appSecret above; that setter takes
     * appSettingsGeneral before realmKey and appId, which differs from the declaration order here.
     */
    private int baseUrlDevelopment;
    private int baseUrlProduction;
    private int realmKey;
    private int appId;
    private int appSettingsGeneral;



    //*************************
    //  STRINGS
    //*************************
    private int generalErrorTitle;
    /**
     * String section from Builder.setStringResources, whose eight parameters match this field
     * order one to one, starting with generalErrorTitle above.
     */
    private int generalError;
    private int errorConfig;
    private int loadingMessage;
    private int exitAppTitle;
    private int exitAppMessage;
    private int exitAppConfirm;
    private int exitAppCancel;

    //**************************
    //  ROOT PAGE
    //**************************
    private boolean hasDynamicRootPage;

    /**
     * Root page values from Builder.setRootPageResources; hasDynamicRootPage above is a plain
     * boolean that reads false whenever that setter was never called.
     */
    private int layoutRoot;
    private int layoutRootDynamicBoxSmall;
    private int layoutRootDynamicBoxLarge;
    private int layoutRootPageEventCell;
    private int layoutRootTitle;

    //**************************
    //  SPLASHSCREEN
    //**************************

    private int layoutSettingsSplashscreen;
    /**
     * Splash screen section from Builder.setSplashscreenResources, filled together with
     * layoutSettingsSplashscreen above; these values stay 0 and the three arrays below stay null
     * until that setter runs.
     */
    private int layoutActivitySplashscreen;
    private int layoutActivitySplashscreenIndicatorFragment;
    /**
     * These three arrays are the very array objects passed to the builder, not copies, so later
     * writes to those arrays by the caller show through the getters.
     */
    private int[] drawableIntro;
    private int[] textIntroTitle;
    private int[] textIntroSubtitle;


    /**
     * The constructor is private, so instances only come from Builder.build. It copies each
     * builder field one by one. A field added to Builder but left out here would stay at its
     * default in every built object, so the two field lists and this copy list must be kept in
     * step.
     */
    private EventyaResources (Builder builder) {

        appName = builder.appName;
        actionBarBackgroundColor = builder.actionBarBackgroundColor;
        crittercismId = builder.crittercismId;
        defaultHighlightColor = builder.defaultHighlightColor;
        actionBarMenuIcon = builder.actionBarMenuIcon;
        actionBarBackIcon = builder.actionBarBackIcon;
        appLanguagesArray = builder.appLanguagesArray;
        gaTrackingId = builder.gaTrackingId;

        //MENU
        hasDynamicMenu = builder.hasDynamicMenu;
        layoutLeftMenu = builder.layoutLeftMenu;
        layoutMenuChild = builder.layoutMenuChild;
        layoutMenuSettings = builder.layoutMenuSettings;
        layoutMenuSeparator = builder.layoutMenuSeparator;
        layoutMenuBlankSpace = builder.layoutMenuBlankSpace;
        layoutMenuExpandCollapseItem = builder.layoutMenuExpandCollapseItem;
        layoutMenuGroupItem = builder.layoutMenuGroupItem;
        textColorNomal  = builder.textColorNomal;
        textColorSelected  = builder.textColorSelected;
        layoutSearchListItem  = builder.layoutSearchListItem;
        layoutSearchSeparator  = builder.layoutSearchSeparator;
        textLogIn = builder.textLogIn;
        drawableSearchBar = builder.drawableSearchBar;
        drawableSearchBarLoading = builder.drawableSearchBarLoading;


        // GCM
        gcmSenderId = builder.gcmSenderId;
        gcmExtraMessage = builder.gcmExtraMessage;
        gcmDisplayMessageAction = builder.gcmDisplayMessageAction;

        // URLS
        appSecret = builder.appSecret;
        baseUrlDevelopment = builder.baseUrlDevelopment;
        baseUrlProduction = builder.baseUrlProduction;
        realmKey = builder.realmKey;
        appId = builder.appId;
        appSettingsGeneral = builder.appSettingsGeneral;

        // STRINGS
        generalErrorTitle = builder.generalErrorTitle;
        generalError = builder.generalError;
        errorConfig = builder.errorConfig;
        loadingMessage = builder.loadingMessage;
        exitAppTitle = builder.exitAppTitle;
        exitAppMessage = builder.exitAppMessage;
        exitAppConfirm = builder.exitAppConfirm;
        exitAppCancel = builder.exitAppCancel;

        // ROOT PAGE
        hasDynamicRootPage = builder.hasDynamicRootPage;
        layoutRoot = builder.layoutRoot;
        layoutRootDynamicBoxSmall = builder.layoutRootDynamicBoxSmall;
        layoutRootDynamicBoxLarge = builder.layoutRootDynamicBoxLarge;
        layoutRootPageEventCell = builder.layoutRootPageEventCell;
        layoutRootTitle = builder.layoutRootTitle;

        // SPLASHSCREEN

        layoutSettingsSplashscreen = builder.layoutSettingsSplashscreen;
        layoutActivitySplashscreen = builder.layoutActivitySplashscreen;
        layoutActivitySplashscreenIndicatorFragment = builder.layoutActivitySplashscreenIndicatorFragment;
        // The array references are shared with the builder rather than cloned, so a builder reused
        // after build still points at the same arrays.
        drawableIntro = builder.drawableIntro;
        textIntroTitle = builder.textIntroTitle;
        textIntroSubtitle = builder.textIntroSubtitle;
    }

    public int getAppName() {
        return appName;
    }

    public int getActionBarBackgroundColor() {
        return actionBarBackgroundColor;
    }

    public int getCrittercismId() {
        return crittercismId;
    }

    public int getDefaultHighlightColor() {
        return defaultHighlightColor;
    }

    public int getActionBarMenuIcon() {
        return actionBarMenuIcon;
    }

    public int getActionBarBackIcon() {
        return actionBarBackIcon;
    }

    public int getAppLanguagesArray() {
        return appLanguagesArray;
    }

    public int getGaTrackingId() {
        return gaTrackingId;
    }

    /**
     * Returns false both when setMenuResources received false and when setMenuResources was never
     * called; the two cases cannot be told apart here.
     */
    public boolean isHasDynamicMenu() {
        return hasDynamicMenu;
    }

    public int getLayoutLeftMenu() {
        return layoutLeftMenu;
    }

    public int getLayoutMenuChild() {
        return layoutMenuChild;
    }

    public int getLayoutMenuSettings() {
        return layoutMenuSettings;
    }

    public int getLayoutMenuSeparator() {
        return layoutMenuSeparator;
    }

    public int getLayoutMenuBlankSpace() {
        return layoutMenuBlankSpace;
    }

    public int getLayoutMenuExpandCollapseItem() {
        return layoutMenuExpandCollapseItem;
    }

    public int getLayoutMenuGroupItem() {
        return layoutMenuGroupItem;
    }

    /**
     * Returns the value that setMenuResources received as its textColorNormal parameter.
     */
    public int getTextColorNomal() {
        return textColorNomal;
    }

    public int getTextColorSelected() {
        return textColorSelected;
    }

    public int getLayoutSearchListItem() {
        return layoutSearchListItem;
    }

    public int getLayoutSearchSeparator() {
        return layoutSearchSeparator;
    }

    /**
     * Returns the value that setMenuResources received as its textlogIn parameter.
     */
    public int getTextLogIn() {
        return textLogIn;
    }

    public int getDrawableSearchBar() {
        return drawableSearchBar;
    }

    public int getDrawableSearchBarLoading() {
        return drawableSearchBarLoading;
    }

    public int getGcmSenderId() {
        return gcmSenderId;
    }

    public int getGcmExtraMessage() {
        return gcmExtraMessage;
    }

    public int getGcmDisplayMessageAction() {
        return gcmDisplayMessageAction;
    }

    /**
     * The URL section getters return the stored int exactly as it was passed to setUrlResources;
     * nothing is looked up or converted here.
     */
    public int getAppSecret() {
        return appSecret;
    }

    public int getBaseUrlDevelopment() {
        return baseUrlDevelopment;
    }

    public int getBaseUrlProduction() {
        return baseUrlProduction;
    }

    public int getRealmKey() {
        return realmKey;
    }

    public int getAppId() {
        return appId;
    }

    public int getAppSettingsGeneral() {
        return appSettingsGeneral;
    }

    public int getGeneralErrorTitle() {
        return generalErrorTitle;
    }

    public int getGeneralError() {
        return generalError;
    }

    public int getErrorConfig() {
        return errorConfig;
    }

    public int getLoadingMessage() {
        return loadingMessage;
    }

    public int getExitAppTitle() {
        return exitAppTitle;
    }

    public int getExitAppMessage() {
        return exitAppMessage;
    }

    public int getExitAppConfirm() {
        return exitAppConfirm;
    }

    public int getExitAppCancel() {
        return exitAppCancel;
    }

    /**
     * Like isHasDynamicMenu, this reads false both for an explicit false and for a root page
     * section that was never set.
     */
    public boolean isHasDynamicRootPage() {
        return hasDynamicRootPage;
    }

    public int getLayoutRoot() {
        return layoutRoot;
    }

    public int getLayoutRootDynamicBoxSmall() {
        return layoutRootDynamicBoxSmall;
    }

    public int getLayoutRootDynamicBoxLarge() {
        return layoutRootDynamicBoxLarge;
    }

    public int getLayoutRootPageEventCell() {
        return layoutRootPageEventCell;
    }

    public int getLayoutActivitySplashscreen() {
        return layoutActivitySplashscreen;
    }

    public int getLayoutActivitySplashscreenIndicatorFragment() {
        return layoutActivitySplashscreenIndicatorFragment;
    }

    /**
     * Returns the stored array itself, so edits made to it by a caller change what later calls
     * see. It is null when setSplashscreenResources was not called.
     */
    public int[] getDrawableIntro() {
        return drawableIntro;
    }

    /**
     * Returns the same shared array as drawableIntro does, with the same null case. Nothing here
     * checks that the three intro arrays have equal lengths.
     */
    public int[] getTextIntroTitle() {
        return textIntroTitle;
    }

    public int[] getTextIntroSubtitle() {
        return textIntroSubtitle;
    }

    public int getLayoutRootTitle() {
        return layoutRootTitle;
    }

    public int getLayoutSettingsSplashscreen() {
        return layoutSettingsSplashscreen;
    }





    /**
     * Mutable staging area whose fields mirror the outer class one for one. Each section setter
     * overwrites its whole group, so calling the same setter twice keeps only the second call's
     * values. build can be called repeatedly, and each result takes a snapshot of the scalar
     * fields at that moment.
     */
    public static class Builder {
        private int appName;
        private int actionBarBackgroundColor;
        private int crittercismId;
        private int defaultHighlightColor;
        private int actionBarMenuIcon;
        private int actionBarBackIcon;
        private int appLanguagesArray;
        private int gaTrackingId;

        // Menu resources
        private boolean hasDynamicMenu;
        private int layoutLeftMenu;
        private int layoutMenuChild;
        private int layoutMenuSettings;
        private int layoutMenuSeparator;
        private int layoutMenuBlankSpace;
        private int layoutMenuExpandCollapseItem;
        private int layoutMenuGroupItem;
        private int textColorNomal;
        private int textColorSelected;
        private int layoutSearchListItem;
        private int layoutSearchSeparator;
        private int textLogIn;
        private int drawableSearchBar;
        private int drawableSearchBarLoading;


        // GCM
        private int gcmSenderId;
        private int gcmExtraMessage;
        private int gcmDisplayMessageAction;

        // URLS
        private int appSecret;
        private int baseUrlDevelopment;
        private int baseUrlProduction;
        private int realmKey;
        private int appId;
        private int appSettingsGeneral;

        // STRINGS
        private int generalErrorTitle;
        private int generalError;
        private int errorConfig;
        private int loadingMessage;
        private int exitAppTitle;
        private int exitAppMessage;
        private int exitAppConfirm;
        private int exitAppCancel;

        // ROOT PAGE
        private boolean hasDynamicRootPage;
        private int layoutRoot;
        private int layoutRootDynamicBoxSmall;
        private int layoutRootDynamicBoxLarge;
        private int layoutRootPageEventCell;
        private int layoutRootTitle;

        // SPLASHSCREEN
        private int layoutSettingsSplashscreen;
        private int layoutActivitySplashscreen;
        private int layoutActivitySplashscreenIndicatorFragment;
        private int[] drawableIntro;
        private int[] textIntroTitle;
        private int[] textIntroSubtitle;

        /**
         * Starts with every field at its Java default; nothing has to be set before build.
         */
        public Builder() {
        }

        /**
         * Stores the splash screen section: three ints, then three arrays that are kept by
         * reference. Returns this for chaining.
         */
        public Builder setSplashscreenResources (
                int layoutSettingsSplashscreen,
                int layoutActivitySplashscreen,
                int layoutActivitySplashscreenIndicatorFragment,
                int[] drawableIntro,
                int[] textIntroTitle,
                int[] textIntroSubtitle) {

            this.layoutSettingsSplashscreen = layoutSettingsSplashscreen;
            this.layoutActivitySplashscreen = layoutActivitySplashscreen;
            this.layoutActivitySplashscreenIndicatorFragment = layoutActivitySplashscreenIndicatorFragment;
            this.drawableIntro = drawableIntro;
            this.textIntroTitle = textIntroTitle;
            this.textIntroSubtitle = textIntroSubtitle;

            return this;
        }

        /**
         * Parameter order differs from field order: crittercismId comes before appName, and the
         * menu icon comes before the back icon. All eight are ints, so swapping two still compiles
         * and files the value under the wrong getter.
         */
        public Builder basicSetup(int crittercismId,
                                  int appName,
                                  int actionBarBackgroundColor,
                                  int defaultHighlightColor,
                                  int actionBarMenuIcon,
                                  int actionBarBackIcon,
                                  int appLanguagesArray,
                                  int gaTrackingId) {
            this.crittercismId = crittercismId;
            this.appName = appName;
            this.actionBarBackgroundColor = actionBarBackgroundColor;
            this.defaultHighlightColor = defaultHighlightColor;
            // The back icon is assigned before the menu icon. The order of these writes has no
            // effect because each writes a different field; only the parameter order matters to
            // callers.
            this.actionBarBackIcon = actionBarBackIcon;
            this.actionBarMenuIcon = actionBarMenuIcon;
            this.appLanguagesArray = appLanguagesArray;
            this.gaTrackingId = gaTrackingId;

            return this;
        }

        /**
         * The parameters map one to one onto the same-named fields in declaration order. Like
         * every section setter, it returns this so that calls chain.
         */
        public Builder setStringResources(int generalErrorTitle,
                                      int generalError,
                                      int errorConfig,
                                      int loadingMessage,
                                      int exitAppTitle,
                                      int exitAppMessage,
                                      int exitAppConfirm,
                                      int exitAppCancel) {
            this.generalErrorTitle = generalErrorTitle;
            this.generalError = generalError;
            this.errorConfig = errorConfig;
            this.loadingMessage = loadingMessage;
            this.exitAppTitle = exitAppTitle;
            this.exitAppMessage = exitAppMessage;
            this.exitAppConfirm = exitAppConfirm;
            this.exitAppCancel = exitAppCancel;

            return this;
        }

        /**
         * Takes all fifteen menu values in one call, so every menu field is replaced together. The
         * Builder has no getters, so changing one menu value means passing all the others again.
         */
        public Builder setMenuResources (boolean hasDynamicMenu,
                                         int layoutLeftMenu,
                                         int layoutMenuChild,
                                         int layoutMenuSettings,
                                         int layoutMenuSeparator,
                                         int layoutMenuBlankSpace,
                                         int layoutMenuExpandCollapseItem,
                                         int layoutMenuGroupItem,
                                         int  textColorNormal,
                                         int  textColorSelected,
                                         int layoutSearchListItem,
                                         int layoutSearchSeparator,
                                         int textlogIn,
                                         int drawableSearchBar,
                                         int drawableSearchBarLoading) {
            this.hasDynamicMenu = hasDynamicMenu;
            this.layoutLeftMenu = layoutLeftMenu;
            this.layoutMenuChild = layoutMenuChild;
            this.layoutMenuSettings = layoutMenuSettings;
            this.layoutMenuSeparator = layoutMenuSeparator;
            this.layoutMenuBlankSpace = layoutMenuBlankSpace;
            this.layoutMenuExpandCollapseItem = layoutMenuExpandCollapseItem;
            this.layoutMenuGroupItem = layoutMenuGroupItem;
            // The parameter textColorNormal lands in the field textColorNomal, and textlogIn lands
            // in textLogIn below; the outer getters follow the field names.
            this.textColorNomal = textColorNormal;
            this.textColorSelected = textColorSelected;
            this.layoutSearchListItem = layoutSearchListItem;
            this.layoutSearchSeparator = layoutSearchSeparator;
            this.textLogIn = textlogIn;
            this.drawableSearchBar = drawableSearchBar;
            this.drawableSearchBarLoading = drawableSearchBarLoading;

            return this;
        }

        /**
         * Stores the three messaging values in parameter order and returns this.
         */
        public Builder setGcmResources (int gcmSenderId,
                                        int gcmExtraMessage,
                                        int gcmDisplayMessageAction) {
            this.gcmSenderId = gcmSenderId;
            this.gcmExtraMessage = gcmExtraMessage;
            this.gcmDisplayMessageAction = gcmDisplayMessageAction;

            return this;
        }

        /**
         * All six parameters are ints, so two swapped arguments still compile and are returned
         * later by the wrong getter. The order is appSecret, the development URL, the production
         * URL, appSettingsGeneral, realmKey and appId.
         */
        public Builder setUrlResources (int appSecret,
                                        int baseUrlDevelopment,
                                        int baseUrlProduction,
                                        int appSettingsGeneral,
                                        int realmKey,
                                        int appId) {
            this.appSecret = appSecret;
            this.baseUrlDevelopment = baseUrlDevelopment;
            this.baseUrlProduction = baseUrlProduction;
            this.appSettingsGeneral = appSettingsGeneral;
            this.realmKey = realmKey;
            this.appId = appId;

            return this;
        }

        /**
         * The boolean flag comes first, followed by five ints in field order; returns this.
         */
        public Builder setRootPageResources (boolean hasDynamicRootPage,
                                             int layoutRoot,
                                             int layoutRootDynamicBoxSmall,
                                             int layoutRootDynamicBoxLarge,
                                             int layoutRootPageEventCell,
                                             int layoutRootTitle) {
            this.hasDynamicRootPage = hasDynamicRootPage;
            this.layoutRoot = layoutRoot;
            this.layoutRootDynamicBoxSmall = layoutRootDynamicBoxSmall;
            this.layoutRootDynamicBoxLarge = layoutRootDynamicBoxLarge;
            this.layoutRootPageEventCell = layoutRootPageEventCell;
            this.layoutRootTitle = layoutRootTitle;

            return this;
        }

        /**
         * Each call creates a new EventyaResources from the builder's current state. Later setter
         * calls leave already built scalar values untouched, but the splash screen arrays remain
         * shared.
         */
        public EventyaResources build() {
            return new EventyaResources(this);
        }
    }
}
