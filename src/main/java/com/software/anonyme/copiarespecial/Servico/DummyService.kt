/*
 * Posts an empty foreground notification under the same id that ServiceMain uses, then stops
 * itself immediately. onDestroy calls stopForeground(true), which removes that notification.
 */
package com.software.anonyme.copiarespecial.Servico

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

class DummyService : Service() {
    private val MYAPP_NOTIFICATION_ID = -793531

    override fun onCreate() {
        super.onCreate()

        val builder = Notification.Builder(this)
        startForeground(MYAPP_NOTIFICATION_ID, builder.notification)
        stopSelf()
    }

    override fun onDestroy() {
        stopForeground(true)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
