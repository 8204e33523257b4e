package com.galrano.launcher

import android.app.Application
import androidx.work.Configuration
import com.galrano.launcher.data.remote.GalranoSupabaseClient

/**
 * The launcher's Application: builds the [AppContainer] once per process, after the Supabase
 * client has its settings, and resumes a mission that was being tracked when the process died.
 * It also gives WorkManager its configuration, for a start where androidx.startup's provider did
 * not initialise it (Glance runs the home-screen widgets' updates through WorkManager).
 */
class GalranoLauncherApp : Application(), Configuration.Provider {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        GalranoSupabaseClient.init(this)
        container = AppContainer(this)
        container.missionTracker.resume()
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
