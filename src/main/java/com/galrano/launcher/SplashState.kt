package com.galrano.launcher

/** Whether the splash has already been shown during this process. */
object SplashState {
    @Volatile var shown = false
}
