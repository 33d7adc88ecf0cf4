/*
 * Checks ServiceMain and DummyService under Robolectric: the ongoing foreground notification both
 * post under one id, the sticky restart mode, and how the service reacts to clipboard changes. The
 * clipboard tests watch the window manager shadow's views, where any overlay would appear. The
 * last test sends the notification's content intent and reads which activity the application
 * shadow recorded as started.
 */
package com.software.anonyme.copiarespecial.Servico

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import com.software.anonyme.copiarespecial.MainActivity
import com.software.anonyme.copiarespecial.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class ServiceMainTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notificacoes = app.getSystemService(NotificationManager::class.java)
    /**
     * The id both services post their notification under; the tests only compare it.
     */
    private val idNotificacao = -793531
    private val janelas = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))

    @Test
    fun servicoPostaANotificacaoEmPrimeiroPlanoESoltaAAreaDeTransferencia() {
        val controller = Robolectric.buildService(ServiceMain::class.java).create()
        val servico = controller.get()
        // A null intent, as on a restart by the system, still returns START_STICKY, which asks
        // Android to recreate the service if it is killed.
        assertEquals(Service.START_STICKY, servico.onStartCommand(null, 0, 1))

        val notificacao = shadowOf(notificacoes).getNotification(idNotificacao)
        assertEquals(app.getString(R.string.notify_titulo), notificacao.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.notify_descricao), notificacao.extras.getString(Notification.EXTRA_TEXT))
        // The notification names this channel, and the channel must also exist, since from Android
        // 8 a notification on a missing channel is not shown.
        assertEquals("copiar_especial_ongoing", notificacao.channelId)
        assertNotNull(notificacoes.getNotificationChannel("copiar_especial_ongoing"))
        // The ongoing flag keeps the user from swiping the notification away.
        assertTrue(notificacao.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(idNotificacao, shadowOf(servico).lastForegroundNotificationId)
        assertFalse(shadowOf(servico).isForegroundStopped)

        // After destroy, a new text clip adds no overlay, so the clipboard listener must be
        // removed when the service ends.
        controller.destroy()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "texto"))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(janelas.views.isEmpty())
    }

    @Test
    fun areaDeTransferenciaLimpaNaoMostraOBotaoNemDerrubaOServico() {
        Robolectric.buildService(ServiceMain::class.java).create()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).clearPrimaryClip()
        // An empty clipboard produces no overlay, and the listener does not crash the service.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(janelas.views.isEmpty())
    }

    @Test
    fun dummyServiceEntraEmPrimeiroPlanoComOMesmoIdEPara() {
        val servico = Robolectric.buildService(DummyService::class.java).create().get()
        assertEquals(idNotificacao, shadowOf(servico).lastForegroundNotificationId)
        // DummyService enters the foreground under the same id and then stops itself.
        assertTrue(shadowOf(servico).isStoppedBySelf)
    }

    @Test
    fun toqueNaNotificacaoAbreATelaPrincipal() {
        Robolectric.buildService(ServiceMain::class.java).create().startCommand(0, 1)
        // Sending the content intent does what a tap would, and idling the looper delivers it.
        shadowOf(notificacoes).getNotification(idNotificacao).contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        val aberta = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, aberta.component!!.className)
        // The activity is started from outside any activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(aberta.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
