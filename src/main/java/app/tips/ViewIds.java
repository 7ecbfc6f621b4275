/*
 * Assigns a fixed int identifier to each view name, one public static final int per name. Names
 * are listed in ASCII order, where digits sort before uppercase, uppercase before underscore, and
 * underscore before lowercase. Each value is larger than the one above it, so no two names share a
 * value, and the order of two names matches the order of their values.
 */
package app.tips;

/**
 * Every value starts with 0x7f09, unlike 0x7f10 in StringIds and 0x7f0d in MenuIds, so values
 * never repeat across the three classes. Because they are compile-time constants, the compiler
 * copies them into each class that reads them, and they can serve as switch case labels.
 */
public final class ViewIds {

  /**
   * From action_bar to activity_chooser_view_content, 20 names take consecutive values, 0x7f09002c
   * to 0x7f09003f, unbroken by the blank lines.
   */
  public static final int action_bar = 0x7f09002c;
  public static final int action_bar_activity_content = 0x7f09002d;
  public static final int action_bar_container = 0x7f09002e;
  public static final int action_bar_root = 0x7f09002f;
  public static final int action_bar_spinner = 0x7f090030;
  public static final int action_bar_subtitle = 0x7f090031;
  public static final int action_bar_title = 0x7f090032;

  public static final int action_container = 0x7f090033;
  public static final int action_context_bar = 0x7f090034;
  public static final int action_divider = 0x7f090035;
  public static final int action_image = 0x7f090036;
  public static final int action_menu_divider = 0x7f090037;
  public static final int action_menu_presenter = 0x7f090038;
  public static final int action_mode_bar = 0x7f090039;
  public static final int action_mode_bar_stub = 0x7f09003a;
  public static final int action_mode_close_button = 0x7f09003b;

  public static final int action_share = 0x7f09003c;
  public static final int action_text = 0x7f09003d;
  public static final int actions = 0x7f09003e;
  public static final int activity_chooser_view_content = 0x7f09003f;
  /**
   * Values stop being contiguous here: ad_cover_layout is 0x7f09004b, ad_des_layout is 0x7f09004d
   * and ad_native_layout is 0x7f09005c. An identifier therefore cannot be computed from its
   * neighbour.
   */
  public static final int ad_cover_layout = 0x7f09004b;
  public static final int ad_des_layout = 0x7f09004d;
  public static final int ad_native_layout = 0x7f09005c;
  public static final int add = 0x7f09005f;
  public static final int alertTitle = 0x7f090062;
  public static final int async = 0x7f09006c;
  public static final int auto = 0x7f09006d;
  public static final int automatic = 0x7f09006f;
  public static final int blocking = 0x7f090079;
  public static final int bottom = 0x7f09007a;

  public static final int bt_get_tips = 0x7f090081;
  public static final int buttonPanel = 0x7f09008f;
  public static final int center = 0x7f09009a;
  public static final int checkbox = 0x7f0900ad;
  public static final int chronometer = 0x7f0900af;
  /**
   * The names from container to cover_video_play_iv hold six consecutive values, 0x7f0900dd to
   * 0x7f0900e2, running across the blank line.
   */
  public static final int container = 0x7f0900dd;
  public static final int content = 0x7f0900de;
  public static final int contentPanel = 0x7f0900df;
  public static final int coordinator = 0x7f0900e0;

  public static final int cover_image = 0x7f0900e1;
  public static final int cover_video_play_iv = 0x7f0900e2;
  public static final int custom = 0x7f0900e8;
  public static final int customPanel = 0x7f0900e9;
  /**
   * debug_ga_data_layout, decor_content_parent and default_activity_button run 0x7f090105 to
   * 0x7f090107. The five design_ names then run 0x7f09010b to 0x7f09010f.
   */
  public static final int debug_ga_data_layout = 0x7f090105;
  public static final int decor_content_parent = 0x7f090106;
  public static final int default_activity_button = 0x7f090107;
  public static final int design_bottom_sheet = 0x7f09010b;
  public static final int design_menu_item_action_area = 0x7f09010c;
  public static final int design_menu_item_action_area_stub = 0x7f09010d;
  public static final int design_menu_item_text = 0x7f09010e;
  public static final int design_navigation_view = 0x7f09010f;

  public static final int edit_query = 0x7f09011e;
  public static final int end = 0x7f090126;
  public static final int excerpt = 0x7f09012d;
  public static final int expand_activities_button = 0x7f09012f;

  public static final int expanded_menu = 0x7f090130;
  public static final int fill = 0x7f090144;
  public static final int filled = 0x7f090147;
  public static final int fixed = 0x7f09014a;
  public static final int forever = 0x7f09014e;
  /**
   * ga_data_1 to ga_data_8 hold eight consecutive values, so ga_data_n equals 0x7f090155 plus n.
   * For n = 3 that gives 0x7f090158.
   */
  public static final int ga_data_1 = 0x7f090156;
  public static final int ga_data_2 = 0x7f090157;
  public static final int ga_data_3 = 0x7f090158;
  public static final int ga_data_4 = 0x7f090159;
  public static final int ga_data_5 = 0x7f09015a;
  public static final int ga_data_6 = 0x7f09015b;
  public static final int ga_data_7 = 0x7f09015c;
  public static final int ga_data_8 = 0x7f09015d;
  public static final int ghost_view = 0x7f090160;
  public static final int group_divider = 0x7f090162;

  public static final int hardware = 0x7f090166;
  public static final int home = 0x7f090168;
  public static final int icon = 0x7f09016d;
  public static final int icon_group = 0x7f09016f;
  public static final int image = 0x7f090173;
  public static final int info = 0x7f090175;
  public static final int italic = 0x7f09017c;
  public static final int item_post_ad_card_layout = 0x7f090184;
  public static final int item_touch_helper_previous_elevation = 0x7f09018c;

  public static final int ivImg = 0x7f09018f;
  public static final int labeled = 0x7f0901e0;
  public static final int largeLabel = 0x7f0901e2;
  public static final int left = 0x7f0901e4;
  /**
   * The names from line1 to list_item hold five consecutive values, 0x7f0901ed to 0x7f0901f1.
   * line3 follows line1 directly, exactly one value higher.
   */
  public static final int line1 = 0x7f0901ed;
  public static final int line3 = 0x7f0901ee;
  public static final int list = 0x7f0901ef;

  /**
   * listMode comes before list_item because uppercase M sorts before underscore, and its value
   * 0x7f0901f0 is one lower to match.
   */
  public static final int listMode = 0x7f0901f0;
  public static final int list_item = 0x7f0901f1;

  public static final int lottie_layer_name = 0x7f090237;
  public static final int ly_toolbar = 0x7f09023a;
  public static final int masked = 0x7f09023c;
  public static final int message = 0x7f09024b;

  public static final int mini = 0x7f090251;
  public static final int mtrl_child_content_container = 0x7f090254;
  public static final int mtrl_internal_children_alpha_tag = 0x7f090255;

  /**
   * multiply at 0x7f090256 directly follows the two mtrl_ values, 0x7f090254 and 0x7f090255.
   */
  public static final int multiply = 0x7f090256;
  public static final int navigation_header_container = 0x7f090267;
  public static final int none = 0x7f09026a;

  public static final int normal = 0x7f09026b;
  /**
   * notification_main_column and its container are adjacent at 0x7f090270 and 0x7f090271, while
   * notification_background at 0x7f09026e sits two below them.
   */
  public static final int notification_background = 0x7f09026e;
  public static final int notification_main_column = 0x7f090270;
  public static final int notification_main_column_container = 0x7f090271;
  public static final int outline = 0x7f090292;

  public static final int parallax = 0x7f0902a5;
  public static final int parentPanel = 0x7f0902a7;
  public static final int parent_matrix = 0x7f0902a8;

  public static final int pin = 0x7f0902b6;
  /**
   * The 13 post_ names form one consecutive block, 0x7f0902c5 to 0x7f0902d1, even though blank
   * lines split it.
   */
  public static final int post_card_no_pic_view1 = 0x7f0902c5;
  public static final int post_card_no_pic_view2 = 0x7f0902c6;
  public static final int post_detail_ad_layout = 0x7f0902c7;
  public static final int post_detail_navigate_gap_view = 0x7f0902c8;

  public static final int post_detail_navigate_layout = 0x7f0902c9;
  public static final int post_detail_navigate_next_icon = 0x7f0902ca;
  public static final int post_detail_navigate_next_layout = 0x7f0902cb;
  public static final int post_detail_navigate_next_pic_iv = 0x7f0902cc;

  /**
   * The pre_ names follow the next_ names because n sorts before p. Each pre_ value is exactly
   * three above the next_ value with the same suffix, for example next_icon at 0x7f0902ca against
   * pre_icon at 0x7f0902cd.
   */
  public static final int post_detail_navigate_pre_icon = 0x7f0902cd;
  public static final int post_detail_navigate_pre_layout = 0x7f0902ce;
  public static final int post_detail_navigate_pre_pic_iv = 0x7f0902cf;
  public static final int post_detail_refresh_layout = 0x7f0902d0;
  public static final int post_detail_scroll_view = 0x7f0902d1;

  public static final int prise_lbt = 0x7f0902de;
  public static final int progress_circular = 0x7f0902e0;
  public static final int progress_horizontal = 0x7f0902e1;
  public static final int radio = 0x7f0902e7;
  public static final int radioGroup = 0x7f0902e8;
  /**
   * rbt_1 to rbt_5 run 0x7f0902f6 to 0x7f0902fa, so rbt_n equals 0x7f0902f5 plus n. For rbt_5 that
   * gives 0x7f0902fa.
   */
  public static final int rbt_1 = 0x7f0902f6;
  public static final int rbt_2 = 0x7f0902f7;
  public static final int rbt_3 = 0x7f0902f8;
  public static final int rbt_4 = 0x7f0902f9;
  public static final int rbt_5 = 0x7f0902fa;
  /**
   * restart, reverse, right, right_icon and right_side hold five consecutive values, 0x7f090301 to
   * 0x7f090305.
   */
  public static final int restart = 0x7f090301;
  public static final int reverse = 0x7f090302;

  public static final int right = 0x7f090303;
  public static final int right_icon = 0x7f090304;
  public static final int right_side = 0x7f090305;
  public static final int save_image_matrix = 0x7f09034d;
  public static final int save_non_transition_alpha = 0x7f09034f;
  public static final int save_scale_type = 0x7f090350;
  public static final int screen = 0x7f090353;

  /**
   * scrollIndicatorDown, scrollIndicatorUp and scrollView come before scrollable because uppercase
   * letters sort before lowercase. Their values, 0x7f090355 to 0x7f090357, all sit below
   * scrollable's 0x7f090359.
   */
  public static final int scrollIndicatorDown = 0x7f090355;
  public static final int scrollIndicatorUp = 0x7f090356;
  public static final int scrollView = 0x7f090357;
  public static final int scrollable = 0x7f090359;
  /**
   * The ten search_ names run 0x7f09035b to 0x7f090364 in one block, and select_dialog_listview
   * then skips to 0x7f090366.
   */
  public static final int search_badge = 0x7f09035b;
  public static final int search_bar = 0x7f09035c;

  public static final int search_button = 0x7f09035d;
  public static final int search_close_btn = 0x7f09035e;
  public static final int search_edit_frame = 0x7f09035f;
  public static final int search_go_btn = 0x7f090360;

  public static final int search_mag_icon = 0x7f090361;
  public static final int search_plate = 0x7f090362;
  public static final int search_src_text = 0x7f090363;
  public static final int search_voice_btn = 0x7f090364;
  public static final int select_dialog_listview = 0x7f090366;
  public static final int selected = 0x7f090368;

  public static final int shortcut = 0x7f09036c;
  public static final int smallLabel = 0x7f090374;
  public static final int snackbar_action = 0x7f090376;
  public static final int snackbar_text = 0x7f090377;
  public static final int software = 0x7f09037a;
  public static final int spacer = 0x7f09037c;
  public static final int split_action_bar = 0x7f09037d;

  /**
   * src_atop, src_in and src_over are consecutive at 0x7f090380 to 0x7f090382, in the same order
   * as their names.
   */
  public static final int src_atop = 0x7f090380;
  public static final int src_in = 0x7f090381;
  public static final int src_over = 0x7f090382;
  public static final int start = 0x7f090385;
  public static final int stretch = 0x7f090387;

  public static final int submenuarrow = 0x7f090389;
  public static final int submit_area = 0x7f09038a;

  public static final int sw_debug = 0x7f09038b;
  public static final int tabMode = 0x7f090396;
  /**
   * The three tag_ names run 0x7f0903ae to 0x7f0903b0.
   */
  public static final int tag_transition_group = 0x7f0903ae;
  public static final int tag_unhandled_key_event_manager = 0x7f0903af;
  public static final int tag_unhandled_key_listeners = 0x7f0903b0;

  /**
   * text2 sits between text and textSpacerNoButtons because the digit 2 sorts before uppercase S.
   * The four values run 0x7f0903b5 to 0x7f0903b8.
   */
  public static final int text = 0x7f0903b5;
  public static final int text2 = 0x7f0903b6;
  public static final int textSpacerNoButtons = 0x7f0903b7;
  public static final int textSpacerNoTitle = 0x7f0903b8;

  /**
   * text_input_password_toggle comes before textinput_counter because underscore sorts before
   * lowercase i, so its value 0x7f0903bb is lower than 0x7f0903bf.
   */
  public static final int text_input_password_toggle = 0x7f0903bb;
  public static final int textinput_counter = 0x7f0903bf;
  public static final int textinput_error = 0x7f0903c0;
  public static final int textinput_helper_text = 0x7f0903c1;

  public static final int time = 0x7f0903cc;
  public static final int title = 0x7f0903d8;
  /**
   * titleDividerNoCustom sorts before title_template because uppercase comes before underscore.
   * Their values are 0x7f0903d9 and 0x7f0903db.
   */
  public static final int titleDividerNoCustom = 0x7f0903d9;

  public static final int title_template = 0x7f0903db;
  public static final int toolbar = 0x7f0903de;
  public static final int top = 0x7f0903e0;
  public static final int topPanel = 0x7f0903e1;
  /**
   * touch_outside and the five transition_ names take six consecutive values, 0x7f0903e3 to
   * 0x7f0903e8.
   */
  public static final int touch_outside = 0x7f0903e3;
  public static final int transition_current_scene = 0x7f0903e4;
  public static final int transition_layout_save = 0x7f0903e5;
  public static final int transition_position = 0x7f0903e6;
  public static final int transition_scene_layoutid_cache = 0x7f0903e7;
  public static final int transition_transform = 0x7f0903e8;
  public static final int tv_loading = 0x7f090419;

  public static final int uniform = 0x7f090443;

  public static final int unlabeled = 0x7f090448;
  public static final int up = 0x7f09044c;
  public static final int vCircle = 0x7f09044f;
  public static final int vDotsView = 0x7f090450;
  public static final int view_offset_helper = 0x7f09045e;

  public static final int visible = 0x7f090460;
  public static final int web = 0x7f090463;
  /**
   * wrap_content, last in the list at 0x7f09046e, holds the largest value, while action_bar, first
   * at 0x7f09002c, holds the smallest.
   */
  public static final int wrap_content = 0x7f09046e;
}
