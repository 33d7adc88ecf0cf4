package com.software.anonyme.copiarespecial.Custom

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.KeyEvent

/**
 * Fundo das janelas sobrepostas: a tecla voltar que chega ao layout avisa o listener e é
 * consumida; as outras teclas seguem para as views filhas.
 */
class ConstraintLayoutCustom(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var onKeyPressListener: OnKeyPress? = null

    fun setOnKeyPressListener(listener: OnKeyPress) {
        this.onKeyPressListener = listener
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK)
            return super.dispatchKeyEvent(event)

        if (event.action == KeyEvent.ACTION_UP)
            onKeyPressListener?.onKeyPress()
        return true
    }

    interface OnKeyPress {
        fun onKeyPress()
    }
}
