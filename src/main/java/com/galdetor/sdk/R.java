package com.galdetor.sdk;

public final class R {

    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static final int spr_is_landscape = 0x7f040009;
        public static final int spr_is_tablet = 0x7f04000a;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int spr_iam_button_padding = 0x7f06016e;
        public static final int spr_iam_layout_horizontal_margin = 0x7f06016f;
        public static final int spr_iam_main_button_margin = 0x7f060170;
        public static final int spr_iam_title_padding = 0x7f060171;
    }

    public static final class id {
        private id() {
        }

        public static final int spr_iam_button_container = 0x7f080372;
        public static final int spr_iam_content_scroll = 0x7f080373;
        public static final int spr_iam_image = 0x7f080374;
        public static final int spr_iam_image_container = 0x7f080375;
        public static final int spr_iam_main_button = 0x7f080376;
        public static final int spr_iam_message_content = 0x7f080377;
        public static final int spr_iam_message_layout = 0x7f080378;
        public static final int spr_iam_root_layout = 0x7f080379;
        public static final int spr_iam_subtitle = 0x7f08037a;
        public static final int spr_iam_title = 0x7f08037b;
    }

    public static final class integer {
        private integer() {
        }

        public static final int spr_iam_button_max_lines = 0x7f090014;
        public static final int spr_iam_subtitle_max_lines = 0x7f090015;
        public static final int spr_iam_subtitle_no_image_max_lines = 0x7f090016;
        public static final int spr_iam_title_max_lines = 0x7f090017;
    }

    public static final class layout {
        private layout() {
        }

        public static final int spr_iam_image_layout = 0x7f0b00e6;
        public static final int spr_iam_modal = 0x7f0b00e7;
        public static final int spr_iam_title_layout = 0x7f0b00e8;
    }
}
