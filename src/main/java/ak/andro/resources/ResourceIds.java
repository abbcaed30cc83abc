/*
 * Holds fixed integer resource ids, grouped as integer and string resources in two nested classes.
 * RatingPrompt passes these ids to getResources().getInteger and to the AlertDialog builder's
 * title, message and button setters. Each id must therefore match a resource of that type in the
 * built app, or those calls fail at run time.
 */
package ak.andro.resources;

public final class ResourceIds {

    /**
     * Ids of integer resources. RatingPrompt reads rating_after_every as its prompt interval and
     * uses that value as a modulus divisor, so the value must be nonzero.
     */
    public static final class IntegerIds {
        public static final int bottom_sheet_slide_duration = 2131361795;
        public static final int design_snackbar_text_max_lines = 2131361798;
        public static final int status_bar_notification_info_maxnum = 2131361814;
        public static final int abc_config_activityDefaultDur = 2131361792;
        public static final int abc_config_activityShortDur = 2131361793;
        public static final int rating_after_every = 2131361812;
        public static final int cancel_button_image_alpha = 2131361796;
    }

    /**
     * Ids of string resources. The five rating_ entries supply the rating dialog's title, its
     * message and its accept, later and cancel buttons.
     */
    public static final class StringIds {
        public static final int appbar_scrolling_view_behavior = 2131755047;
        public static final int status_bar_notification_info_overflow = 2131755255;
        public static final int bottom_sheet_behavior = 2131755055;
        public static final int app_name = 2131755046;
        public static final int character_counter_pattern = 2131755075;
        public static final int abc_activitychooserview_choose_application = 2131755015;
        public static final int abc_shareactionprovider_share_with_application = 2131755035;
        public static final int abc_shareactionprovider_share_with = 2131755034;
        public static final int abc_capital_on = 2131755017;
        public static final int abc_capital_off = 2131755016;
        public static final int abc_activity_chooser_view_see_all = 2131755014;
        public static final int abc_action_menu_overflow_description = 2131755012;
        public static final int abc_searchview_description_voice = 2131755033;
        public static final int abc_searchview_description_submit = 2131755032;
        public static final int abc_searchview_description_clear = 2131755029;
        public static final int abc_searchview_description_search = 2131755031;
        public static final int abc_search_hint = 2131755028;
        public static final int abc_action_bar_up_description = 2131755011;
        public static final int abc_action_bar_home_description = 2131755010;
        public static final int abc_toolbar_collapse_description = 2131755036;
        public static final int abc_searchview_description_query = 2131755030;
        public static final int abc_action_mode_done = 2131755013;
        public static final int rating_btn_accept = 2131755226;
        public static final int rating_btn_later = 2131755228;
        public static final int rating_btn_cancel = 2131755227;
        public static final int rating_title = 2131755230;
        public static final int rating_message = 2131755229;
    }
}
