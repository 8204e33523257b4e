package com.galrano.launcher.feature.hub;

public final class R {
    private R() {
    }
}
