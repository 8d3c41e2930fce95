package com.telralia.h5embedding;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher_foreground = 2131165273;

        private drawable() {
        }
    }


    public static final class xml {
        public static final int network_security_config = 2131886080;

        private xml() {
        }
    }

    public static final class id {
        public static final int gogle = 2131230805;
        public static final int inter_btn = 2131230814;
        public static final int pay_btn = 2131230836;
        public static final int reward_btn = 2131230840;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_game_main = 2131427356;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int gaming = 2131689502;
        public static final int load_interstitial_ad = 2131689503;
        public static final int load_open_ad = 2131689504;
        public static final int load_video_ad = 2131689505;
        public static final int show_interstitial_ad = 2131689507;
        public static final int start_pay = 2131689508;
        public static final int test = 2131689510;
        public static final int view_inter_ad = 2131689511;
        public static final int view_open_ad = 2131689512;
        public static final int view_video_ad = 2131689513;

        private string() {
        }
    }

    public static final class style {
        public static final int MyPlayGameTheme = 2131755169;

        private style() {
        }
    }
}
