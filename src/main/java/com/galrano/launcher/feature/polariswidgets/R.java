package com.galrano.launcher.feature.polariswidgets;

public final class R {
    private R() {
    }
}
