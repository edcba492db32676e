package sw.programme.intelliworker;

public final class R {
    private R() {}
    public static final class array {
        private array() {}

        public static final int settings_default_values_keyboard_language = 2130903040;

        public static final int settings_empty_values = 2130903041;

        public static final int settings_entries_keyboard_language = 2130903042;

        public static final int settings_entry_values_keyboard_language = 2130903043;
    }
    public static final class color {
        private color() {}

        public static final int black = 2131099681;

        public static final int purple_200 = 2131100274;

        public static final int purple_500 = 2131100275;

        public static final int purple_700 = 2131100276;

        public static final int teal_200 = 2131100289;

        public static final int teal_700 = 2131100290;

        public static final int white = 2131100295;
    }
    public static final class drawable {
        private drawable() {}

        public static final int activity = 2131230840;

        public static final int baseline_account_circle_20 = 2131230843;

        public static final int baseline_home_20 = 2131230844;

        public static final int baseline_settings_20 = 2131230845;

        public static final int candidate_key_selected_bg = 2131230854;

        public static final int candidate_keys_popup_bg = 2131230855;

        public static final int device = 2131230861;

        public static final int device_connected = 2131230862;

        public static final int device_not_connected = 2131230863;

        public static final int ic_baseline_arrow_forward_ios_24 = 2131230865;

        public static final int ic_baseline_check_24 = 2131230866;

        public static final int ic_dialog_connected = 2131230875;

        public static final int ic_dialog_connecting = 2131230876;

        public static final int ic_dialog_disconnected = 2131230877;

        public static final int ic_kb_alphabet_switch = 2131230878;

        public static final int ic_kb_delete = 2131230879;

        public static final int ic_kb_digi_symbl_switch = 2131230880;

        public static final int ic_kb_enter = 2131230881;

        public static final int ic_kb_lang_switch = 2131230882;

        public static final int ic_kb_no_0 = 2131230883;

        public static final int ic_kb_no_1 = 2131230884;

        public static final int ic_kb_no_2 = 2131230885;

        public static final int ic_kb_no_3 = 2131230886;

        public static final int ic_kb_no_4 = 2131230887;

        public static final int ic_kb_no_5 = 2131230888;

        public static final int ic_kb_no_6 = 2131230889;

        public static final int ic_kb_no_7 = 2131230890;

        public static final int ic_kb_no_8 = 2131230891;

        public static final int ic_kb_no_9 = 2131230892;

        public static final int ic_kb_shift = 2131230893;

        public static final int ic_kb_shift_capitalized = 2131230894;

        public static final int ic_kb_shift_pressed = 2131230895;

        public static final int ic_kb_space = 2131230896;

        public static final int ic_kb_space_czech = 2131230897;

        public static final int ic_kb_space_english = 2131230898;

        public static final int ic_kb_space_french = 2131230899;

        public static final int ic_kb_space_german = 2131230900;

        public static final int ic_kb_space_italian = 2131230901;

        public static final int ic_kb_space_portuguese = 2131230902;

        public static final int ic_kb_space_russian = 2131230903;

        public static final int ic_kb_space_spanish = 2131230904;

        public static final int ic_kb_special_symbl_switch = 2131230905;

        public static final int ic_launcher = 2131230907;

        public static final int ic_launcher_background = 2131230908;

        public static final int ic_launcher_foreground = 2131230909;

        public static final int ic_main_menu_connect = 2131230913;

        public static final int ic_main_menu_connected = 2131230914;

        public static final int ic_main_menu_disconnect = 2131230915;

        public static final int ic_main_menu_firmware_update = 2131230916;

        public static final int ic_main_menu_scanner_information = 2131230917;

        public static final int ic_main_menu_scanner_status = 2131230918;

        public static final int ic_main_menu_scanner_test = 2131230919;

        public static final int ic_main_menu_settings = 2131230920;

        public static final int ic_menu = 2131230921;

        public static final int ic_notification_connected = 2131230925;

        public static final int ic_notification_connecting = 2131230926;

        public static final int ic_notification_disconnected = 2131230927;

        public static final int indicator = 2131230929;

        public static final int input_divider_space = 2131230930;

        public static final int intelliworker = 2131230931;

        public static final int key_alphabet_switch_bg_custom = 2131230932;

        public static final int key_alphabet_switch_bg_normal = 2131230933;

        public static final int key_alphabet_switch_bg_pressed = 2131230934;

        public static final int key_bg_custom = 2131230935;

        public static final int key_bg_custom_0 = 2131230936;

        public static final int key_bg_custom_1 = 2131230937;

        public static final int key_bg_custom_2 = 2131230938;

        public static final int key_bg_custom_3 = 2131230939;

        public static final int key_bg_custom_4 = 2131230940;

        public static final int key_bg_custom_5 = 2131230941;

        public static final int key_bg_custom_6 = 2131230942;

        public static final int key_bg_custom_7 = 2131230943;

        public static final int key_bg_custom_8 = 2131230944;

        public static final int key_bg_custom_9 = 2131230945;

        public static final int key_bg_normal = 2131230946;

        public static final int key_bg_normal_0 = 2131230947;

        public static final int key_bg_normal_1 = 2131230948;

        public static final int key_bg_normal_2 = 2131230949;

        public static final int key_bg_normal_3 = 2131230950;

        public static final int key_bg_normal_4 = 2131230951;

        public static final int key_bg_normal_5 = 2131230952;

        public static final int key_bg_normal_6 = 2131230953;

        public static final int key_bg_normal_7 = 2131230954;

        public static final int key_bg_normal_8 = 2131230955;

        public static final int key_bg_normal_9 = 2131230956;

        public static final int key_bg_pressed = 2131230957;

        public static final int key_delete_bg_custom = 2131230958;

        public static final int key_delete_bg_normal = 2131230959;

        public static final int key_delete_bg_pressed = 2131230960;

        public static final int key_digi_symbl_switch_bg_custom = 2131230961;

        public static final int key_digi_symbl_switch_bg_normal = 2131230962;

        public static final int key_digi_symbl_switch_bg_pressed = 2131230963;

        public static final int key_enter_bg_custom = 2131230964;

        public static final int key_enter_bg_normal = 2131230965;

        public static final int key_enter_bg_pressed = 2131230966;

        public static final int key_lang_switch_bg_custom = 2131230967;

        public static final int key_lang_switch_bg_normal = 2131230968;

        public static final int key_lang_switch_bg_pressed = 2131230969;

        public static final int key_shift_bg_capitalized = 2131230970;

        public static final int key_shift_bg_custom = 2131230971;

        public static final int key_shift_bg_normal = 2131230972;

        public static final int key_shift_bg_pressed = 2131230973;

        public static final int key_shift_bg_shifted = 2131230974;

        public static final int key_space_bg_custom = 2131230975;

        public static final int key_space_bg_normal = 2131230976;

        public static final int key_space_bg_pressed = 2131230977;

        public static final int key_space_czech_bg_custom = 2131230978;

        public static final int key_space_czech_bg_normal = 2131230979;

        public static final int key_space_czech_bg_pressed = 2131230980;

        public static final int key_space_english_bg_custom = 2131230981;

        public static final int key_space_english_bg_normal = 2131230982;

        public static final int key_space_english_bg_pressed = 2131230983;

        public static final int key_space_french_bg_custom = 2131230984;

        public static final int key_space_french_bg_normal = 2131230985;

        public static final int key_space_french_bg_pressed = 2131230986;

        public static final int key_space_german_bg_custom = 2131230987;

        public static final int key_space_german_bg_normal = 2131230988;

        public static final int key_space_german_bg_pressed = 2131230989;

        public static final int key_space_italian_bg_custom = 2131230990;

        public static final int key_space_italian_bg_normal = 2131230991;

        public static final int key_space_italian_bg_pressed = 2131230992;

        public static final int key_space_portuguese_bg_custom = 2131230993;

        public static final int key_space_portuguese_bg_normal = 2131230994;

        public static final int key_space_portuguese_bg_pressed = 2131230995;

        public static final int key_space_russian_bg_custom = 2131230996;

        public static final int key_space_russian_bg_normal = 2131230997;

        public static final int key_space_russian_bg_pressed = 2131230998;

        public static final int key_space_spanish_bg_custom = 2131230999;

        public static final int key_space_spanish_bg_normal = 2131231000;

        public static final int key_space_spanish_bg_pressed = 2131231001;

        public static final int key_special_symbl_bg_custom = 2131231002;

        public static final int key_special_symbl_bg_normal = 2131231003;

        public static final int key_special_symbl_bg_pressed = 2131231004;

        public static final int keyboard_bg = 2131231005;

        public static final int nfc = 2131231065;

        public static final int notification = 2131231066;

        public static final int popup_overlay = 2131231080;

        public static final int proximity = 2131231081;

        public static final int qrcode = 2131231082;

        public static final int scantopair_refresh = 2131231083;

        public static final int signal10_0 = 2131231085;

        public static final int signal10_1 = 2131231086;

        public static final int signal10_10 = 2131231087;

        public static final int signal10_2 = 2131231088;

        public static final int signal10_3 = 2131231089;

        public static final int signal10_4 = 2131231090;

        public static final int signal10_5 = 2131231091;

        public static final int signal10_6 = 2131231092;

        public static final int signal10_7 = 2131231093;

        public static final int signal10_8 = 2131231094;

        public static final int signal10_9 = 2131231095;

        public static final int sound = 2131231096;

        public static final int splashicon1 = 2131231097;

        public static final int splashicon2 = 2131231098;

        public static final int splashimage = 2131231099;

        public static final int tap_to_pair = 2131231100;

        public static final int timer = 2131231102;
    }
    public static final class id {
        private id() {}

        public static final int candidateKeysContainer = 2131296359;

        public static final int container = 2131296384;

        public static final int itemText = 2131296489;

        public static final int keyboardContainer = 2131296493;

        public static final int previewText = 2131296605;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_main = 2131492892;

        public static final int candidate_keys = 2131492893;

        public static final int key_preview = 2131492912;

        public static final int keyboard = 2131492913;

        public static final int main_menu_item = 2131492919;

        public static final int view = 2131492976;
    }
    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2131623936;

        public static final int ic_launcher_foreground = 2131623937;

        public static final int ic_launcher_round = 2131623938;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 2131755036;

        public static final int copyright = 2131755062;

        public static final int device = 2131755096;

        public static final int display_name_english_keyboard_ime = 2131755098;

        public static final int firmware_update_fail = 2131755106;

        public static final int home = 2131755108;

        public static final int loading = 2131755113;

        public static final int main_menu_connect = 2131755126;

        public static final int main_menu_disconnect = 2131755127;

        public static final int main_menu_firmware_update = 2131755128;

        public static final int main_menu_scan_test = 2131755129;

        public static final int main_menu_scanner_status = 2131755130;

        public static final int main_menu_scanner_test = 2131755131;

        public static final int main_menu_settings = 2131755132;

        public static final int menu_item_title_about = 2131755155;

        public static final int output_inputmethod = 2131755222;

        public static final int output_intent = 2131755223;

        public static final int output_key_event = 2131755224;

        public static final int output_software_keyboard = 2131755225;

        public static final int pair_to_device = 2131755226;

        public static final int proximity = 2131755232;

        public static final int scanner_activity = 2131755235;

        public static final int settings_connection_mode = 2131755242;

        public static final int settings_default_value_connection_mode = 2131755243;

        public static final int settings_default_value_integration_mode = 2131755244;

        public static final int settings_default_value_keyboard_language = 2131755245;

        public static final int settings_default_value_scan_mode = 2131755246;

        public static final int settings_default_value_screen_data_compression = 2131755247;

        public static final int settings_default_value_screen_data_compression_mode = 2131755248;

        public static final int settings_direct_connect = 2131755249;

        public static final int settings_integration_mode = 2131755250;

        public static final int settings_key_connection_mode = 2131755251;

        public static final int settings_key_integration_mode = 2131755252;

        public static final int settings_key_keyboard_language = 2131755253;

        public static final int settings_key_scan_mode = 2131755254;

        public static final int settings_key_scanner_name = 2131755255;

        public static final int settings_key_screen_data_compression = 2131755256;

        public static final int settings_key_screen_data_compression_mode = 2131755257;

        public static final int settings_list_item_name_connection_mode_direct_connect = 2131755258;

        public static final int settings_list_item_name_connection_mode_scan_to_connect = 2131755259;

        public static final int settings_list_item_name_integration_mode_intent = 2131755260;

        public static final int settings_list_item_name_integration_mode_keyboard = 2131755261;

        public static final int settings_list_item_name_integration_mode_sdk = 2131755262;

        public static final int settings_list_item_name_scan_mode_balanced = 2131755263;

        public static final int settings_list_item_name_scan_mode_low_latency = 2131755264;

        public static final int settings_list_item_name_scan_mode_low_power = 2131755265;

        public static final int settings_scan_mode = 2131755266;

        public static final int settings_scan_to_connect = 2131755267;

        public static final int settings_scanner_name = 2131755268;

        public static final int settings_summary_for_scanner_name_empty = 2131755269;

        public static final int settings_title_connection_mode = 2131755270;

        public static final int settings_title_integration_mode = 2131755271;

        public static final int settings_title_keyboard_language = 2131755272;

        public static final int settings_title_scan_mode = 2131755273;

        public static final int settings_title_scanner_name = 2131755274;

        public static final int settings_title_screen_data_compression = 2131755275;

        public static final int settings_title_screen_data_compression_mode = 2131755276;

        public static final int settings_value_for_direct_connect_connection_mode = 2131755277;

        public static final int settings_value_for_intent_integration_mode = 2131755278;

        public static final int splash_screen = 2131755282;

        public static final int website = 2131755302;
    }
    public static final class style {
        private style() {}

        public static final int Theme_IntelliWorker = 2131821083;

        public static final int Theme_RingScanner = 2131821158;
    }
    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2131951616;

        public static final int config = 2131951617;

        public static final int data_extraction_rules = 2131951618;

        public static final int methods = 2131951619;
    }
}
