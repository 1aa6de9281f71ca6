/*
 * Sets up the process-wide application object. It installs multidex before anything else runs, and
 * in onCreate it records itself in the companion instance. It then initializes Firebase with Play
 * Integrity as the App Check provider, and starts the dialer service when the stored login flag is
 * set. activateService is the shared entry point for starting that service.
 */
package com.prirara.voizcall.app.java.utility.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.prirara.voizcall.app.java.utility.backgroundservice.VoizCallDialerService

class CrashApplicationClass : MultiDexApplication() {
    private var crashApplication: CrashApplicationClass? = null
    internal lateinit var context: Context
    val tag = "CrashApplicationClass"

    companion object {
        lateinit var instance: CrashApplicationClass
        var TAG = CrashApplicationClass::class.java.simpleName
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        crashApplication = this
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        this.crashApplication = this
        context = this
        // Firebase must be initialized before FirebaseAppCheck.getInstance, which reads the
        // default Firebase app.
        FirebaseApp.initializeApp(context)
        val firebaseAppCheck = FirebaseAppCheck.getInstance()
        firebaseAppCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance()
        )
        // The dialer service is started at process start only for a logged-in user; otherwise
        // nothing is started here.
        val prefManager = PrefManager(context)
        if (prefManager.isLoggedIn) {
            activateService()
        }

    }

    fun activateService() {
        // Skips the start when the service is already running, so repeated calls do not send a
        // second start intent. On API 26 and later the foreground variant is used, and any start
        // failure is logged under tag and swallowed.
        if (!Constant.isServiceRunning(context, VoizCallDialerService::class.java.name)) {
            try {
                val serviceIntent = Intent(context, VoizCallDialerService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
            } catch (exp: Exception) {
                Log.e(tag, "Exception startService : " + exp.localizedMessage)
            }
        }
    }

    fun getInstance(): CrashApplicationClass {
        if (crashApplication == null) {
            crashApplication = CrashApplicationClass()
        }
        return crashApplication!!
    }

}
