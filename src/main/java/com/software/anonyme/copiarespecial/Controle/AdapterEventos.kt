/*
 * Shows one image button per integer event code in itens. On bind, getImagem turns the code into a
 * drawable id, getBitmap renders that drawable to a bitmap for the button, and a click hands the
 * same code to the listener registered through setOnSelecionaEventoListener. The listener is
 * optional, so clicks made before one is registered do nothing.
 */
package com.software.anonyme.copiarespecial.Controle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.software.anonyme.copiarespecial.R

/**========================================================
 *
 * Adapter responsável por gerenciar a lista de opções
 * para copiar
 *
 ========================================================*/

class AdapterEventos(var context:Context, var itens:List<Int>): RecyclerView.Adapter<OpcoesHolder>() {

    /**
     * These codes are the values expected in itens and passed back to the listener; getImagem maps
     * each one to its icon.
     */
    companion object {
        const val EVENTO_ABRIR_NAVEGADOR = 1
        const val EVENTO_ADICIONAR_CONTATO = 2
        const val EVENTO_COMPARTILHAR_TEXTO = 3
        const val EVENTO_INICIAR_LIGACAO = 5
        const val EVENTO_ENVIAR_MENSAGEM = 6
        const val EVENTO_PESQUISA_GOOGLE = 7
        const val EVENTO_ABRE_TRADUTOR = 8
        const val EVENTO_COPIAR = 9
    }

    /**
     * Stays null until setOnSelecionaEventoListener is called.
     */
    private var onSelecionaEventoListener:OnSelecionaEventoListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OpcoesHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_evento, parent, false)

        return OpcoesHolder(view)
    }

    override fun getItemCount(): Int {
        return itens.size
    }


    /**
     * The click lambda reads the listener field when the click happens, not at bind time, so a
     * listener registered after binding still receives clicks.
     */
    override fun onBindViewHolder(holder: OpcoesHolder, index:Int) {

        // The code is captured here, so the click reports this row's code, e.g. itens = [1, 9] and
        // a click on index 1 reports 9.
        val item = itens[index]

        val imagem = getImagem(item)

        holder.ibOpcao.setImageBitmap( getBitmap(imagem) )

        holder.ibOpcao.setOnClickListener {
            onSelecionaEventoListener?.onEventoSelecionado(item)
        }
    }

    /**
     * Draws the drawable at its intrinsic width and height onto a new ARGB_8888 bitmap through a
     * Canvas, creating a new bitmap on every bind.
     */
    private fun getBitmap(drawableRes: Int): Bitmap {

        val drawable = context.getDrawable(drawableRes)

        val canvas = Canvas()
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        canvas.setBitmap(bitmap)
        // Without bounds the drawable would not be drawn at the bitmap's size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)

        return bitmap
    }

    fun setOnSelecionaEventoListener(listener: OnSelecionaEventoListener) {
        this.onSelecionaEventoListener = listener
    }

    private fun getImagem(evento: Int): Int {

        // This default covers EVENTO_COPIAR and any code the when does not list, so a code such as
        // 4 also gets the copy icon.
        var id = R.drawable.ic_copiar

        when(evento) {

            EVENTO_ABRIR_NAVEGADOR -> id = R.drawable.ic_navegador
            EVENTO_ADICIONAR_CONTATO -> id = R.drawable.ic_adicionar_contato
            EVENTO_COMPARTILHAR_TEXTO -> id = R.drawable.ic_compartilhar
            EVENTO_ENVIAR_MENSAGEM -> id = R.drawable.ic_enviar_mensagem
            EVENTO_INICIAR_LIGACAO -> id = R.drawable.ic_iniciar_ligacao
            EVENTO_PESQUISA_GOOGLE -> id = R.drawable.ic_pesquisa_google
            EVENTO_ABRE_TRADUTOR -> id = R.drawable.ic_abre_tradutor
        }

        return id
    }

    /** **********************************************
     *
     *  Interface listener para interações
     *
     ** **********************************************/

    interface OnSelecionaEventoListener{
        /**
         * Receives the exact integer taken from itens for the clicked row.
         */
        fun onEventoSelecionado( idEvento:Int)
    }
}
