package com.alibaba.cloudgame.joystickuikit;

public final class R {

    public static final class array {
        public static final int text = 2130771968;

        private array() {
        }
    }

    public static final class attr {
        public static final int allow_center_pressed = 2130837504;
        public static final int big_circle_frame = 2130837505;
        public static final int center_radius = 2130837506;
        public static final int center_text = 2130837507;
        public static final int center_text_color = 2130837508;
        public static final int center_text_size = 2130837509;
        public static final int cv_big_circle_bg = 2130837510;
        public static final int cv_strokeColorValue = 2130837511;
        public static final int cv_strokeWidthSize = 2130837512;
        public static final int cv_subtitleColor = 2130837513;
        public static final int cv_subtitleSize = 2130837514;
        public static final int cv_subtitleText = 2130837515;
        public static final int cv_titleColor = 2130837516;
        public static final int cv_titleSize = 2130837517;
        public static final int cv_titleText = 2130837518;
        public static final int eightway_default = 2130837519;
        public static final int eightway_img = 2130837520;
        public static final int fiveway_default = 2130837521;
        public static final int fiveway_img = 2130837522;
        public static final int inside_cirle_radius = 2130837523;
        public static final int menu_item_background = 2130837524;
        public static final int menu_text = 2130837525;
        public static final int menu_text_color = 2130837526;
        public static final int menu_text_size = 2130837527;
        public static final int press_bg_color = 2130837528;
        public static final int press_stroke_color = 2130837529;
        public static final int rc_allow_center_pressed = 2130837530;
        public static final int rc_center_radius = 2130837531;
        public static final int rc_stick_bg = 2130837532;
        public static final int rc_stick_circle = 2130837533;
        public static final int rc_stick_enable = 2130837534;
        public static final int rc_stick_normal = 2130837535;
        public static final int rc_stick_press = 2130837536;
        public static final int rc_use_new = 2130837537;
        public static final int rckey_ctiveratio = 2130837538;
        public static final int rm_stroke_color = 2130837539;
        public static final int rm_stroke_width = 2130837540;
        public static final int state_5way_normal = 2130837541;
        public static final int state_5way_pressed_center = 2130837542;
        public static final int state_5way_pressed_down = 2130837543;
        public static final int state_5way_pressed_left = 2130837544;
        public static final int state_5way_pressed_right = 2130837545;
        public static final int state_5way_pressed_up = 2130837546;
        public static final int state_8way_normal = 2130837547;
        public static final int state_8way_pressed_center = 2130837548;
        public static final int state_8way_pressed_down = 2130837549;
        public static final int state_8way_pressed_down_left = 2130837550;
        public static final int state_8way_pressed_down_right = 2130837551;
        public static final int state_8way_pressed_left = 2130837552;
        public static final int state_8way_pressed_right = 2130837553;
        public static final int state_8way_pressed_up = 2130837554;
        public static final int state_8way_pressed_up_left = 2130837555;
        public static final int state_8way_pressed_up_right = 2130837556;

        private attr() {
        }
    }

    public static final class color {
        public static final int center_text_color = 2130903040;
        public static final int default_stroke = 2130903041;
        public static final int default_stroke_color = 2130903042;
        public static final int joystick_default_transparent = 2130903043;
        public static final int joystick_uikit_color_333333 = 2130903044;
        public static final int joystick_uikit_color_8E8E93 = 2130903045;
        public static final int joystick_uikit_color_FF4D00 = 2130903046;
        public static final int joystick_uikit_color_white = 2130903047;
        public static final int menu_item_background = 2130903048;
        public static final int menu_text_color = 2130903049;
        public static final int orange = 2130903050;
        public static final int press_bg_color = 2130903051;
        public static final int press_stroke_color = 2130903052;
        public static final int stroke_color_frame = 2130903053;
        public static final int stroke_shader_color_frame = 2130903054;
        public static final int teset_bg_color = 2130903055;

        private color() {
        }
    }

    public static final class dimen {
        public static final int font_size_10 = 2130968576;
        public static final int font_size_12 = 2130968577;
        public static final int font_size_14 = 2130968578;
        public static final int font_size_16 = 2130968579;
        public static final int rc_8direction_big = 2130968580;
        public static final int rc_8direction_big_active = 2130968581;
        public static final int rc_8direction_small = 2130968582;
        public static final int rc_8direction_small_active = 2130968583;
        public static final int rc_circle_big = 2130968584;
        public static final int rc_circle_big_active = 2130968585;
        public static final int rc_circle_big_txt_w = 2130968586;
        public static final int rc_circle_middle = 2130968587;
        public static final int rc_circle_middle_active = 2130968588;
        public static final int rc_circle_middle_txt_w = 2130968589;
        public static final int rc_circle_small = 2130968590;
        public static final int rc_circle_small_active = 2130968591;
        public static final int rc_circle_small_txt_w = 2130968592;
        public static final int rc_direction_big = 2130968593;
        public static final int rc_direction_big_active = 2130968594;
        public static final int rc_direction_small = 2130968595;
        public static final int rc_direction_small_active = 2130968596;
        public static final int rc_icon_circle_active = 2130968597;
        public static final int rc_icon_circle_big = 2130968598;
        public static final int rc_icon_circle_big_subtitleSize = 2130968599;
        public static final int rc_icon_circle_big_titleSize = 2130968600;
        public static final int rc_icon_circle_middle = 2130968601;
        public static final int rc_icon_circle_middle_active = 2130968602;
        public static final int rc_icon_circle_middle_subtitleSize = 2130968603;
        public static final int rc_icon_circle_middle_titleSize = 2130968604;
        public static final int rc_icon_circle_small = 2130968605;
        public static final int rc_icon_circle_small_active = 2130968606;
        public static final int rc_icon_circle_small_subtitleSize = 2130968607;
        public static final int rc_icon_circle_small_titleSize = 2130968608;
        public static final int rc_left_stick_h = 2130968609;
        public static final int rc_left_stick_w = 2130968610;
        public static final int rc_oval_big_active_h = 2130968611;
        public static final int rc_oval_big_active_w = 2130968612;
        public static final int rc_oval_big_h = 2130968613;
        public static final int rc_oval_big_txt_w = 2130968614;
        public static final int rc_oval_big_w = 2130968615;
        public static final int rc_oval_small_active_h = 2130968616;
        public static final int rc_oval_small_active_w = 2130968617;
        public static final int rc_oval_small_h = 2130968618;
        public static final int rc_oval_small_txt_w = 2130968619;
        public static final int rc_oval_small_w = 2130968620;
        public static final int rc_right_stick_h = 2130968621;
        public static final int rc_right_stick_w = 2130968622;
        public static final int rc_roulette_wid = 2130968623;
        public static final int rc_stick_wheel_r = 2130968624;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_big_circle_bg = 2131034112;
        public static final int ic_big_circle_frame = 2131034113;
        public static final int ic_big_circle_frame_subtitle = 2131034114;
        public static final int ic_circle_big_selector = 2131034115;
        public static final int ic_circle_key_big_normal = 2131034116;
        public static final int ic_circle_key_big_press = 2131034117;
        public static final int ic_circle_key_middle_normal = 2131034118;
        public static final int ic_circle_key_middle_press = 2131034119;
        public static final int ic_circle_key_small_normal = 2131034120;
        public static final int ic_circle_key_small_press = 2131034121;
        public static final int ic_circle_middle_selector = 2131034122;
        public static final int ic_circle_small_selector = 2131034123;
        public static final int ic_key_oval_big_normal = 2131034124;
        public static final int ic_key_oval_big_press = 2131034125;
        public static final int ic_key_oval_small_normal = 2131034126;
        public static final int ic_key_oval_small_press = 2131034127;
        public static final int ic_middle_circle_bg = 2131034128;
        public static final int ic_middle_circle_frame = 2131034129;
        public static final int ic_middle_circle_frame_subtitle = 2131034130;
        public static final int ic_oval_big_selector = 2131034131;
        public static final int ic_oval_small_selector = 2131034132;
        public static final int ic_small_circle_bg = 2131034133;
        public static final int ic_small_circle_frame = 2131034134;
        public static final int ic_small_circle_frame_subtitle = 2131034135;
        public static final int ic_stick_big_circle_selector = 2131034136;
        public static final int ic_stick_big_selector = 2131034137;
        public static final int ic_stick_default_selector = 2131034138;
        public static final int ic_stick_small_circle_selector = 2131034139;
        public static final int ic_stick_small_selector = 2131034140;
        public static final int rc_motionpad_5way_normal = 2131034141;
        public static final int rc_motionpad_5way_pressed_down = 2131034142;
        public static final int rc_motionpad_5way_pressed_left = 2131034143;
        public static final int rc_motionpad_5way_pressed_right = 2131034144;
        public static final int rc_motionpad_5way_pressed_small_down = 2131034145;
        public static final int rc_motionpad_5way_pressed_small_left = 2131034146;
        public static final int rc_motionpad_5way_pressed_small_right = 2131034147;
        public static final int rc_motionpad_5way_pressed_small_up = 2131034148;
        public static final int rc_motionpad_5way_pressed_up = 2131034149;
        public static final int rc_motionpad_5way_selector = 2131034150;
        public static final int rc_motionpad_5way_small_normal = 2131034151;
        public static final int rc_motionpad_5way_small_selector = 2131034152;
        public static final int rc_motionpad_8way_normal = 2131034153;
        public static final int rc_motionpad_8way_pressed_down = 2131034154;
        public static final int rc_motionpad_8way_pressed_down_left = 2131034155;
        public static final int rc_motionpad_8way_pressed_down_right = 2131034156;
        public static final int rc_motionpad_8way_pressed_left = 2131034157;
        public static final int rc_motionpad_8way_pressed_right = 2131034158;
        public static final int rc_motionpad_8way_pressed_up = 2131034159;
        public static final int rc_motionpad_8way_pressed_up_left = 2131034160;
        public static final int rc_motionpad_8way_pressed_up_right = 2131034161;
        public static final int rc_motionpad_8way_selector = 2131034162;
        public static final int rc_motionpad_8way_small_normal = 2131034163;
        public static final int rc_motionpad_8way_small_pressed_down = 2131034164;
        public static final int rc_motionpad_8way_small_pressed_down_left = 2131034165;
        public static final int rc_motionpad_8way_small_pressed_down_right = 2131034166;
        public static final int rc_motionpad_8way_small_pressed_left = 2131034167;
        public static final int rc_motionpad_8way_small_pressed_right = 2131034168;
        public static final int rc_motionpad_8way_small_pressed_up = 2131034169;
        public static final int rc_motionpad_8way_small_pressed_up_left = 2131034170;
        public static final int rc_motionpad_8way_small_pressed_up_right = 2131034171;
        public static final int rc_motionpad_8way_small_selector = 2131034172;
        public static final int rc_roulette_bg = 2131034173;
        public static final int rc_roulette_press = 2131034174;
        public static final int stick_big_circle_enable = 2131034175;
        public static final int stick_big_circle_normal = 2131034176;
        public static final int stick_big_circle_press = 2131034177;
        public static final int stick_big_enable = 2131034178;
        public static final int stick_big_normal = 2131034179;
        public static final int stick_small_circle_enable = 2131034180;
        public static final int stick_small_circle_normal = 2131034181;
        public static final int stick_small_circle_press = 2131034182;
        public static final int stick_small_enable = 2131034183;
        public static final int stick_small_normal = 2131034184;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ball = 2131099648;
        public static final int rc_circle_A = 2131099649;
        public static final int rc_circle_B = 2131099650;
        public static final int rc_circle_X = 2131099651;
        public static final int rc_circle_Y = 2131099652;
        public static final int rc_stick_fire = 2131099653;
        public static final int rc_stick_left = 2131099654;
        public static final int rc_stick_right = 2131099655;
        public static final int rc_stick_right_slide = 2131099656;
        public static final int rc_stick_right_slide_test = 2131099657;
        public static final int rotate_textview = 2131099658;
        public static final int test1 = 2131099659;

        private id() {
        }
    }

    public static final class layout {
        public static final int rc_skill_view_middle = 2131165184;
        public static final int rc_stick_view_big = 2131165185;
        public static final int rc_stick_view_small = 2131165186;
        public static final int text_key_layout = 2131165187;

        private layout() {
        }
    }

    public static final class style {
        public static final int Key = 2131230720;
        public static final int Key_Circle_big = 2131230721;
        public static final int Key_Circle_middle = 2131230722;
        public static final int Key_Circle_small = 2131230723;
        public static final int Key_Oval_big = 2131230724;
        public static final int Key_Oval_small = 2131230725;

        private style() {
        }
    }

    public static final class styleable {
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
        public static final int RcEightwayImg_eightway_default = 0;
        public static final int RcEightwayImg_eightway_img = 1;
        public static final int RcEightwayView_rc_allow_center_pressed = 0;
        public static final int RcEightwayView_rc_center_radius = 1;
        public static final int RcFivewayImg_fiveway_default = 0;
        public static final int RcFivewayImg_fiveway_img = 1;
        public static final int RcFivewayView_allow_center_pressed = 0;
        public static final int RcFivewayView_center_radius = 1;
        public static final int RcKey_rckey_ctiveratio = 0;
        public static final int RcStickView_rc_stick_bg = 0;
        public static final int RcStickView_rc_stick_circle = 1;
        public static final int RcStickView_rc_stick_enable = 2;
        public static final int RcStickView_rc_stick_normal = 3;
        public static final int RcStickView_rc_stick_press = 4;
        public static final int RcStickView_rc_use_new = 5;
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
        public static final int[] CircleIconView = {2130837505, 2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837517, 2130837518};
        public static final int[] RcEightwayImg = {2130837519, 2130837520};
        public static final int[] RcEightwayView = {2130837530, 2130837531};
        public static final int[] RcFivewayImg = {2130837521, 2130837522};
        public static final int[] RcFivewayView = {2130837504, 2130837506};
        public static final int[] RcKey = {2130837538};
        public static final int[] RcStickView = {2130837532, 2130837533, 2130837534, 2130837535, 2130837536, 2130837537};
        public static final int[] RouletteMenuView = {2130837507, 2130837508, 2130837509, 2130837523, 2130837524, 2130837525, 2130837526, 2130837527, 2130837528, 2130837529, 2130837539, 2130837540};

        private styleable() {
        }
    }

    private R() {
    }
}
