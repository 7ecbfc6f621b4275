/*
 * Gives each named string a fixed int identifier, one public static final int per name. Apart from
 * tips_tip, which is declared first, the constants are listed in ASCII order of their names, and
 * each value is larger than the one above it. Every value in the class is distinct.
 */
package app.tips;

/**
 * Each field is a compile-time constant, so the Java compiler copies its value into every class
 * that reads it. A changed number reaches callers only once they are recompiled.
 */
public final class StringIds {

  /**
   * Declared first, yet its value 0x7f100440 falls between tips_share (0x7f10043f) and
   * tips_toast_network_error (0x7f100441). Moving this line would change no value.
   */
  public static final int tips_tip = 0x7f100440;

  /**
   * The abc_ names hold 39 consecutive values, 0x7f100008 to 0x7f10002e, with no gap across the
   * blank line after the font family group.
   */
  public static final int abc_action_bar_home_description = 0x7f100008;
  public static final int abc_action_bar_up_description = 0x7f100009;
  public static final int abc_action_menu_overflow_description = 0x7f10000a;
  public static final int abc_action_mode_done = 0x7f10000b;
  public static final int abc_activity_chooser_view_see_all = 0x7f10000c;
  public static final int abc_activitychooserview_choose_application = 0x7f10000d;
  public static final int abc_capital_off = 0x7f10000e;
  public static final int abc_capital_on = 0x7f10000f;
  public static final int abc_font_family_body_1_material = 0x7f100010;
  public static final int abc_font_family_body_2_material = 0x7f100011;
  public static final int abc_font_family_button_material = 0x7f100012;
  public static final int abc_font_family_caption_material = 0x7f100013;
  public static final int abc_font_family_display_1_material = 0x7f100014;
  public static final int abc_font_family_display_2_material = 0x7f100015;
  public static final int abc_font_family_display_3_material = 0x7f100016;
  public static final int abc_font_family_display_4_material = 0x7f100017;
  public static final int abc_font_family_headline_material = 0x7f100018;
  public static final int abc_font_family_menu_material = 0x7f100019;
  public static final int abc_font_family_subhead_material = 0x7f10001a;

  public static final int abc_font_family_title_material = 0x7f10001b;
  public static final int abc_menu_alt_shortcut_label = 0x7f10001c;
  public static final int abc_menu_ctrl_shortcut_label = 0x7f10001d;
  public static final int abc_menu_delete_shortcut_label = 0x7f10001e;
  public static final int abc_menu_enter_shortcut_label = 0x7f10001f;
  public static final int abc_menu_function_shortcut_label = 0x7f100020;
  public static final int abc_menu_meta_shortcut_label = 0x7f100021;
  public static final int abc_menu_shift_shortcut_label = 0x7f100022;
  public static final int abc_menu_space_shortcut_label = 0x7f100023;
  public static final int abc_menu_sym_shortcut_label = 0x7f100024;
  public static final int abc_prepend_shortcut_label = 0x7f100025;
  public static final int abc_search_hint = 0x7f100026;
  public static final int abc_searchview_description_clear = 0x7f100027;
  public static final int abc_searchview_description_query = 0x7f100028;
  public static final int abc_searchview_description_search = 0x7f100029;
  public static final int abc_searchview_description_submit = 0x7f10002a;
  public static final int abc_searchview_description_voice = 0x7f10002b;
  public static final int abc_shareactionprovider_share_with = 0x7f10002c;
  public static final int abc_shareactionprovider_share_with_application = 0x7f10002d;
  public static final int abc_toolbar_collapse_description = 0x7f10002e;
  /**
   * From here on, neighbouring constants often skip values, as in the jump from 0x7f10005a to
   * 0x7f10009a below, so a value cannot be worked out from its position.
   */
  public static final int app_name = 0x7f100059;

  public static final int appbar_scrolling_view_behavior = 0x7f10005a;

  public static final int bottom_sheet_behavior = 0x7f10009a;

  public static final int character_counter_content_description = 0x7f1000b2;

  public static final int character_counter_pattern = 0x7f1000b3;

  public static final int fab_transformation_scrim_behavior = 0x7f100187;

  public static final int fab_transformation_sheet_behavior = 0x7f100188;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f100204;

  public static final int mtrl_chip_close_icon_content_description = 0x7f1002b9;

  /**
   * The four path_ values after this one run 0x7f100311 to 0x7f100314, which leaves 0x7f100310
   * unassigned in this class.
   */
  public static final int password_toggle_content_description = 0x7f10030f;
  public static final int path_password_eye = 0x7f100311;
  public static final int path_password_eye_mask_strike_through = 0x7f100312;
  public static final int path_password_eye_mask_visible = 0x7f100313;
  public static final int path_password_strike_through = 0x7f100314;

  /**
   * The four roboto entries run 0x7f100379 to 0x7f10037c in the same order as their names.
   */
  public static final int roboto_condensed = 0x7f100379;
  public static final int roboto_light = 0x7f10037a;
  public static final int roboto_medium = 0x7f10037b;
  public static final int roboto_regular = 0x7f10037c;

  public static final int search_menu_title = 0x7f10038a;
  public static final int status_bar_notification_info_overflow = 0x7f1003d2;

  /**
   * With tips_tip at 0x7f100440 and tips_toast_network_error at 0x7f100441, the five tips_ names
   * form one unbroken block starting at 0x7f10043d.
   */
  public static final int tips_next = 0x7f10043d;

  public static final int tips_previous = 0x7f10043e;

  public static final int tips_share = 0x7f10043f;
  public static final int tips_toast_network_error = 0x7f100441;
}
