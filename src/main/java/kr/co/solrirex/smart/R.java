package kr.co.solrirex.smart;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 2131034137;
        public static int primary = 2131034877;
        public static int primaryDark = 2131034878;
        public static int black = 2131034146;
        public static int white = 2131034901;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165351;
        public static int ic_launcher_foreground = 2131165352;
        public static int background_splash = 2131165306;

        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 2131427357;
        public static int activity_first = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558402;
        public static int ic_launcher_foreground = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int exit_message = 2131755077;
        public static int project_id = 2131755205;
        public static int google_crash_reporting_api_key = 2131755085;
        public static int google_storage_bucket = 2131755086;
        public static int google_app_id = 2131755084;
        public static int gcm_defaultSenderId = 2131755082;
        public static int google_api_key = 2131755083;
        public static int loading_message = 2131755099;

        private string() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;
        public static int network_security_config = 2131951618;

        private xml() {}
    }

    public static final class id {
        public static int webView = 2131231221;

        private id() {}
    }

    public static final class style {
        public static int AppTheme = 2131820555;
        public static int AppTheme_Common = 2131820556;

        private style() {}
    }
}
