package com.samsung.swift;

/** Automatically-generated resource IDs. */
public final class R
{
	public static final class xml
	{
		public static final int contentlock = 2130968576;
		public static final int contentlock_with_telephony = 2130968577;
		public static final int contentlock_with_telephony_and_messaging = 2130968578;
		public static final int contentlock_without_telephony = 2130968579;
		public static final int preferences = 2130968580;
		public static final int preferences_kiesair = 2130968581;
	}

	public static final class style
	{
		public static final int CustomDialog = 2131296256;
		public static final int MyDefaultTextAppearance = 2131296257;
	}

	public static final class string
	{
		public static final int IDS_KA_BODY_BROWSE_YOUR_PHONE_FROM_ANOTHER_DEVICE = 2131099816;
		public static final int IDS_KA_BODY_CONNECT_ANOTHER_DEVICE_TO_THE_SAME_NETWORK_AS_YOURS = 2131099817;
		public static final int IDS_KA_BODY_ENABLE_VISIBILITY = 2131099818;
		public static final int IDS_KA_BODY_HOW_TO_CONNECT_WITH_DEVICES_FOR_USING_KIES_NOTI_MSG = 2131099819;
		public static final int IDS_KA_BODY_KIES_AIR_CONNECTS_YOUR_DEVICE_WIRELESSLY_TO_ANY_OTHER_HELP_MSG = 2131099820;
		public static final int IDS_KA_BODY_KIES_AIR_WORKS_WITH_A_WI_FI_ACCESS_POINT_OR_WITH_MOBILE_AP_ON_YOUR_DEVICE_HELP_MSG = 2131099821;
		public static final int IDS_KA_BODY_YOU_CAN_CONNECT_TO_ANOTHER_DEVICE_BY_SHAKING_YOUR_MOBILE_TWICE_OR_TAPPING_SCAN_IN_THE_MENU_HELP_MSG = 2131099684;
		public static final int IDS_KA_BODY_YOU_CAN_SHOW_UP_YOUR_DEVICE_ON_ANY_PC_OR_PHONE_IN_YOUR_NETWORK = 2131099822;
		public static final int IDS_KA_HEADER_RESTART_MOBILE_AP = 2131099685;
		public static final int IDS_KA_HEADER_RESTART_WIFI_HOTSPOT = 2131099687;
		public static final int IDS_KA_HEADER_RESTART_WI_FI = 2131099686;
		public static final int IDS_KA_HEADER_SECURITY = 2131099823;
		public static final int IDS_KA_HEADER_STARTING_KIES_AIR_ON_YOUR_PHONE = 2131099824;
		public static final int IDS_KA_HEADER_USING_KIES_AIR = 2131099825;
		public static final int IDS_KA_HEADER_WHAT_IS_KIES_AIR_Q = 2131099826;
		public static final int about = 2131099832;
		public static final int about_easy_connection = 2131099664;
		public static final int about_easy_connection_description = 2131099665;
		public static final int about_easyconnect = 2131099833;
		public static final int access_request = 2131099666;
		public static final int access_request_body = 2131099667;
		public static final int access_request_default = 2131099662;
		public static final int all = 2131099668;
		public static final int allow = 2131099669;
		public static final int allow_access_from = 2131099670;
		public static final int appName = 2131099722;
		public static final int applet_cant_start_when_unmounted = 2131099721;
		public static final int authorised_device = 2131099834;
		public static final int bookmarks = 2131099671;
		public static final int calendar = 2131099672;
		public static final int call = 2131099673;
		public static final int cancel_button = 2131099674;
		public static final int challange_layoutId = 2131099829;
		public static final int chinese_sale_codes = 2131099660;
		public static final int clear_cache = 2131099723;
		public static final int concurrent_calls_not_supported = 2131099724;
		public static final int configure_timeout = 2131099675;
		public static final int connection_denied_info_popup = 2131099835;
		public static final int connection_settings = 2131099725;
		public static final int connection_stub1 = 2131099726;
		public static final int connection_stub2 = 2131099727;
		public static final int contact_could_not_be_deleted = 2131099728;
		public static final int contacts = 2131099676;
		public static final int contentlock = 2131099677;
		public static final int copyright = 2131099836;
		public static final int current_connection_will_be_denied = 2131099729;
		public static final int day_ago = 2131099730;
		public static final int days_ago = 2131099731;
		public static final int deny = 2131099678;
		public static final int developerMode = 2131099732;
		public static final int developerModeMessage = 2131099733;
		public static final int device_name = 2131099734;
		public static final int discovery_default = 2131099663;
		public static final int do_not_ask_again = 2131099679;
		public static final int dont_show_again = 2131099837;
		public static final int downloadError = 2131099735;
		public static final int downloading = 2131099736;
		public static final int enable_network = 2131099680;
		public static final int enable_network_to_use = 2131099737;
		public static final int file_explorer = 2131099681;
		public static final int free_memory = 2131099738;
		public static final int galaxy_european_model = 2131099648;
		public static final int galaxy_korean_lgt_model = 2131099649;
		public static final int galaxy_korean_model = 2131099652;
		public static final int galaxy_korean_model_m110 = 2131099650;
		public static final int galaxy_korean_model_m115 = 2131099651;
		public static final int galaxy_player_model_YP_G1 = 2131099655;
		public static final int galaxy_player_model_YP_G70 = 2131099656;
		public static final int galaxy_player_model_YP_GB1 = 2131099653;
		public static final int galaxy_player_model_YP_GS1 = 2131099654;
		public static final int go_to_server_configuration = 2131099739;
		public static final int hardwareDataKeyOff = 2131099682;
		public static final int help = 2131099683;
		public static final int help_in_start_msg1 = 2131099838;
		public static final int help_in_start_msg2 = 2131099839;
		public static final int help_in_start_msg3 = 2131099840;
		public static final int help_in_start_msg4 = 2131099841;
		public static final int help_in_stop = 2131099842;
		public static final int help_in_stop2 = 2131099843;
		public static final int help_in_waiting_mobile_ap = 2131099844;
		public static final int help_in_waiting_wifi = 2131099845;
		public static final int hour_ago = 2131099740;
		public static final int hours_ago = 2131099741;
		public static final int inactivity_timeout = 2131099846;
		public static final int initializing = 2131099742;
		public static final int install_samsung_server = 2131099743;
		public static final int installerTitle = 2131099847;
		public static final int ip_address = 2131099744;
		public static final int last_activity = 2131099745;
		public static final int loopback = 2131099746;
		public static final int manufacturer = 2131099657;
		public static final int manyMinutes = 2131099747;
		public static final int messages = 2131099688;
		public static final int minute_ago = 2131099748;
		public static final int minutes_ago = 2131099749;
		public static final int mobileap = 2131099689;
		public static final int mobileap2 = 2131099690;
		public static final int month_ago = 2131099750;
		public static final int months_ago = 2131099751;
		public static final int music = 2131099691;
		public static final int must_choose_a_network = 2131099848;
		public static final int network = 2131099849;
		public static final int no = 2131099752;
		public static final int no_button = 2131099692;
		public static final int no_contact_found_with_id = 2131099753;
		public static final int no_devices = 2131099754;
		public static final int no_network_connectivity = 2131099755;
		public static final int nonSamsungHandset = 2131099850;
		public static final int notification_ongoing_contextText = 2131099851;
		public static final int notification_ongoing_tickertext = 2131099852;
		public static final int off = 2131099756;
		public static final int ok = 2131099853;
		public static final int ok_button = 2131099693;
		public static final int oneHour = 2131099757;
		public static final int photo = 2131099694;
		public static final int please_hold_the_handset_horizontally = 2131099758;
		public static final int please_hold_the_handset_vertically = 2131099759;
		public static final int please_install_and_start_the_samsung_server = 2131099760;
		public static final int press_back_return_webstudio = 2131099854;
		public static final int prefs_resourceId = 2131099830;
		public static final int processes_tidied_up = 2131099761;
		public static final int refresh = 2131099762;
		public static final int reset = 2131099695;
		public static final int reset_settings = 2131099696;
		public static final int reset_settingsId = 2131099831;
		public static final int reset_settings_description = 2131099697;
		public static final int reset_settings_toast = 2131099698;
		public static final int restartServer = 2131099765;
		public static final int restart_button = 2131099763;
		public static final int restart_network_button = 2131099764;
		public static final int restart_network_text = 2131099699;
		public static final int ringtone = 2131099700;
		public static final int running = 2131099766;
		public static final int scan = 2131099767;
		public static final int scan_kies_air_server = 2131099701;
		public static final int scanning = 2131099702;
		public static final int second_ago = 2131099768;
		public static final int seconds_ago = 2131099769;
		public static final int securityManagerChallange_commit = 2131099703;
		public static final int securityManagerChallange_device = 2131099704;
		public static final int securityManagerChallange_header = 2131099772;
		public static final int securityManagerChallange_localApplication = 2131099774;
		public static final int securityManagerChallange_notification = 2131099855;
		public static final int securityManagerChallange_notification_detailText = 2131099775;
		public static final int securityManagerChallange_notification_tickertext = 2131099776;
		public static final int securityManagerChallange_remember = 2131099707;
		public static final int securityManagerChallange_title = 2131099784;
		public static final int security_manager_challange_deny = 2131099770;
		public static final int security_manager_challange_deny_desc = 2131099771;
		public static final int security_manager_challange_instructions = 2131099773;
		public static final int security_manager_challange_private = 2131099705;
		public static final int security_manager_challange_private_desc = 2131099777;
		public static final int security_manager_challange_public = 2131099706;
		public static final int security_manager_challange_public_desc = 2131099778;
		public static final int security_manager_challange_security_high = 2131099779;
		public static final int security_manager_challange_security_low = 2131099780;
		public static final int security_manager_challange_security_medium = 2131099781;
		public static final int security_manager_challange_security_rating = 2131099782;
		public static final int security_manager_challange_title = 2131099783;
		public static final int security_manager_change_remove = 2131099785;
		public static final int security_manager_change_status = 2131099786;
		public static final int security_manager_check_box_prompt = 2131099708;
		public static final int security_manager_check_box_title = 2131099709;
		public static final int security_manager_edit_box = 2131099787;
		public static final int security_manager_inline_button_pompt_2 = 2131099788;
		public static final int security_manager_inline_button_prompt_allowed_connection = 2131099789;
		public static final int security_manager_inline_button_prompt_allowed_network = 2131099790;
		public static final int security_manager_inline_button_prompt_ask = 2131099791;
		public static final int security_manager_inline_button_prompt_blocked_connection = 2131099792;
		public static final int security_manager_inline_button_prompt_blocked_network = 2131099793;
		public static final int security_manager_inline_button_prompt_expired = 2131099794;
		public static final int security_manager_network_title = 2131099795;
		public static final int security_manager_subheading_2 = 2131099796;
		public static final int security_manager_subheading_3 = 2131099797;
		public static final int security_manager_title = 2131099710;
		public static final int serverShutdownTimeoutDefault = 2131099658;
		public static final int serverShutdownTimeoutDefaultIndex = 2131099659;
		public static final int server_app_description = 2131099856;
		public static final int server_shut_down = 2131099857;
		public static final int settings = 2131099711;
		public static final int skip_button = 2131099798;
		public static final int start = 2131099712;
		public static final int starting = 2131099799;
		public static final int status = 2131099713;
		public static final int stop = 2131099714;
		public static final int stop_access = 2131099715;
		public static final int stop_device_text = 2131099858;
		public static final int stop_network = 2131099716;
		public static final int stopped = 2131099800;
		public static final int switch_off_network = 2131099801;
		public static final int the_socket_listener_thread_has_ended = 2131099802;
		public static final int timeout = 2131099717;
		public static final int trustNetwork = 2131099803;
		public static final int unknown = 2131099804;
		public static final int unmounted_media_shutdown = 2131099859;
		public static final int unnamedConnection = 2131099805;
		public static final int unnamedNetwork = 2131099806;
		public static final int version = 2131099860;
		public static final int versionId = 2131099661;
		public static final int video = 2131099718;
		public static final int view_in_browser = 2131099807;
		public static final int view_licence = 2131099827;
		public static final int view_licence_text = 2131099828;
		public static final int waiting_for_network = 2131099808;
		public static final int waiting_for_server = 2131099809;
		public static final int web_root = 2131099810;
		public static final int week_ago = 2131099811;
		public static final int weeks_ago = 2131099812;
		public static final int wifi = 2131099719;
		public static final int year_ago = 2131099813;
		public static final int years_ago = 2131099814;
		public static final int yes = 2131099815;
		public static final int yes_button = 2131099720;

	}

	public static final class raw
	{
		public static final int default_mobile_video_thumb = 2131034112;
		public static final int default_photo_thumb = 2131034113;
		public static final int default_video_thumb = 2131034114;
		public static final int swiftzip = 2131034115;
	}

	public static final class menu
	{
		public static final int menu_settings = 2131361792;
	}

	public static final class layout
	{
		public static final int accept_connection = 2130903040;
		public static final int accept_connection_kiesair = 2130903041;
		public static final int access_request = 2130903042;
		public static final int access_request_theme_holo_light = 2130903043;
		public static final int connection_details_rename_dialog = 2130903044;
		public static final int content_lock_pref = 2130903045;
		public static final int custom_list_item_single_choice = 2130903046;
		public static final int custom_title = 2130903047;
		public static final int dialog_list_item = 2130903048;
		public static final int dialog_scan_server = 2130903049;
		public static final int dialog_shake = 2130903050;
		public static final int help = 2130903051;
		public static final int install = 2130903052;
		public static final int install_kiesair = 2130903053;
		public static final int javascript_prompt_dialog = 2130903054;
		public static final int list_item = 2130903055;
		public static final int main = 2130903056;
		public static final int not_started = 2130903057;
		public static final int open_source_licenses = 2130903058;
		public static final int popup_reset_network = 2130903059;
		public static final int view_url = 2130903060;
	}

	public static final class id
	{
		public static final int IPAddressText = 2131427396;
		public static final int ScanKiesAirTitle = 2131427358;
		public static final int accept_connection = 2131427328;
		public static final int accept_connection_kiesair = 2131427344;
		public static final int allow_access_from = 2131427345;
		public static final int allowbutton = 2131427348;
		public static final int animation_motion = 2131427370;
		public static final int arrowicon = 2131427418;
		public static final int authorisedDeviceArea = 2131427416;
		public static final int authorisedDeviceDividerBottom = 2131427422;
		public static final int authorisedDeviceDividerTop = 2131427421;
		public static final int authorisedDeviceHeadingLine = 2131427415;
		public static final int authorisedDeviceText = 2131427417;
		public static final int cancel_button = 2131427357;
		public static final int checkboxRemember = 2131427342;
		public static final int configureButton = 2131427423;
		public static final int confirmbutton = 2131427343;
		public static final int conn_name = 2131427330;
		public static final int connectNetwork = 2131427411;
		public static final int connectToNetworkText = 2131427405;
		public static final int connectionDetailsRename_layout = 2131427353;
		public static final int copyright = 2131427404;
		public static final int current_connection_will_be_denied = 2131427347;
		public static final int denybutton = 2131427349;
		public static final int desc_ask = 2131427337;
		public static final int desc_deny = 2131427340;
		public static final int desc_onlyme = 2131427334;
		public static final int device_name = 2131427346;
		public static final int dialogBody = 2131427350;
		public static final int do_not_ask = 2131427372;
		public static final int do_not_ask_again = 2131427373;
		public static final int editTextPcId = 2131427355;
		public static final int enter_url_in_browser = 2131427413;
		public static final int helpHeading1 = 2131427374;
		public static final int helpHeading2 = 2131427376;
		public static final int helpHeading3 = 2131427377;
		public static final int helpHeading4 = 2131427379;
		public static final int helpHeading5 = 2131427381;
		public static final int helpHeading7 = 2131427382;
		public static final int helpText1 = 2131427375;
		public static final int helpText3 = 2131427378;
		public static final int helpText4 = 2131427380;
		public static final int helpText7 = 2131427383;
		public static final int helpTextInStop = 2131427403;
		public static final int help_body_easy_connection = 2131427385;
		public static final int help_heading_easy_connection = 2131427384;
		public static final int installButton = 2131427386;
		public static final int installHelpText = 2131427390;
		public static final int installProgressBar = 2131427387;
		public static final int installStatus = 2131427388;
		public static final int internetAddress = 2131427397;
		public static final int item1 = 2131427360;
		public static final int kiesairAnimatedIcon = 2131427410;
		public static final int kiesairlogo = 2131427389;
		public static final int kiesairlogoRunning = 2131427409;
		public static final int layoutAuthorisedDeviceInfo = 2131427414;
		public static final int layoutHelpTextRunning = 2131427408;
		public static final int layoutHelpTextStopped = 2131427392;
		public static final int layoutKiesairRunning = 2131427407;
		public static final int layoutKiesairStopped = 2131427402;
		public static final int layoutSoftkeyInstall = 2131427391;
		public static final int layout_do_not_ask = 2131427371;
		public static final int lighttpdButton = 2131427398;
		public static final int lighttpdText = 2131427395;
		public static final int list = 2131427365;
		public static final int message = 2131427426;
		public static final int networkText = 2131427412;
		public static final int network_name = 2131427329;
		public static final int networksafe_icon = 2131427332;
		public static final int noButton = 2131427428;
		public static final int no_devices_found = 2131427368;
		public static final int no_item = 2131427367;
		public static final int offsetWithConnectedDevice = 2131427419;
		public static final int offsetWithoutConnectedDevice = 2131427420;
		public static final int ok_button = 2131427356;
		public static final int popup_reset_network = 2131427425;
		public static final int prompt_input_field = 2131427394;
		public static final int prompt_message_text = 2131427393;
		public static final int radiobutton1 = 2131427335;
		public static final int radiobutton2 = 2131427338;
		public static final int radiobutton3 = 2131427341;
		public static final int reset = 2131427430;
		public static final int restartNetworkButton = 2131427400;
		public static final int restartNetworkText = 2131427399;
		public static final int scan_no_result = 2131427366;
		public static final int scan_notification = 2131427362;
		public static final int scan_result = 2131427361;
		public static final int scanning = 2131427363;
		public static final int screen_layout = 2131427401;
		public static final int scroll = 2131427351;
		public static final int security_rating = 2131427331;
		public static final int softkey_area = 2131427406;
		public static final int spinner = 2131427364;
		public static final int tableRememberForToday = 2131427352;
		public static final int textMsg = 2131427354;
		public static final int title = 2131427369;
		public static final int title_ask = 2131427336;
		public static final int title_deny = 2131427339;
		public static final int title_onlyme = 2131427333;
		public static final int title_refresh_menu = 2131427359;
		public static final int webView = 2131427429;
		public static final int webkit = 2131427424;
		public static final int yesButton = 2131427427;
	}

	public static final class drawable
	{
		public static final int activity_title_bar = 2130837504;
		public static final int browser_icon = 2130837505;
		public static final int ic_keisair_laptop = 2130837506;
		public static final int ic_kiesair_cellphone = 2130837507;
		public static final int ic_kiesair_laptop = 2130837508;
		public static final int ic_menu_preferences = 2130837509;
		public static final int ic_menu_refresh = 2130837510;
		public static final int ic_network_browser = 2130837511;
		public static final int icon = 2130837512;
		public static final int kies_line_blackbar = 2130837513;
		public static final int kiesair_ani_01 = 2130837514;
		public static final int kiesair_ani_02 = 2130837515;
		public static final int kiesair_ani_03 = 2130837516;
		public static final int kiesair_animation = 2130837517;
		public static final int kiesair_ball_ani_01 = 2130837518;
		public static final int kiesair_ball_ani_02 = 2130837519;
		public static final int kiesair_ball_ani_03 = 2130837520;
		public static final int kiesair_bg = 2130837521;
		public static final int kiesair_bg_b = 2130837522;
		public static final int kiesair_bg_device = 2130837523;
		public static final int kiesair_bg_device_h = 2130837524;
		public static final int kiesair_bg_h = 2130837525;
		public static final int kiesair_list_title = 2130837526;
		public static final int kiesair_logo = 2130837527;
		public static final int kiesair_motion = 2130837528;
		public static final int kiesair_progressbar = 2130837529;
		public static final int kiesair_shake_ani_01 = 2130837530;
		public static final int kiesair_shake_ani_02 = 2130837531;
		public static final int kiesair_shake_ani_03 = 2130837532;
		public static final int kiesair_shake_ani_04 = 2130837533;
		public static final int kiesair_shake_ani_05 = 2130837534;
		public static final int level_list = 2130837535;
		public static final int list_divider_holo_light = 2130837536;
		public static final int list_pressed_holo_light = 2130837537;
		public static final int list_section_divider_holo_light = 2130837538;
		public static final int list_select_holo_light = 2130837539;
		public static final int network_insecure = 2130837540;
		public static final int network_partialsecure = 2130837541;
		public static final int network_reset = 2130837542;
		public static final int network_secure = 2130837543;
		public static final int noitems_device_based = 2130837544;
		public static final int phone_icon = 2130837545;
		public static final int progress_slider_bar = 2130837546;
		public static final int progress_slider_bar_bg = 2130837547;
		public static final int right_arrow = 2130837548;
		public static final int samsung_server_icon = 2130837549;
		public static final int spinner_black_16 = 2130837550;
		public static final int spinner_black_20 = 2130837551;
		public static final int spinner_white_16 = 2130837552;
		public static final int title_bar_portrait = 2130837553;
		public static final int title_menu_pressed = 2130837554;
		public static final int tray_icon = 2130837555;
		public static final int tray_icon_challange = 2130837556;
		public static final int tw_topmenu_pressed_bg = 2130837557;
		public static final int ws_access = 2130837558;
		public static final int ws_int_request_access = 2130837559;
		public static final int ws_request = 2130837560;
		public static final int ws_running = 2130837561;
	}

	public static final class bool
	{
		public static final int use_developer_mode = 2131230720;
	}

	public static final class attr
	{
	}

	public static final class array
	{
		public static final int security_settings_connection = 2131165184;
		public static final int security_settings_values_connection = 2131165185;
		public static final int security_settings_network = 2131165186;
		public static final int security_settings_values_network = 2131165187;
		public static final int timeout_shut_down = 2131165188;
		public static final int timeout_shut_down_value = 2131165189;
	}
}
