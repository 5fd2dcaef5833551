package com.ralmevio.community;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int brand_primary = 0x7f020003;
        public static int brand_dark = 0x7f020002;
        public static int ic_launcher_background = 0x7f020006;
        public static int splash_bg = 0x7f020009;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f040007;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
        public static int brand = 0x7f090002;
    }

    public static final class style {
        private style() {}
        public static int Theme_RalmevioCommunity = 0x7f0a0008;
        public static int Theme_RalmevioCommunity_Splash = 0x7f0a0009;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0c0000;
    }
}
