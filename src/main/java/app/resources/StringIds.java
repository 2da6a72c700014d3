/*
 * Holds int identifiers for string resources as static final fields. Fields with a value in their
 * declaration are compile-time constants copied into callers at compile time, while the rest are
 * blank finals set by the static block at class initialization. Every value is distinct.
 */
package app.resources;

/**
 * The abc_ fields cover 2131689473 through 2131689499 with no gap in alphabetical order, and the
 * last two fields jump to 2131689599 and 2131689600.
 */
public final class StringIds {

    public static final int abc_action_bar_home_description = 2131689473;

    public static final int abc_action_bar_up_description;

    public static final int abc_action_menu_overflow_description = 2131689475;

    public static final int abc_action_mode_done = 2131689476;

    public static final int abc_activity_chooser_view_see_all = 2131689477;

    public static final int abc_activitychooserview_choose_application = 2131689478;

    public static final int abc_capital_off = 2131689479;

    public static final int abc_capital_on = 2131689480;

    /**
     * The nine abc_menu_ shortcut label fields and abc_prepend_shortcut_label are all blank
     * finals, taking consecutive values 2131689481 through 2131689490 in the static block.
     */
    public static final int abc_menu_alt_shortcut_label;

    public static final int abc_menu_ctrl_shortcut_label;

    public static final int abc_menu_delete_shortcut_label;

    public static final int abc_menu_enter_shortcut_label;

    public static final int abc_menu_function_shortcut_label;

    public static final int abc_menu_meta_shortcut_label;

    public static final int abc_menu_shift_shortcut_label;

    public static final int abc_menu_space_shortcut_label;

    public static final int abc_menu_sym_shortcut_label;

    public static final int abc_prepend_shortcut_label;

    public static final int abc_search_hint = 2131689491;

    public static final int abc_searchview_description_clear = 2131689492;

    public static final int abc_searchview_description_query = 2131689493;

    public static final int abc_searchview_description_search;

    public static final int abc_searchview_description_submit = 2131689495;

    public static final int abc_searchview_description_voice = 2131689496;

    public static final int abc_shareactionprovider_share_with = 2131689497;

    public static final int abc_shareactionprovider_share_with_application = 2131689498;

    public static final int abc_toolbar_collapse_description = 2131689499;

    public static final int search_menu_title = 2131689599;

    public static final int status_bar_notification_info_overflow = 2131689600;

    static {
        // These fields are assigned once when StringIds is initialized. Since they are not
        // constant expressions, code reading them compiles to a field read and sees a changed
        // number without being recompiled.
        abc_action_bar_up_description = 2131689474;
        abc_menu_alt_shortcut_label = 2131689481;
        abc_menu_ctrl_shortcut_label = 2131689482;
        abc_menu_delete_shortcut_label = 2131689483;
        abc_menu_enter_shortcut_label = 2131689484;
        abc_menu_function_shortcut_label = 2131689485;
        abc_menu_meta_shortcut_label = 2131689486;
        abc_menu_shift_shortcut_label = 2131689487;
        abc_menu_space_shortcut_label = 2131689488;
        abc_menu_sym_shortcut_label = 2131689489;
        abc_prepend_shortcut_label = 2131689490;
        abc_searchview_description_search = 2131689494;
    }
}
