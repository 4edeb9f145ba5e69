package com.valvitec.tv;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_banner                = 0x7f0800ad;
        public static int ic_launcher_foreground   = 0x7f0800b4;
        public static int progress_bg              = 0x7f0800f5;
        public static int progress_fill            = 0x7f0800f6;
        public static int debug_btn_bg             = 0x7f080057;
        public static int debug_btn_red            = 0x7f080058;
        public static int download_bg              = 0x7f080059;
        public static int pairing_bg               = 0x7f0800f4;
        public static int empty_bg                 = 0x7f08005a;
        public static int focus_bg                 = 0x7f0800ac;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher              = 0x7f0f0000;
        private mipmap() {}
    }

    public static final class color {
        public static int ic_launcher_background   = 0x7f060040;
        public static int brand_primary            = 0x7f060023;
        public static int brand_secondary          = 0x7f060024;
        public static int brand_accent             = 0x7f060022;
        public static int surface_dark             = 0x7f060094;
        public static int border_subtle            = 0x7f060021;
        public static int text_primary             = 0x7f06009c;
        public static int text_secondary           = 0x7f06009d;
        public static int text_muted               = 0x7f06009b;
        public static int progress_track           = 0x7f06008d;
        private color() {}
    }

    public static final class string {
        public static int app_name                 = 0x7f12001c;
        public static int brand_name               = 0x7f12001d;
        public static int brand_tagline            = 0x7f12001e;
        public static int download_files           = 0x7f120026;
        public static int download_preparing       = 0x7f120027;
        public static int empty_title              = 0x7f120029;
        public static int empty_subtitle           = 0x7f120028;
        public static int pairing_title            = 0x7f120086;
        public static int pairing_hint             = 0x7f120085;
        public static int pairing_waiting          = 0x7f120087;
        private string() {}
    }

    public static final class layout {
        public static int activity_main            = 0x7f0e001c;
        public static int splash_screen            = 0x7f0e0077;
        private layout() {}
    }

    public static final class id {
        public static int web_view                 = 0x7f0b01c1;
        public static int image_view               = 0x7f0b00fe;
        public static int player_view              = 0x7f0b015b;
        public static int status_text              = 0x7f0b0190;
        public static int download_view            = 0x7f0b0093;
        public static int progress_bar             = 0x7f0b015e;
        public static int download_percent         = 0x7f0b0090;
        public static int download_progress        = 0x7f0b0091;
        public static int download_text            = 0x7f0b0092;
        public static int download_detail          = 0x7f0b008f;
        public static int empty_view               = 0x7f0b0097;
        public static int secret_menu              = 0x7f0b017a;
        public static int btn_exit                 = 0x7f0b005f;
        public static int btn_cache                = 0x7f0b005e;
        public static int secret_info              = 0x7f0b0179;
        public static int btn_pairing              = 0x7f0b0060;
        public static int pairing_view             = 0x7f0b0153;
        public static int pairing_code             = 0x7f0b0150;
        public static int pairing_spinner          = 0x7f0b0151;
        public static int pairing_status           = 0x7f0b0152;
        public static int visualizer_view          = 0x7f0b01c0;
        public static int splash_text              = 0x7f0b0189;
        public static int splash_logo              = 0x7f0b0186;
        public static int splash_sub               = 0x7f0b0188;
        public static int splash_spinner           = 0x7f0b0187;
        private id() {}
    }

    public static final class style {
        public static int Theme_ValviTec          = 0x7f130154;
        public static int DebugButton              = 0x7f1300a1;
        public static int DebugButtonRed           = 0x7f1300a2;
        private style() {}
    }

    public static final class xml {
        public static int network_security_config  = 0x7f160001;
        public static int file_paths               = 0x7f160000;
        private xml() {}
    }
}
