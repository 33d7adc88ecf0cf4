/*
 * A long-running foreground service that watches the system clipboard and forwards each new piece
 * of copied text to a ControlaCopiar instance. onCreate registers the clipboard listener and
 * onDestroy removes it. onStartCommand posts the ongoing notification and enters the foreground,
 * and on SDK 24 and below it also starts DummyService. clipboardManager, the listener and
 * controlaCopiar are all lazy, so each is created on first use and then reused for the life of the
 * service.
 */
package com.software.anonyme.copiarespecial.Servico

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat

import com.software.anonyme.copiarespecial.R
import com.software.anonyme.copiarespecial.Broadcast.NotificationBroadcastReceiver
import com.software.anonyme.copiarespecial.ControleWindowManager.ControlaCopiar

class ServiceMain : Service() {

    /**
     * This is the same value DummyService uses, so both services post under one notification id.
     */
    private val MYAPP_NOTIFICATION_ID = -793531

    private val clipboardManager: ClipboardManager by lazy { getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    private val clipChangedListener: ClipboardManager.OnPrimaryClipChangedListener by lazy {
        object : ClipboardManager.OnPrimaryClipChangedListener {
            override fun onPrimaryClipChanged() {
                // Runs on every clipboard change, including copies made by this app. Only the
                // first item's text is passed on; clips without text and a cleared clipboard are ignored.
                val texto = clipboardManager.primaryClip?.getItemAt(0)?.text
                if (texto != null) {
                    val conteudo = texto.toString()
                    controlaCopiar.novoTexto(conteudo)
                }
            }
        }
    }
    /**
     * Created on the first clipboard change that carries text, not when the service starts.
     */
    private val controlaCopiar by lazy { ControlaCopiar(this) }


    override fun onCreate() {
        super.onCreate()
        iniciaClipBoard()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start request, so each startService call rebuilds and reposts the
        // notification.
        iniciaNotificacao(applicationContext)

        // Covers API 24 and earlier; DummyService posts and then withdraws a notification with the
        // same id.
        if (Build.VERSION.SDK_INT <= 24)
            startService(Intent(this, DummyService::class.java))

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null Intent, which is why the parameter is nullable.
        return Service.START_STICKY
    }


    private fun iniciaClipBoard() {
        // The same listener instance must be passed to removePrimaryClipChangedListener in
        // onDestroy, and the lazy delegate guarantees that.
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener)
    }


    private fun iniciaNotificacao(context: Context) {
        val titulo = resources.getString(R.string.notify_titulo)
        val descricao = resources.getString(R.string.notify_descricao)
        val idCanal = "copiar_especial_ongoing"

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O onward; on older releases the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does no harm, so repeated starts can reach
            // this line again.
            val mChannel = NotificationChannel(idCanal, titulo, NotificationManager.IMPORTANCE_MIN)
            mChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(mChannel)

        }

        // setOngoing keeps the user from swiping the notification away, and PRIORITY_MIN matches
        // the channel's IMPORTANCE_MIN on releases before O.
        val notificationBuilder = NotificationCompat.Builder(context, idCanal)
                .setSmallIcon(R.drawable.ic_copiar)
                .setContentTitle(titulo)
                .setContentText(descricao)
                .setColor(resources.getColor(R.color.primary_color))
                .setOngoing(true)
                .setWhen(0)
                .setChannelId(idCanal)
                .setPriority(Notification.PRIORITY_MIN)


        // Tapping the notification sends a broadcast to NotificationBroadcastReceiver. Request
        // code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across restarts.
        val broadcastClick = PendingIntent.getBroadcast(this, 1,
                Intent(this, NotificationBroadcastReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)

        notificationBuilder.setContentIntent(broadcastClick)

        val notification = notificationBuilder.build()
        // Calling notify and then startForeground with the same id shows a single notification,
        // and that notification becomes the foreground one.
        notificationManager.notify(MYAPP_NOTIFICATION_ID, notification)
        startForeground(MYAPP_NOTIFICATION_ID, notification)

    }


    override fun onDestroy() {
        // Unregistering first keeps clipboard callbacks from reaching a service that is being
        // destroyed.
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener)

        stopForeground(true)

        super.onDestroy()
    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
