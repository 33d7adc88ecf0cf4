/*
 * Shows a small floating button near the right edge at mid-height. Tapping it hides the button and
 * hands the current texto to a ControlaCopiarAcoes panel, which takes over.
 */
package com.software.anonyme.copiarespecial.ControleWindowManager

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageButton

import com.software.anonyme.copiarespecial.Globais.Utilitarios
import com.software.anonyme.copiarespecial.R

class ControlaCopiar(context: Context): ControleWindowManager(context) {
    private val controlaAcoes = ControlaCopiarAcoes(context)

    override fun onIniciaView() {
        // This runs from the base constructor before controlaAcoes is assigned. That is why the
        // field is read only inside the click lambda.
        view.findViewById<ImageButton>(R.id.bt_opcoes).setOnClickListener {
            this.removeView()
            controlaAcoes.novoTexto(texto)
        }
    }

    override fun onAplicaDimensao(params: WindowManager.LayoutParams) {
        params.apply{
            gravity = Gravity.LEFT or Gravity.TOP
            x = (tamanhoTela.x - Utilitarios.DpToPx(context, 55)).toInt()
            y = (tamanhoTela.y * 0.5).toInt()
                windowAnimations =  android.R.style.Animation_Dialog
        }
    }

    override fun getLayout(): Int {
        return R.layout.layout_float_button
    }


}
