package com.alibaba.cloudgame.joystickplugin;

public final class R {
    public static final class array {
        public static final int text = 0x7f010000;
    }
    public static final class attr {
        public static final int allow_center_pressed = 0x7f020000;
        public static final int big_circle_frame = 0x7f020001;
        public static final int center_radius = 0x7f020002;
        public static final int center_text = 0x7f020003;
        public static final int center_text_color = 0x7f020004;
        public static final int center_text_size = 0x7f020005;
        public static final int cv_big_circle_bg = 0x7f020006;
        public static final int cv_strokeColorValue = 0x7f020007;
        public static final int cv_strokeWidthSize = 0x7f020008;
        public static final int cv_subtitleColor = 0x7f020009;
        public static final int cv_subtitleSize = 0x7f02000a;
        public static final int cv_subtitleText = 0x7f02000b;
        public static final int cv_titleColor = 0x7f02000c;
        public static final int cv_titleSize = 0x7f02000d;
        public static final int cv_titleText = 0x7f02000e;
        public static final int eightway_default = 0x7f02000f;
        public static final int eightway_img = 0x7f020010;
        public static final int fiveway_default = 0x7f020011;
        public static final int fiveway_img = 0x7f020012;
        public static final int inside_cirle_radius = 0x7f020013;
        public static final int menu_item_background = 0x7f020014;
        public static final int menu_text = 0x7f020015;
        public static final int menu_text_color = 0x7f020016;
        public static final int menu_text_size = 0x7f020017;
        public static final int press_bg_color = 0x7f020018;
        public static final int press_stroke_color = 0x7f020019;
        public static final int rc_allow_center_pressed = 0x7f02001a;
        public static final int rc_center_radius = 0x7f02001b;
        public static final int rc_stick_bg = 0x7f02001c;
        public static final int rc_stick_circle = 0x7f02001d;
        public static final int rc_stick_enable = 0x7f02001e;
        public static final int rc_stick_normal = 0x7f02001f;
        public static final int rc_stick_press = 0x7f020020;
        public static final int rc_use_new = 0x7f020021;
        public static final int rckey_ctiveratio = 0x7f020022;
        public static final int rm_stroke_color = 0x7f020023;
        public static final int rm_stroke_width = 0x7f020024;
        public static final int state_5way_normal = 0x7f020025;
        public static final int state_5way_pressed_center = 0x7f020026;
        public static final int state_5way_pressed_down = 0x7f020027;
        public static final int state_5way_pressed_left = 0x7f020028;
        public static final int state_5way_pressed_right = 0x7f020029;
        public static final int state_5way_pressed_up = 0x7f02002a;
        public static final int state_8way_normal = 0x7f02002b;
        public static final int state_8way_pressed_center = 0x7f02002c;
        public static final int state_8way_pressed_down = 0x7f02002d;
        public static final int state_8way_pressed_down_left = 0x7f02002e;
        public static final int state_8way_pressed_down_right = 0x7f02002f;
        public static final int state_8way_pressed_left = 0x7f020030;
        public static final int state_8way_pressed_right = 0x7f020031;
        public static final int state_8way_pressed_up = 0x7f020032;
        public static final int state_8way_pressed_up_left = 0x7f020033;
        public static final int state_8way_pressed_up_right = 0x7f020034;
    }
    public static final class color {
        public static final int center_text_color = 0x7f030000;
        public static final int default_stroke = 0x7f030001;
        public static final int default_stroke_color = 0x7f030002;
        public static final int joystick_default_transparent = 0x7f030003;
        public static final int joystick_uikit_color_333333 = 0x7f030004;
        public static final int joystick_uikit_color_8E8E93 = 0x7f030005;
        public static final int joystick_uikit_color_FF4D00 = 0x7f030006;
        public static final int joystick_uikit_color_white = 0x7f030007;
        public static final int menu_item_background = 0x7f030008;
        public static final int menu_text_color = 0x7f030009;
        public static final int orange = 0x7f03000a;
        public static final int press_bg_color = 0x7f03000b;
        public static final int press_stroke_color = 0x7f03000c;
        public static final int stroke_color_frame = 0x7f03000d;
        public static final int stroke_shader_color_frame = 0x7f03000e;
        public static final int teset_bg_color = 0x7f03000f;
    }
    public static final class dimen {
        public static final int font_size_10 = 0x7f040000;
        public static final int font_size_12 = 0x7f040001;
        public static final int font_size_14 = 0x7f040002;
        public static final int font_size_16 = 0x7f040003;
        public static final int rc_8direction_big = 0x7f040004;
        public static final int rc_8direction_big_active = 0x7f040005;
        public static final int rc_8direction_small = 0x7f040006;
        public static final int rc_8direction_small_active = 0x7f040007;
        public static final int rc_circle_big = 0x7f040008;
        public static final int rc_circle_big_active = 0x7f040009;
        public static final int rc_circle_big_txt_w = 0x7f04000a;
        public static final int rc_circle_middle = 0x7f04000b;
        public static final int rc_circle_middle_active = 0x7f04000c;
        public static final int rc_circle_middle_txt_w = 0x7f04000d;
        public static final int rc_circle_small = 0x7f04000e;
        public static final int rc_circle_small_active = 0x7f04000f;
        public static final int rc_circle_small_txt_w = 0x7f040010;
        public static final int rc_direction_big = 0x7f040011;
        public static final int rc_direction_big_active = 0x7f040012;
        public static final int rc_direction_small = 0x7f040013;
        public static final int rc_direction_small_active = 0x7f040014;
        public static final int rc_icon_circle_active = 0x7f040015;
        public static final int rc_icon_circle_big = 0x7f040016;
        public static final int rc_icon_circle_big_subtitleSize = 0x7f040017;
        public static final int rc_icon_circle_big_titleSize = 0x7f040018;
        public static final int rc_icon_circle_middle = 0x7f040019;
        public static final int rc_icon_circle_middle_active = 0x7f04001a;
        public static final int rc_icon_circle_middle_subtitleSize = 0x7f04001b;
        public static final int rc_icon_circle_middle_titleSize = 0x7f04001c;
        public static final int rc_icon_circle_small = 0x7f04001d;
        public static final int rc_icon_circle_small_active = 0x7f04001e;
        public static final int rc_icon_circle_small_subtitleSize = 0x7f04001f;
        public static final int rc_icon_circle_small_titleSize = 0x7f040020;
        public static final int rc_left_stick_h = 0x7f040021;
        public static final int rc_left_stick_w = 0x7f040022;
        public static final int rc_oval_big_active_h = 0x7f040023;
        public static final int rc_oval_big_active_w = 0x7f040024;
        public static final int rc_oval_big_h = 0x7f040025;
        public static final int rc_oval_big_txt_w = 0x7f040026;
        public static final int rc_oval_big_w = 0x7f040027;
        public static final int rc_oval_small_active_h = 0x7f040028;
        public static final int rc_oval_small_active_w = 0x7f040029;
        public static final int rc_oval_small_h = 0x7f04002a;
        public static final int rc_oval_small_txt_w = 0x7f04002b;
        public static final int rc_oval_small_w = 0x7f04002c;
        public static final int rc_right_stick_h = 0x7f04002d;
        public static final int rc_right_stick_w = 0x7f04002e;
        public static final int rc_roulette_wid = 0x7f04002f;
        public static final int rc_stick_wheel_r = 0x7f040030;
    }
    public static final class drawable {
        public static final int ic_big_circle_bg = 0x7f050000;
        public static final int ic_big_circle_frame = 0x7f050001;
        public static final int ic_big_circle_frame_subtitle = 0x7f050002;
        public static final int ic_circle_big_selector = 0x7f050003;
        public static final int ic_circle_key_big_normal = 0x7f050004;
        public static final int ic_circle_key_big_press = 0x7f050005;
        public static final int ic_circle_key_middle_normal = 0x7f050006;
        public static final int ic_circle_key_middle_press = 0x7f050007;
        public static final int ic_circle_key_small_normal = 0x7f050008;
        public static final int ic_circle_key_small_press = 0x7f050009;
        public static final int ic_circle_middle_selector = 0x7f05000a;
        public static final int ic_circle_small_selector = 0x7f05000b;
        public static final int ic_key_oval_big_normal = 0x7f05000c;
        public static final int ic_key_oval_big_press = 0x7f05000d;
        public static final int ic_key_oval_small_normal = 0x7f05000e;
        public static final int ic_key_oval_small_press = 0x7f05000f;
        public static final int ic_middle_circle_bg = 0x7f050010;
        public static final int ic_middle_circle_frame = 0x7f050011;
        public static final int ic_middle_circle_frame_subtitle = 0x7f050012;
        public static final int ic_oval_big_selector = 0x7f050013;
        public static final int ic_oval_small_selector = 0x7f050014;
        public static final int ic_small_circle_bg = 0x7f050015;
        public static final int ic_small_circle_frame = 0x7f050016;
        public static final int ic_small_circle_frame_subtitle = 0x7f050017;
        public static final int ic_stick_big_circle_selector = 0x7f050018;
        public static final int ic_stick_big_selector = 0x7f050019;
        public static final int ic_stick_default_selector = 0x7f05001a;
        public static final int ic_stick_small_circle_selector = 0x7f05001b;
        public static final int ic_stick_small_selector = 0x7f05001c;
        public static final int rc_motionpad_5way_normal = 0x7f05001d;
        public static final int rc_motionpad_5way_pressed_down = 0x7f05001e;
        public static final int rc_motionpad_5way_pressed_left = 0x7f05001f;
        public static final int rc_motionpad_5way_pressed_right = 0x7f050020;
        public static final int rc_motionpad_5way_pressed_small_down = 0x7f050021;
        public static final int rc_motionpad_5way_pressed_small_left = 0x7f050022;
        public static final int rc_motionpad_5way_pressed_small_right = 0x7f050023;
        public static final int rc_motionpad_5way_pressed_small_up = 0x7f050024;
        public static final int rc_motionpad_5way_pressed_up = 0x7f050025;
        public static final int rc_motionpad_5way_selector = 0x7f050026;
        public static final int rc_motionpad_5way_small_normal = 0x7f050027;
        public static final int rc_motionpad_5way_small_selector = 0x7f050028;
        public static final int rc_motionpad_8way_normal = 0x7f050029;
        public static final int rc_motionpad_8way_pressed_down = 0x7f05002a;
        public static final int rc_motionpad_8way_pressed_down_left = 0x7f05002b;
        public static final int rc_motionpad_8way_pressed_down_right = 0x7f05002c;
        public static final int rc_motionpad_8way_pressed_left = 0x7f05002d;
        public static final int rc_motionpad_8way_pressed_right = 0x7f05002e;
        public static final int rc_motionpad_8way_pressed_up = 0x7f05002f;
        public static final int rc_motionpad_8way_pressed_up_left = 0x7f050030;
        public static final int rc_motionpad_8way_pressed_up_right = 0x7f050031;
        public static final int rc_motionpad_8way_selector = 0x7f050032;
        public static final int rc_motionpad_8way_small_normal = 0x7f050033;
        public static final int rc_motionpad_8way_small_pressed_down = 0x7f050034;
        public static final int rc_motionpad_8way_small_pressed_down_left = 0x7f050035;
        public static final int rc_motionpad_8way_small_pressed_down_right = 0x7f050036;
        public static final int rc_motionpad_8way_small_pressed_left = 0x7f050037;
        public static final int rc_motionpad_8way_small_pressed_right = 0x7f050038;
        public static final int rc_motionpad_8way_small_pressed_up = 0x7f050039;
        public static final int rc_motionpad_8way_small_pressed_up_left = 0x7f05003a;
        public static final int rc_motionpad_8way_small_pressed_up_right = 0x7f05003b;
        public static final int rc_motionpad_8way_small_selector = 0x7f05003c;
        public static final int rc_roulette_bg = 0x7f05003d;
        public static final int rc_roulette_press = 0x7f05003e;
        public static final int stick_big_circle_enable = 0x7f05003f;
        public static final int stick_big_circle_normal = 0x7f050040;
        public static final int stick_big_circle_press = 0x7f050041;
        public static final int stick_big_enable = 0x7f050042;
        public static final int stick_big_normal = 0x7f050043;
        public static final int stick_small_circle_enable = 0x7f050044;
        public static final int stick_small_circle_normal = 0x7f050045;
        public static final int stick_small_circle_press = 0x7f050046;
        public static final int stick_small_enable = 0x7f050047;
        public static final int stick_small_normal = 0x7f050048;
    }
    public static final class id {
        public static final int ball = 0x7f060000;
        public static final int rc_circle_A = 0x7f060001;
        public static final int rc_circle_B = 0x7f060002;
        public static final int rc_circle_X = 0x7f060003;
        public static final int rc_circle_Y = 0x7f060004;
        public static final int rc_stick_fire = 0x7f060005;
        public static final int rc_stick_left = 0x7f060006;
        public static final int rc_stick_right = 0x7f060007;
        public static final int rc_stick_right_slide = 0x7f060008;
        public static final int rc_stick_right_slide_test = 0x7f060009;
        public static final int rotate_textview = 0x7f06000a;
        public static final int test1 = 0x7f06000b;
    }
    public static final class layout {
        public static final int rc_skill_view_middle = 0x7f070000;
        public static final int rc_stick_view_big = 0x7f070001;
        public static final int rc_stick_view_small = 0x7f070002;
        public static final int text_key_layout = 0x7f070003;
    }
    public static final class style {
        public static final int Key = 0x7f080000;
        public static final int Key_Circle_big = 0x7f080001;
        public static final int Key_Circle_middle = 0x7f080002;
        public static final int Key_Circle_small = 0x7f080003;
        public static final int Key_Oval_big = 0x7f080004;
        public static final int Key_Oval_small = 0x7f080005;
    }
    public static final class styleable {
        public static final int[] CircleIconView = {
            0x7f020001, 0x7f020006, 0x7f020007, 0x7f020008,
            0x7f020009, 0x7f02000a, 0x7f02000b, 0x7f02000c,
            0x7f02000d, 0x7f02000e
        };
        public static final int CircleIconView_big_circle_frame = 0;
        public static final int CircleIconView_cv_big_circle_bg = 1;
        public static final int CircleIconView_cv_strokeColorValue = 2;
        public static final int CircleIconView_cv_strokeWidthSize = 3;
        public static final int CircleIconView_cv_subtitleColor = 4;
        public static final int CircleIconView_cv_subtitleSize = 5;
        public static final int CircleIconView_cv_subtitleText = 6;
        public static final int CircleIconView_cv_titleColor = 7;
        public static final int CircleIconView_cv_titleSize = 8;
        public static final int CircleIconView_cv_titleText = 9;
        public static final int[] RcEightwayImg = {
            0x7f02000f, 0x7f020010
        };
        public static final int RcEightwayImg_eightway_default = 0;
        public static final int RcEightwayImg_eightway_img = 1;
        public static final int[] RcEightwayView = {
            0x7f02001a, 0x7f02001b
        };
        public static final int RcEightwayView_rc_allow_center_pressed = 0;
        public static final int RcEightwayView_rc_center_radius = 1;
        public static final int[] RcFivewayImg = {
            0x7f020011, 0x7f020012
        };
        public static final int RcFivewayImg_fiveway_default = 0;
        public static final int RcFivewayImg_fiveway_img = 1;
        public static final int[] RcFivewayView = {
            0x7f020000, 0x7f020002
        };
        public static final int RcFivewayView_allow_center_pressed = 0;
        public static final int RcFivewayView_center_radius = 1;
        public static final int[] RcKey = {
            0x7f020022
        };
        public static final int RcKey_rckey_ctiveratio = 0;
        public static final int[] RcStickView = {
            0x7f02001c, 0x7f02001d, 0x7f02001e, 0x7f02001f,
            0x7f020020, 0x7f020021
        };
        public static final int RcStickView_rc_stick_bg = 0;
        public static final int RcStickView_rc_stick_circle = 1;
        public static final int RcStickView_rc_stick_enable = 2;
        public static final int RcStickView_rc_stick_normal = 3;
        public static final int RcStickView_rc_stick_press = 4;
        public static final int RcStickView_rc_use_new = 5;
        public static final int[] RouletteMenuView = {
            0x7f020003, 0x7f020004, 0x7f020005, 0x7f020013,
            0x7f020014, 0x7f020015, 0x7f020016, 0x7f020017,
            0x7f020018, 0x7f020019, 0x7f020023, 0x7f020024
        };
        public static final int RouletteMenuView_center_text = 0;
        public static final int RouletteMenuView_center_text_color = 1;
        public static final int RouletteMenuView_center_text_size = 2;
        public static final int RouletteMenuView_inside_cirle_radius = 3;
        public static final int RouletteMenuView_menu_item_background = 4;
        public static final int RouletteMenuView_menu_text = 5;
        public static final int RouletteMenuView_menu_text_color = 6;
        public static final int RouletteMenuView_menu_text_size = 7;
        public static final int RouletteMenuView_press_bg_color = 8;
        public static final int RouletteMenuView_press_stroke_color = 9;
        public static final int RouletteMenuView_rm_stroke_color = 10;
        public static final int RouletteMenuView_rm_stroke_width = 11;
    }
}
