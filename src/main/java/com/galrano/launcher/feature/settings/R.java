package com.galrano.launcher.feature.settings;

public final class R {
    private R() {
    }
}
