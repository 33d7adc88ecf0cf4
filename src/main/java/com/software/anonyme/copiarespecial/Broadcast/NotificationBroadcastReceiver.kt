package com.software.anonyme.copiarespecial.Broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.software.anonyme.copiarespecial.MainActivity

/**
 * Recebe o toque na notificação do ServiceMain e abre a tela principal.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A receiver has no task of its own, so the activity starts in a new one.
        val abrirTela = Intent(context, MainActivity::class.java)
        abrirTela.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(abrirTela)
    }
}
