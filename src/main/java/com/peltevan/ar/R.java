package com.peltevan.ar;

public final class R {
    public static final class anim {
        public static final int zoomin = 0x7f050000;
        public static final int zoomout = 0x7f050001;
    }
    public static final class attr {
        public static final int circleCrop = 0x7f010002;
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f090000;
        public static final int common_signin_btn_dark_text_default = 0x7f090001;
        public static final int common_signin_btn_dark_text_disabled = 0x7f090002;
        public static final int common_signin_btn_dark_text_focused = 0x7f090003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f090004;
        public static final int common_signin_btn_default_background = 0x7f090005;
        public static final int common_signin_btn_light_text_default = 0x7f090006;
        public static final int common_signin_btn_light_text_disabled = 0x7f090007;
        public static final int common_signin_btn_light_text_focused = 0x7f090008;
        public static final int common_signin_btn_light_text_pressed = 0x7f090009;
        public static final int common_signin_btn_text_dark = 0x7f09000d;
        public static final int common_signin_btn_text_light = 0x7f09000e;
        public static final int red = 0x7f09000a;
        public static final int shallowGrey = 0x7f09000b;
        public static final int white = 0x7f09000c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
    }
    public static final class drawable {
        public static final int back = 0x7f020000;
        public static final int back4 = 0x7f020001;
        public static final int bg_beacon_box = 0x7f020002;
        public static final int bg_beacon_box_arrow = 0x7f020003;
        public static final int btn_cyber_web = 0x7f020004;
        public static final int btn_scan_black = 0x7f020005;
        public static final int btn_scan_red = 0x7f020006;
        public static final int btn_shake_black = 0x7f020007;
        public static final int btn_shake_red = 0x7f020008;
        public static final int btn_start = 0x7f020009;
        public static final int common_full_open_on_phone = 0x7f02000a;
        public static final int common_ic_googleplayservices = 0x7f02000b;
        public static final int ic_core_disclosure_indicator = 0x7f02000c;
        public static final int ic_empty = 0x7f02000d;
        public static final int ic_emptystage_shake = 0x7f02000e;
        public static final int ic_emptystates_guide = 0x7f02000f;
        public static final int ic_emptystates_shopping = 0x7f020010;
        public static final int ic_error = 0x7f020011;
        public static final int ic_launcher = 0x7f020012;
        public static final int ic_loading_image = 0x7f020013;
        public static final int ic_loading_image_big = 0x7f020014;
        public static final int ic_nav_cancel_bg = 0x7f020015;
        public static final int ic_nav_delete = 0x7f020016;
        public static final int ic_nav_download = 0x7f020017;
        public static final int ic_nav_flashbulb_off = 0x7f020018;
        public static final int ic_nav_flashbulb_on = 0x7f020019;
        public static final int ic_nav_history = 0x7f02001a;
        public static final int ic_nav_photograph = 0x7f02001b;
        public static final int ic_nav_shake = 0x7f02001c;
        public static final int ic_notice_bluetooth = 0x7f02001d;
        public static final int ic_question = 0x7f02001e;
        public static final int ic_state_sad = 0x7f02001f;
        public static final int img_arintroduce1 = 0x7f020020;
        public static final int img_arintroduce2 = 0x7f020021;
        public static final int img_intro = 0x7f020022;
        public static final int img_scan_box = 0x7f020023;
        public static final int img_scan_postcard = 0x7f020024;
        public static final int loading = 0x7f020025;
        public static final int main_tab_scan = 0x7f020026;
        public static final int main_tab_shake = 0x7f020027;
        public static final int page_indicator_off = 0x7f020028;
        public static final int page_indicator_on = 0x7f020029;
        public static final int play = 0x7f02002a;
        public static final int select_yes = 0x7f02002b;
        public static final int shake_help_mark = 0x7f02002c;
        public static final int shakeview_bg = 0x7f02002d;
    }
    public static final class id {
        public static final int ShakeTitle = 0x7f0a0006;
        public static final int adjust_height = 0x7f0a0002;
        public static final int adjust_width = 0x7f0a0003;
        public static final int ar_action_tag = 0x7f0a0000;
        public static final int ar_explanation_container = 0x7f0a001c;
        public static final int ar_glview = 0x7f0a0001;
        public static final int ar_gallery_image_pager_fragment_save_image = 0x7f0a0040;
        public static final int ar_gallery_image_pager_fragment_share_image = 0x7f0a0041;
        public static final int ar_gallery_image_pager_fragment_to_gallery = 0x7f0a003f;
        public static final int ar_gl_container = 0x7f0a001f;
        public static final int ar_main_image_container = 0x7f0a0029;
        public static final int ar_more_examples = 0x7f0a001d;
        public static final int ar_overlay_container = 0x7f0a0020;
        public static final int ar_overlay_control_container = 0x7f0a0023;
        public static final int ar_overlay_dispose_ar = 0x7f0a0024;
        public static final int ar_overlay_flash_toggle = 0x7f0a0025;
        public static final int ar_overlay_help = 0x7f0a0026;
        public static final int ar_overlay_hint = 0x7f0a0028;
        public static final int ar_overlay_loading = 0x7f0a0022;
        public static final int ar_overlay_main_image = 0x7f0a002a;
        public static final int ar_overlay_scan_hint = 0x7f0a0027;
        public static final int ar_picture = 0x7f0a0021;
        public static final int close = 0x7f0a003e;
        public static final int cyber_title = 0x7f0a001b;
        public static final int grid = 0x7f0a002b;
        public static final int image = 0x7f0a002f;
        public static final int img_shake = 0x7f0a000b;
        public static final int index = 0x7f0a002c;
        public static final int intro_start = 0x7f0a0030;
        public static final int iv_play = 0x7f0a002e;
        public static final int launchImage = 0x7f0a0005;
        public static final int loading = 0x7f0a0031;
        public static final int none = 0x7f0a0004;
        public static final int pager = 0x7f0a001e;
        public static final int point = 0x7f0a0035;
        public static final int point_layouts = 0x7f0a001a;
        public static final int shake_hint_part2 = 0x7f0a0014;
        public static final int shake_hints_container = 0x7f0a0007;
        public static final int shake_history_empty_container = 0x7f0a0016;
        public static final int shake_history_empty_text = 0x7f0a0018;
        public static final int shake_history_empty_text2 = 0x7f0a0017;
        public static final int shake_no_beacon = 0x7f0a000e;
        public static final int shake_no_img = 0x7f0a000f;
        public static final int shake_page_item_icon = 0x7f0a0036;
        public static final int shake_page_item_subtitle = 0x7f0a0038;
        public static final int shake_page_item_title = 0x7f0a0037;
        public static final int shake_page_list = 0x7f0a0015;
        public static final int shake_searching_hint = 0x7f0a000c;
        public static final int shake_single_beacon_container = 0x7f0a0010;
        public static final int shake_single_beacon_image = 0x7f0a0011;
        public static final int shake_single_beacon_subtitle = 0x7f0a0013;
        public static final int shake_single_beacon_title = 0x7f0a0012;
        public static final int shake_single_result_container = 0x7f0a000d;
        public static final int shake_unsable_bluetooth_switch = 0x7f0a0009;
        public static final int shake_unsable_device = 0x7f0a000a;
        public static final int shake_unusable_alert = 0x7f0a0008;
        public static final int tab_layout_button = 0x7f0a0039;
        public static final int texture_view = 0x7f0a002d;
        public static final int title_center = 0x7f0a0034;
        public static final int title_left = 0x7f0a0032;
        public static final int title_right = 0x7f0a0033;
        public static final int video = 0x7f0a003a;
        public static final int video_loading = 0x7f0a003b;
        public static final int video_progress_bar = 0x7f0a003c;
        public static final int vp_activity = 0x7f0a0019;
        public static final int webview = 0x7f0a003d;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0b0000;
    }
    public static final class layout {
        public static final int activity_launch = 0x7f040000;
        public static final int activity_main_layout = 0x7f040001;
        public static final int activity_shake = 0x7f040002;
        public static final int activity_shake_history_list = 0x7f040003;
        public static final int activity_shake_page_list = 0x7f040004;
        public static final int activity_viewpagerlogo = 0x7f040005;
        public static final int activity_web = 0x7f040006;
        public static final int ar_explanation_activity_layout = 0x7f040007;
        public static final int ar_gallery_activity_layout = 0x7f040008;
        public static final int ar_main_activity_layout = 0x7f040009;
        public static final int bitmap_layout = 0x7f04000a;
        public static final int control_overlay_layout = 0x7f04000b;
        public static final int fr_image_grid = 0x7f04000c;
        public static final int fr_image_pager = 0x7f04000d;
        public static final int fullscreen_layout = 0x7f04000e;
        public static final int innew_layout = 0x7f04000f;
        public static final int item_grid_image = 0x7f040010;
        public static final int item_pager_image = 0x7f040011;
        public static final int main_title = 0x7f040012;
        public static final int picture_layout = 0x7f040013;
        public static final int point_layout = 0x7f040014;
        public static final int shake_page_item = 0x7f040015;
        public static final int tab_layout = 0x7f040016;
        public static final int title = 0x7f040017;
        public static final int video_layout = 0x7f040018;
        public static final int web_activity_layout = 0x7f040019;
    }
    public static final class menu {
        public static final int ar_gallery_image_pager_fragment_menu = 0x7f0c0000;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }
    public static final class string {
        public static final int app_intro_start = 0x7f06001e;
        public static final int app_name = 0x7f06001f;
        public static final int ar_explanation_more_explanations = 0x7f060020;
        public static final int ar_explanation_part_1 = 0x7f060021;
        public static final int ar_explanation_part_2 = 0x7f060022;
        public static final int ar_explanation_part_3 = 0x7f060023;
        public static final int ar_image_menu_gallery = 0x7f060024;
        public static final int ar_image_menu_save = 0x7f060025;
        public static final int ar_image_menu_share = 0x7f060026;
        public static final int ar_image_save_failed = 0x7f060027;
        public static final int ar_image_saved = 0x7f060028;
        public static final int ar_overlay_scan_hint = 0x7f060029;
        public static final int ar_video_loading = 0x7f06002a;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f06003a;
        public static final int auth_google_play_services_client_google_display_name = 0x7f06003b;
        public static final int com_crashlytics_android_build_id = 0x7f06003c;
        public static final int common_android_wear_notification_needs_update_text = 0x7f060000;
        public static final int common_android_wear_update_text = 0x7f060001;
        public static final int common_android_wear_update_title = 0x7f060002;
        public static final int common_google_play_services_api_unavailable_text = 0x7f060003;
        public static final int common_google_play_services_enable_button = 0x7f060004;
        public static final int common_google_play_services_enable_text = 0x7f060005;
        public static final int common_google_play_services_enable_title = 0x7f060006;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060007;
        public static final int common_google_play_services_install_button = 0x7f060008;
        public static final int common_google_play_services_install_text_phone = 0x7f060009;
        public static final int common_google_play_services_install_text_tablet = 0x7f06000a;
        public static final int common_google_play_services_install_title = 0x7f06000b;
        public static final int common_google_play_services_invalid_account_text = 0x7f06000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f06000d;
        public static final int common_google_play_services_needs_enabling_title = 0x7f06000e;
        public static final int common_google_play_services_network_error_text = 0x7f06000f;
        public static final int common_google_play_services_network_error_title = 0x7f060010;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f060011;
        public static final int common_google_play_services_notification_ticker = 0x7f060012;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f060013;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f060014;
        public static final int common_google_play_services_unknown_issue = 0x7f060015;
        public static final int common_google_play_services_unsupported_text = 0x7f060016;
        public static final int common_google_play_services_unsupported_title = 0x7f060017;
        public static final int common_google_play_services_update_button = 0x7f060018;
        public static final int common_google_play_services_update_text = 0x7f060019;
        public static final int common_google_play_services_update_title = 0x7f06001a;
        public static final int common_google_play_services_updating_text = 0x7f06001b;
        public static final int common_google_play_services_updating_title = 0x7f06001c;
        public static final int common_open_on_phone = 0x7f06001d;
        public static final int shake_bluetooth_alert = 0x7f06002b;
        public static final int shake_history_delete_dialog_message = 0x7f06002c;
        public static final int shake_history_delete_dialog_title = 0x7f06002d;
        public static final int shake_history_empty_msg = 0x7f06002e;
        public static final int shake_history_empty_start_shake_msg = 0x7f06002f;
        public static final int shake_history_title = 0x7f060030;
        public static final int shake_not_supported = 0x7f060031;
        public static final int shake_nothing_found = 0x7f060032;
        public static final int shake_searching = 0x7f060033;
        public static final int shake_start_shake_hint = 0x7f060034;
        public static final int shake_start_shake_hint_part1 = 0x7f060035;
        public static final int shake_start_shake_hint_part2 = 0x7f060036;
        public static final int shake_title = 0x7f060037;
        public static final int tab_scan = 0x7f060038;
        public static final int tab_shake = 0x7f060039;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int ArExplanationTheme = 0x7f070002;
        public static final int ArGalleryTheme = 0x7f070003;
        public static final int CyberActionBar = 0x7f070004;
        public static final int MyDialogStyle = 0x7f070005;
        public static final int NoAppBarTheme = 0x7f070006;
        public static final int ProgressBarStyle = 0x7f070007;
        public static final int Translucent = 0x7f070008;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
