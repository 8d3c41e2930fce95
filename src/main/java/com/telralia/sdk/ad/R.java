package com.telralia.sdk.ad;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int telralia_enable_debug = 2130968578;
        public static final int telralia_enable_preload_ad = 2130968579;

        private bool() {
        }
    }

    public static final class drawable {
        public static final int telralia_ad_spalsh_skip = 2131165271;

        private drawable() {
        }
    }

    public static final class integer {
        public static final int telralia_first_launcher_splash_max_delay_second = 2131296259;
        public static final int telralia_second_launcher_splash_max_delay_second = 2131296260;

        private integer() {
        }
    }
}
