package com.garrebex.ndpsaipaycheckout;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int white = 2131035069;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 2131099796;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2131165370;
        public static final int ic_launcher_foreground = 2131165371;

        private drawable() {
        }
    }

    public static final class id {
        public static final int FirstFragment = 2131230725;
        public static final int SecondFragment = 2131230735;
        public static final int action_FirstFragment_to_SecondFragment = 2131230778;
        public static final int action_SecondFragment_to_FirstFragment = 2131230779;
        public static final int action_settings = 2131230796;
        public static final int button_first = 2131230854;
        public static final int button_second = 2131230855;
        public static final int nav_graph = 2131231154;
        public static final int nav_host_fragment_content_pay = 2131231156;
        public static final int textview_first = 2131231377;
        public static final int textview_second = 2131231378;
        public static final int webview_AIPAY_ID = 2131231429;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_pay = 2131427367;
        public static final int content_pay = 2131427381;
        public static final int fragment_first = 2131427406;
        public static final int fragment_second = 2131427407;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_pay = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int nav_graph = 2131689472;

        private navigation() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131886109;
        public static final int app_name = 2131886111;
        public static final int first_fragment_label = 2131886159;
        public static final int lorem_ipsum = 2131886170;
        public static final int next = 2131886280;
        public static final int previous = 2131886288;
        public static final int second_fragment_label = 2131886295;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Theme_NdpsLibraryDevelopment = 2131951740;
        public static final int Theme_NdpsLibraryDevelopment = 2131952321;

        private style() {
        }
    }
}
