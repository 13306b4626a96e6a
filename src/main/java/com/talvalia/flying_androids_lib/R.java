package com.talvalia.flying_androids_lib;

public final class R {

    public static final class array {
        public static final int jw_androids_types = 2131099650;
        public static final int jw_androids_types_ids = 2131099651;
        public static final int jw_colors = 2131099648;
        public static final int jw_colors_ids = 2131099649;
    }

    public static final class attr {
        public static final int min = 2130771968;
    }

    public static final class drawable {
        public static final int android_01 = 2130837504;
        public static final int android_01_ad = 2130837505;
        public static final int android_01_j = 2130837506;
        public static final int android_01_m = 2130837507;
        public static final int android_02 = 2130837508;
        public static final int android_02_ad = 2130837509;
        public static final int android_02_j = 2130837510;
        public static final int android_02_m = 2130837511;
        public static final int android_03 = 2130837512;
        public static final int android_03_j = 2130837513;
        public static final int android_03_m = 2130837514;
        public static final int android_04 = 2130837515;
        public static final int android_04_j = 2130837516;
        public static final int android_04_m = 2130837517;
        public static final int android_background_gray = 2130837518;
        public static final int android_background_green = 2130837519;
        public static final int android_background_red = 2130837520;
        public static final int background_attenuation_black = 2130837521;
        public static final int background_clouds_gray = 2130837522;
        public static final int background_clouds_green = 2130837523;
        public static final int background_clouds_red = 2130837524;
        public static final int background_grid_gray = 2130837525;
        public static final int background_grid_green = 2130837526;
        public static final int background_grid_red = 2130837527;
        public static final int background_wave_gray = 2130837528;
        public static final int background_wave_green = 2130837529;
        public static final int background_wave_red = 2130837530;
        public static final int icon = 2130837531;
        public static final int jetpack_gray = 2130837532;
        public static final int jetpack_green = 2130837533;
        public static final int jetpack_red = 2130837534;
        public static final int thumbnail = 2130837535;
    }

    public static final class id {
        public static final int ad = 2131165184;
    }

    public static final class layout {
        public static final int container = 2130903040;
        public static final int lite_container = 2130903041;
    }

    public static final class string {
        public static final int app_name = 2131034159;
        public static final int app_name_lite = 2131034122;
        public static final int app_name_pro = 2131034123;
        public static final int description = 2131034124;
        public static final int fw_choose_wallpaper = 2131034118;
        public static final int jw_androids_quantity_summary = 2131034135;
        public static final int jw_androids_quantity_title = 2131034134;
        public static final int jw_androids_size_summary = 2131034146;
        public static final int jw_androids_size_title = 2131034145;
        public static final int jw_androids_types_summary = 2131034133;
        public static final int jw_androids_types_title = 2131034132;
        public static final int jw_appearance_category = 2131034129;
        public static final int jw_buy_pro_button = 2131034127;
        public static final int jw_buy_pro_category = 2131034126;
        public static final int jw_buy_pro_summary = 2131034128;
        public static final int jw_clouds_summary = 2131034144;
        public static final int jw_clouds_title = 2131034143;
        public static final int jw_colors_summary = 2131034131;
        public static final int jw_colors_title = 2131034130;
        public static final int jw_energy_category = 2131034147;
        public static final int jw_feedback_body = 2131034117;
        public static final int jw_feedback_button = 2131034113;
        public static final int jw_feedback_email = 2131034115;
        public static final int jw_feedback_email_summary = 2131034158;
        public static final int jw_feedback_email_title = 2131034157;
        public static final int jw_feedback_rate_summary = 2131034156;
        public static final int jw_feedback_rate_title = 2131034155;
        public static final int jw_feedback_subject = 2131034116;
        public static final int jw_feedback_summary = 2131034114;
        public static final int jw_other_category = 2131034152;
        public static final int jw_preferences = 2131034125;
        public static final int jw_pro_category = 2131034138;
        public static final int jw_reset_are_you_sure = 2131034112;
        public static final int jw_reset_summary = 2131034154;
        public static final int jw_reset_title = 2131034153;
        public static final int jw_sensors_not_available = 2131034119;
        public static final int jw_sensors_not_available_ok = 2131034121;
        public static final int jw_sensors_not_available_title = 2131034120;
        public static final int jw_shadow_summary = 2131034140;
        public static final int jw_shadow_title = 2131034139;
        public static final int jw_smoothness_summary = 2131034151;
        public static final int jw_smoothness_title = 2131034150;
        public static final int jw_speed_summary = 2131034137;
        public static final int jw_speed_title = 2131034136;
        public static final int jw_use_sensors_summary = 2131034149;
        public static final int jw_use_sensors_title = 2131034148;
        public static final int jw_wave_summary = 2131034142;
        public static final int jw_wave_title = 2131034141;
    }

    public static final class styleable {
        public static final int SeekBarPreference_min = 0;
        public static final int[] SeekBarPreference = { 0x7f010000 };
    }

    public static final class xml {
        public static final int jackwallpaper = 2130968576;
        public static final int lite_preference = 2130968577;
        public static final int preference = 2130968578;
    }
}
