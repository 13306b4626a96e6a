package com.talvalia.wallpaper;

public final class R {
    public static final class array {
        public static final int jw_androids_types=0x7f060002;
        public static final int jw_androids_types_ids=0x7f060003;
        public static final int jw_colors=0x7f060000;
        public static final int jw_colors_ids=0x7f060001;
    }
    public static final class attr {
        public static final int min=0x7f010000;
    }
    public static final class drawable {
        public static final int android_01=0x7f020000;
        public static final int android_01_ad=0x7f020001;
        public static final int android_01_j=0x7f020002;
        public static final int android_01_m=0x7f020003;
        public static final int android_02=0x7f020004;
        public static final int android_02_ad=0x7f020005;
        public static final int android_02_j=0x7f020006;
        public static final int android_02_m=0x7f020007;
        public static final int android_03=0x7f020008;
        public static final int android_03_j=0x7f020009;
        public static final int android_03_m=0x7f02000a;
        public static final int android_04=0x7f02000b;
        public static final int android_04_j=0x7f02000c;
        public static final int android_04_m=0x7f02000d;
        public static final int android_background_gray=0x7f02000e;
        public static final int android_background_green=0x7f02000f;
        public static final int android_background_red=0x7f020010;
        public static final int background_attenuation_black=0x7f020011;
        public static final int background_clouds_gray=0x7f020012;
        public static final int background_clouds_green=0x7f020013;
        public static final int background_clouds_red=0x7f020014;
        public static final int background_grid_gray=0x7f020015;
        public static final int background_grid_green=0x7f020016;
        public static final int background_grid_red=0x7f020017;
        public static final int background_wave_gray=0x7f020018;
        public static final int background_wave_green=0x7f020019;
        public static final int background_wave_red=0x7f02001a;
        public static final int icon=0x7f02001b;
        public static final int jetpack_gray=0x7f02001c;
        public static final int jetpack_green=0x7f02001d;
        public static final int jetpack_red=0x7f02001e;
        public static final int thumbnail=0x7f02001f;
    }
    public static final class id {
        public static final int ad=0x7f070000;
    }
    public static final class layout {
        public static final int container=0x7f030000;
        public static final int lite_container=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f05002f;
        public static final int app_name_lite=0x7f05000a;
        public static final int app_name_pro=0x7f05000b;
        public static final int description=0x7f05000c;
        public static final int fw_choose_wallpaper=0x7f050006;
        public static final int jw_androids_quantity_summary=0x7f050017;
        public static final int jw_androids_quantity_title=0x7f050016;
        public static final int jw_androids_size_summary=0x7f050022;
        public static final int jw_androids_size_title=0x7f050021;
        public static final int jw_androids_types_summary=0x7f050015;
        public static final int jw_androids_types_title=0x7f050014;
        public static final int jw_appearance_category=0x7f050011;
        public static final int jw_buy_pro_button=0x7f05000f;
        public static final int jw_buy_pro_category=0x7f05000e;
        public static final int jw_buy_pro_summary=0x7f050010;
        public static final int jw_clouds_summary=0x7f050020;
        public static final int jw_clouds_title=0x7f05001f;
        public static final int jw_colors_summary=0x7f050013;
        public static final int jw_colors_title=0x7f050012;
        public static final int jw_energy_category=0x7f050023;
        public static final int jw_feedback_body=0x7f050005;
        public static final int jw_feedback_button=0x7f050001;
        public static final int jw_feedback_email=0x7f050003;
        public static final int jw_feedback_email_summary=0x7f05002e;
        public static final int jw_feedback_email_title=0x7f05002d;
        public static final int jw_feedback_rate_summary=0x7f05002c;
        public static final int jw_feedback_rate_title=0x7f05002b;
        public static final int jw_feedback_subject=0x7f050004;
        public static final int jw_feedback_summary=0x7f050002;
        public static final int jw_other_category=0x7f050028;
        public static final int jw_preferences=0x7f05000d;
        public static final int jw_pro_category=0x7f05001a;
        public static final int jw_reset_are_you_sure=0x7f050000;
        public static final int jw_reset_summary=0x7f05002a;
        public static final int jw_reset_title=0x7f050029;
        public static final int jw_sensors_not_available=0x7f050007;
        public static final int jw_sensors_not_available_ok=0x7f050009;
        public static final int jw_sensors_not_available_title=0x7f050008;
        public static final int jw_shadow_summary=0x7f05001c;
        public static final int jw_shadow_title=0x7f05001b;
        public static final int jw_smoothness_summary=0x7f050027;
        public static final int jw_smoothness_title=0x7f050026;
        public static final int jw_speed_summary=0x7f050019;
        public static final int jw_speed_title=0x7f050018;
        public static final int jw_use_sensors_summary=0x7f050025;
        public static final int jw_use_sensors_title=0x7f050024;
        public static final int jw_wave_summary=0x7f05001e;
        public static final int jw_wave_title=0x7f05001d;
    }
    public static final class styleable {
        public static final int[] SeekBarPreference=new int[] { 0x7f010000 };
        public static final int SeekBarPreference_min=0;
    }
    public static final class xml {
        public static final int jackwallpaper=0x7f040000;
        public static final int lite_preference=0x7f040001;
        public static final int preference=0x7f040002;
    }
}
