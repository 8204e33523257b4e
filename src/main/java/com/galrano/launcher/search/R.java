package com.galrano.launcher.search;

public final class R {
    private R() {
    }
}
