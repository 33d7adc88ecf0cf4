/*
 * Shows a full-width panel over the top 40% of the screen, with the text in an editable field and
 * a horizontal list of actions chosen to suit that text. novoTexto in the base class stores the
 * text and shows the window, then onExecutaAcao fills the field and builds the list. Choosing an
 * action takes the possibly edited text, closes the panel and dispatches to ControleEventos; any
 * exception thrown there becomes a short error toast.
 */
package com.software.anonyme.copiarespecial.ControleWindowManager

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.ImageButton
import android.widget.Toast

import com.software.anonyme.copiarespecial.Controle.AdapterEventos
import com.software.anonyme.copiarespecial.R
import com.software.anonyme.copiarespecial.Servico.ControleEventos

class ControlaCopiarAcoes(context: Context): ControleWindowManager(context) {
    val etConteudo: AppCompatEditText by lazy { view.findViewById<AppCompatEditText>(R.id.et_conteudo) }

    override fun onIniciaView() {
        view.findViewById<ImageButton>(R.id.bt_sair).setOnClickListener {
            this.removeView()
        }

    }

    override fun onAplicaDimensao(params: WindowManager.LayoutParams) {
        params.apply {
            x = 0
            y = 0
            width = tamanhoTela.x
            // Example: a screen 2000 px tall gives an 800 px panel.
            height = (tamanhoTela.y * 0.40).toInt()
            gravity = Gravity.LEFT or Gravity.TOP
            windowAnimations =  android.R.style.Animation_Dialog
        }
    }

    override fun onExecutaAcao() {
        this.etConteudo.setText(this.texto)
        iniciarEventos()
    }

    private fun iniciarEventos() {
        // Ids dos eventos tratados em executarEvento
        val acoes = if (!URLUtil.isValidUrl(this.texto)){
            // A valid URL gets only the browser and share actions. Otherwise dashes and dots are
            // dropped and spaces and control characters are trimmed from both ends, so
            // "123-456.78" becomes "12345678" and gets the phone actions. Inner spaces stay, so
            // "12 34" gets the plain-text actions. An empty text also matches the digit pattern.
            val textoNumero = this.texto.replace("-", "").replace(".", "").trim { it <= ' ' }
            if (textoNumero.matches(Regex("^[0-9]*$")))
                arrayListOf(AdapterEventos.EVENTO_INICIAR_LIGACAO, AdapterEventos.EVENTO_ENVIAR_MENSAGEM, AdapterEventos.EVENTO_ADICIONAR_CONTATO,
                        AdapterEventos.EVENTO_COMPARTILHAR_TEXTO, AdapterEventos.EVENTO_PESQUISA_GOOGLE, AdapterEventos.EVENTO_COPIAR)
            else
                arrayListOf(AdapterEventos.EVENTO_COMPARTILHAR_TEXTO, AdapterEventos.EVENTO_PESQUISA_GOOGLE, AdapterEventos.EVENTO_ABRE_TRADUTOR, AdapterEventos.EVENTO_COPIAR)
        } else {
            arrayListOf(AdapterEventos.EVENTO_ABRIR_NAVEGADOR, AdapterEventos.EVENTO_COMPARTILHAR_TEXTO)
        }

        val adapterEventos = AdapterEventos(context, acoes)
        adapterEventos.setOnSelecionaEventoListener(object : AdapterEventos.OnSelecionaEventoListener {
            override fun onEventoSelecionado(idEvento: Int) {
                // Reads the field again so edits made in the panel are used, and removes the
                // window before the action runs.
                texto = etConteudo.text.toString()
                removeView()
                executarEvento(idEvento)
            }

        })

        view.findViewById<RecyclerView>(R.id.rv_opcoes).apply {
            // The third argument reverses the layout, so in left-to-right layouts the first action
            // in the list sits at the right end.
            layoutManager = LinearLayoutManager(this@ControlaCopiarAcoes.context, LinearLayoutManager.HORIZONTAL, true)
            adapter = adapterEventos
        }
    }

    private fun executarEvento(evento: Int) {
        try {
            // An id not listed here does nothing; every branch passes the current texto and
            // context.
            when (evento) {
                AdapterEventos.EVENTO_ABRIR_NAVEGADOR ->
                    ControleEventos.abrirNavegador(this.texto, context)
                AdapterEventos.EVENTO_ADICIONAR_CONTATO ->
                    ControleEventos.adicionaContato(this.texto, context)
                AdapterEventos.EVENTO_COMPARTILHAR_TEXTO ->
                    ControleEventos.compartilharTexto(this.texto, context)
                AdapterEventos.EVENTO_INICIAR_LIGACAO ->
                    ControleEventos.iniciarLigacao(this.texto, context)
                AdapterEventos.EVENTO_ENVIAR_MENSAGEM ->
                    ControleEventos.iniciarEnvioMensagem(this.texto, context)
                AdapterEventos.EVENTO_PESQUISA_GOOGLE ->
                    ControleEventos.pesquisarGoogle(this.texto, context)
                AdapterEventos.EVENTO_ABRE_TRADUTOR ->
                    ControleEventos.abreTradutor(this.texto, context)
                AdapterEventos.EVENTO_COPIAR ->
                    ControleEventos.copiarTexto(this.texto, context)

            }
        }
        catch (ex: Exception) {
            Toast.makeText(context, context.getText(R.string.erro_generico), Toast.LENGTH_SHORT).show()
        }

    }

    override fun getLayout(): Int {
        return R.layout.layout_acoes
    }
}
