/*
 * Runs once per process: it stores the Application in Utils.app, which AppConfig's getters and the
 * helpers read, then reloads AppConfig's stored values and starts AdManager.
 */
package com.selvebex.meditate

import android.app.Application
import unnamed.AdManager
import unnamed.AppConfig
import unnamed.AppConfigProvider
import unnamed.Utils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.app = this
        AppConfig.init()
        AdManager.init(this, AppConfigProvider(""))
    }
}
