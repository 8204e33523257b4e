package com.galrano.launcher.feature.widgets;

public final class R {

    private R() {
        // Not instantiable.
    }

    public static final class xml {
        private xml() {
        }

        public static int corpus_widget_info = 2131886084;
        public static int constella_widget_info = 2131886083;
        public static int akasha_widget_info = 2131886080;
        public static int astrae_widget_info = 2131886081;
        public static int calendar_widget_info = 2131886082;
        public static int sapientia_widget_info = 2131886087;
    }
}
