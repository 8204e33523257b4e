package com.galrano.launcher.feature.widgethost;

public final class R {
    private R() {
    }
}
