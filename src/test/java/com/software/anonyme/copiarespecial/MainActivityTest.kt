/*
 * Checks MainActivity's two controls under Robolectric: the start/stop button, whose label follows
 * the stored start flag, and the overlay-permission row, whose icon follows whether overlays may
 * be drawn. The tests flip the permission with ShadowSettings and the flag with Utilitarios, then
 * read the services the application shadow recorded as started or stopped. Each opening builds a
 * fresh activity, so whatever is set before abrir() is what the screen reads on creation, while
 * later changes show only after a click or an activity result.
 */
package com.software.anonyme.copiarespecial

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.software.anonyme.copiarespecial.Globais.Utilitarios
import com.software.anonyme.copiarespecial.Servico.ServiceMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * setup() runs the activity through create, start and resume, so views are bound and the
     * initial state has been read.
     */
    private fun abrir() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Gives the drawable resource id the status icon was created from, for comparison with
     * R.drawable ids.
     */
    private fun icone(tela: MainActivity) = shadowOf(tela.ivStatus.background).createdFromResId

    private fun rotulo(tela: MainActivity) = tela.buttonService.text.toString()

    /** The overlay settings screen for this package, asked with request code 2080. */
    private fun assertPedePermissao(tela: MainActivity): Intent {
        // Reading the next request also removes it from the shadow's queue, so each call checks a
        // new request.
        val pedido = shadowOf(tela).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pedido.intent.action)
        assertEquals(Uri.parse("package:" + app.packageName), pedido.intent.data)
        assertEquals(2080, pedido.requestCode)
        return pedido.intent
    }

    /** A tap on the permission row, then the return from the settings screen. */
    private fun voltarDaPermissao(tela: MainActivity) {
        tela.clPermissaoSobreposicao.performClick()
        // A canceled result is enough: the outcome follows the overlay permission at the time of
        // return, not the result code.
        shadowOf(tela).receiveResult(assertPedePermissao(tela), Activity.RESULT_CANCELED, null)
    }

    @Test
    fun abreComRotuloDoFlagEIconeDaPermissao() {
        // With nothing set, the flag reads false and overlays are not allowed.
        var tela = abrir()
        assertEquals(tela.getString(R.string.st_iniciar), rotulo(tela))
        assertEquals(R.drawable.ic_un_check, icone(tela))

        // The flag and the permission are set before opening because the screen reads them when it
        // is created.
        Utilitarios.setIniciarServico(app, true)
        ShadowSettings.setCanDrawOverlays(true)
        tela = abrir()
        assertEquals(tela.getString(R.string.st_parar), rotulo(tela))
        assertEquals(R.drawable.ic_check, icone(tela))
    }

    @Test
    fun linhaDaPermissaoAbreConfiguracaoEORetornoIniciaOuParaOServico() {
        val tela = abrir()
        // The permission is granted while the settings screen is open; on return the service
        // starts, the flag is stored as true and the icon turns checked.
        ShadowSettings.setCanDrawOverlays(true)
        voltarDaPermissao(tela)
        assertEquals(ServiceMain::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(Utilitarios.isIniciarServico(app))
        assertEquals(R.drawable.ic_check, icone(tela))

        // The permission is revoked; on return the running service is stopped, and the flag and
        // the icon revert.
        ShadowSettings.setCanDrawOverlays(false)
        voltarDaPermissao(tela)
        assertEquals(ServiceMain::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(Utilitarios.isIniciarServico(app))
        assertEquals(R.drawable.ic_un_check, icone(tela))
    }

    @Test
    fun linhaDaPermissaoAbaixoDoAndroid6NaoAbreConfiguracao() {
        val tela = abrir()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced below Android 6, where there is no overlay settings screen to ask, and
        // it is restored in finally because the field is static and would leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            tela.clPermissaoSobreposicao.performClick()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertNull(shadowOf(tela).nextStartedActivityForResult)
    }

    @Test
    fun iniciarSemPermissaoMostraODialogoENaoIniciaOServico() {
        val tela = abrir()
        // Without overlay permission the start button only shows the explanation; no service
        // starts and the flag stays false.
        tela.buttonService.performClick()

        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogo.isShowing)
        assertEquals(tela.getString(R.string.titulo_validacao_sobrepor_aplicacao),
            dialogo.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(tela.getString(R.string.mensagem_validacao_sobrepor_aplicacao),
            dialogo.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(Utilitarios.isIniciarServico(app))

        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog delivers its button click through a handler message, so the looper must run
        // before the settings request appears.
        shadowOf(Looper.getMainLooper()).idle()
        assertPedePermissao(tela)
    }

    @Test
    fun iniciarEPararAlternamOServicoOFlagEORotulo() {
        // The permission is granted first; otherwise the click would show the dialog instead.
        ShadowSettings.setCanDrawOverlays(true)
        val tela = abrir()

        tela.buttonService.performClick()
        assertEquals(ServiceMain::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(Utilitarios.isIniciarServico(app))
        assertEquals(tela.getString(R.string.st_parar), rotulo(tela))

        // A second click stops the same service and restores the flag and the label.
        tela.buttonService.performClick()
        assertEquals(ServiceMain::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(Utilitarios.isIniciarServico(app))
        assertEquals(tela.getString(R.string.st_iniciar), rotulo(tela))
    }
}
