package com.galrano.launcher.system;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_notification = 2131165244;
    }
}
