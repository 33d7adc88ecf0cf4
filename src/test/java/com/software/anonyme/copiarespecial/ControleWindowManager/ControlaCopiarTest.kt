/*
 * Drives ServiceMain end to end under Robolectric: each test starts the service, puts clips on the
 * real clipboard service and then reads the overlay views the service has added to the window
 * manager. The helpers chain in a fixed order: copiar puts text on the clipboard and returns the
 * floating button, abrirPainel taps that button and returns the panel, and executar edits the
 * panel text and taps one action, so every action test runs the whole path. The main looper is
 * idled after each step because clipboard callbacks and click effects only happen once queued work
 * runs.
 */
package com.software.anonyme.copiarespecial.ControleWindowManager

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import com.software.anonyme.copiarespecial.Controle.AdapterEventos
import com.software.anonyme.copiarespecial.Controle.OpcoesHolder
import com.software.anonyme.copiarespecial.R
import com.software.anonyme.copiarespecial.Servico.ControleEventos
import com.software.anonyme.copiarespecial.Servico.ServiceMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.Locale

/** ServiceMain runs as Android starts it; text goes on the clipboard and the overlays are used. */
@RunWith(RobolectricTestRunner::class)
class ControlaCopiarTest {

    private val app = RuntimeEnvironment.getApplication()
    private val clipboard = app.getSystemService(ClipboardManager::class.java)
    /**
     * The shadow's views list holds the overlays that have been added and not yet removed, in
     * order of addition, so the last one is the newest and an empty list means nothing is shown.
     */
    private val janelas = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))

    @Before
    fun iniciarServico() {
        // Starting the service before each test registers its clipboard listener; startCommand(0,
        // 1) passes flags 0 and start id 1, as on a first start.
        Robolectric.buildService(ServiceMain::class.java).create().startCommand(0, 1)
    }

    /**
     * Runs everything queued on the main thread, such as the clipboard change callback and work
     * posted by click handlers; without it the overlays would not have changed yet.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Puts the clip on the clipboard; returns the newest overlay, the floating button for text. */
    private fun copiar(clip: ClipData): View? {
        clipboard.setPrimaryClip(clip)
        idle()
        // lastOrNull gives null when the clip added no overlay, which is how the non-text case is
        // detected.
        return janelas.views.lastOrNull()
    }

    /** Copies the text and taps the floating button: the panel is then the only overlay. */
    private fun abrirPainel(texto: String): View {
        copiar(ClipData.newPlainText("", texto))!!.findViewById<ImageButton>(R.id.bt_opcoes).performClick()
        idle()
        // single() fails if the floating button is still attached or no panel was added, so
        // opening the panel must also remove the button.
        val painel = janelas.views.single()
        // The panel shows the copied text exactly as copied, surrounding spaces included.
        assertEquals(texto, painel.findViewById<EditText>(R.id.et_conteudo).text.toString())
        return painel
    }

    private fun acoes(painel: View) = painel.findViewById<RecyclerView>(R.id.rv_opcoes)

    /** Opens the panel, edits the text and taps the action; returns the intent sent to another app. */
    private fun executar(copiado: String, editado: String, evento: Int): Intent? {
        val painel = abrirPainel(copiado)
        painel.findViewById<EditText>(R.id.et_conteudo).setText(editado)
        // indexOf gives -1 when the panel does not offer that action for this text, and the cast
        // of the missing holder then fails the test; the holder exists only because the list has
        // been laid out with all its rows.
        val posicao = (acoes(painel).adapter as AdapterEventos).itens.indexOf(evento)
        (acoes(painel).findViewHolderForAdapterPosition(posicao) as OpcoesHolder).ibOpcao.performClick()
        idle()
        // Every action closes the panel, including one that fails.
        assertFalse(painel.isAttachedToWindow)
        // Null when the action started no activity, as with copying.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun textoCopiadoMostraOBotaoNaBordaDireitaAMeiaAltura() {
        // A URI clip carries no text, so no overlay appears.
        assertNull(copiar(ClipData.newRawUri("", Uri.parse("content://imagem/1"))))

        val botao = copiar(ClipData.newPlainText("", "texto"))!!
        assertNotNull(botao.findViewById<ImageButton>(R.id.bt_opcoes))
        val params = botao.layoutParams as WindowManager.LayoutParams
        val tela = app.resources.displayMetrics
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        // The button sits 55 dp in from the right edge, truncated to whole pixels: at 1080 pixels
        // wide and density 2 that is 1080 - 110 = 970, and y is half the screen height.
        assertEquals(tela.widthPixels - (55 * tela.density).toInt(), params.x)
        assertEquals(tela.heightPixels / 2, params.y)
    }

    @Test
    fun painelMostraOTextoEAsAcoesDoSeuTipo() {
        // Each expected list is the adapter's item list in display order, for a link, for digits
        // with dots, a dash and spaces, and for plain words.
        for ((texto, esperadas) in listOf(
            "https://exemplo.com/a" to listOf(1, 3),
            " 123.456-78 " to listOf(5, 6, 2, 3, 7, 9),
            "olá mundo" to listOf(3, 7, 8, 9))) {
            val rvOpcoes = acoes(abrirPainel(texto))
            assertEquals(esperadas, (rvOpcoes.adapter as AdapterEventos).itens)
            // Every row is bound at once, so the list shows all actions without scrolling, and
            // each icon has an intrinsic width of 24 pixels.
            assertEquals(esperadas.size, rvOpcoes.childCount)
            for (i in 0 until rvOpcoes.childCount)
                assertEquals(24, (rvOpcoes.getChildAt(i) as ImageButton).drawable.intrinsicWidth)
        }
    }

    @Test
    fun acoesAbremOAppCertoComOTextoEditado() {
        // Each action uses the text as edited in the panel, not the copied text, so copied and
        // edited values differ in every case.
        val navegador = executar("https://exemplo.com/a", "https://exemplo.com/b", AdapterEventos.EVENTO_ABRIR_NAVEGADOR)!!
        assertEquals(Intent.ACTION_VIEW, navegador.action)
        assertEquals(Uri.parse("https://exemplo.com/b"), navegador.data)

        val contato = executar("123", "456", AdapterEventos.EVENTO_ADICIONAR_CONTATO)!!
        assertEquals(Intent.ACTION_INSERT, contato.action)
        assertEquals("456", contato.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals(Uri.parse("tel:456"), executar("123", "456", AdapterEventos.EVENTO_INICIAR_LIGACAO)!!.data)
        assertEquals(Uri.parse("sms:456"), executar("123", "456", AdapterEventos.EVENTO_ENVIAR_MENSAGEM)!!.data)

        val compartilhar = executar("texto", "a b&c", AdapterEventos.EVENTO_COMPARTILHAR_TEXTO)!!
        // Sharing wraps the ACTION_SEND intent in a chooser, so the plain-text intent is read from
        // the chooser's EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, compartilhar.action)
        val envio = compartilhar.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals("text/plain", envio.type)
        assertEquals("a b&c", envio.getStringExtra(Intent.EXTRA_TEXT))

        // Search and translation form-encode the text: a space becomes + and & becomes %26, giving
        // a+b%26c; the translation address also carries the device language as the target.
        assertEquals(Uri.parse("http://www.google.com/#q=a+b%26c"),
            executar("texto", "a b&c", AdapterEventos.EVENTO_PESQUISA_GOOGLE)!!.data)
        assertEquals(Uri.parse("https://translate.google.com/#auto/" + Locale.getDefault().language + "/a+b%26c"),
            executar("texto", "a b&c", AdapterEventos.EVENTO_ABRE_TRADUTOR)!!.data)

        // Copying puts the percent-decoded edited text back on the clipboard instead of starting
        // an app: %20 and + both become spaces, so a%20b+c turns into a b c.
        assertNull(executar("texto", "a%20b+c", AdapterEventos.EVENTO_COPIAR))
        assertEquals("a b c", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun acaoQueFalhaMostraOErroGenerico() {
        // 100% ends in an incomplete escape that cannot be decoded, so the copy fails; the panel
        // still closes, and the generic error toast appears instead.
        assertNull(executar("texto", "100%", AdapterEventos.EVENTO_COPIAR))
        assertEquals(app.getString(R.string.erro_generico), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sairVoltarEToqueForaFecham() {
        var painel = abrirPainel("texto")
        painel.findViewById<ImageButton>(R.id.bt_sair).performClick()
        assertFalse(painel.isAttachedToWindow)

        painel = abrirPainel("texto")
        // Keys other than back pass through, nothing handles them, and the panel stays.
        assertFalse(painel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)))
        assertTrue(painel.isAttachedToWindow)
        // Back is consumed on both press and release, but only the release closes the panel.
        assertTrue(painel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(painel.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertFalse(painel.isAttachedToWindow)

        val botao = copiar(ClipData.newPlainText("", "texto"))!!
        // Back closes the floating button as well.
        botao.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(botao.isAttachedToWindow)

        painel = abrirPainel("texto")
        // A touch outside the panel's window closes it.
        painel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        assertFalse(painel.isAttachedToWindow)
    }

    @Test
    fun compartilharImagemAbreOSeletorComAImagem() {
        // Called directly, without the overlays; the image path goes into EXTRA_STREAM of a JPEG
        // share inside a chooser.
        ControleEventos.compartilharImagem("file:///sdcard/foto.jpg", app)
        val envio = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals("image/jpeg", envio.type)
        assertEquals(Uri.parse("file:///sdcard/foto.jpg"), envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
