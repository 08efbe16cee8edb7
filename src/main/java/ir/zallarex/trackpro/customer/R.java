package ir.zallarex.trackpro.customer;

public final class R {

    public static final class string {
        public static int app_name           = 0x7f0a0003;

        public static int login_title        = 0x7f0a0030;
        public static int login_serial_hint  = 0x7f0a002f;

        private string() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040009;
        public static int sana_logo              = 0x7f040028;
        public static int traxx_logo             = 0x7f04002b;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher       = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_TrackProCustomer = 0x7f0b000a;
        private style() {}
    }

    public static final class font {
        public static int vazirmatn_regular = 0x7f050002;
        public static int vazirmatn_medium  = 0x7f050001;
        public static int vazirmatn_bold    = 0x7f050000;

        public static int yekan_regular     = 0x7f050004;
        public static int yekan_full        = 0x7f050003;

        private font() {}
    }

    private R() {}
}
