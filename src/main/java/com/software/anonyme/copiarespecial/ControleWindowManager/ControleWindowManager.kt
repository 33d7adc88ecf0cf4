/*
 * Base for overlay windows drawn over other apps. Each instance inflates the layout from
 * getLayout, sets the window to close on a key press or touch, and shows it through the system
 * WindowManager. Subclasses supply the layout, listeners, placement and the action that runs after
 * showing. novoTexto stores the text, shows the view with freshly built LayoutParams, then calls
 * onExecutaAcao.
 */
package com.software.anonyme.copiarespecial.ControleWindowManager

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.software.anonyme.copiarespecial.Custom.ConstraintLayoutCustom
import com.software.anonyme.copiarespecial.R

abstract class ControleWindowManager(var context: Context) {
    protected val windowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    protected val view: View by lazy { LayoutInflater.from(context).inflate(this.getLayout(),  null) }
    /**
     * This block sits after the lazy windowManager and view so their delegates exist when the
     * hooks use them. Subclass overrides of onIniciaView run here, before the subclass's own
     * fields are set.
     */
    init {
        onIniciarObjetos()
    }

    protected open var texto: String = ""
    /**
     * Recomputed in pixels from the default display on every read.
     */
    protected val tamanhoTela: Point
        get() {
            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            return size
        }

    private fun onIniciarObjetos() {
        onIniciaFundo()
        onIniciaView()
    }

    // Fecha a janela ao pressionar uma tecla ou ao tocar na view
    private fun onIniciaFundo() {
        val clFundo = view.findViewById<ConstraintLayoutCustom>(R.id.cl_fundo)

        clFundo.setOnKeyPressListener(object : ConstraintLayoutCustom.OnKeyPress {
            override fun onKeyPress() {
                removeView()
            }
        })

        // Outside touches, delivered through FLAG_WATCH_OUTSIDE_TOUCH, also reach this listener
        // and close the window; returning false leaves the event unconsumed.
        view.setOnTouchListener { _, _ ->
            removeView()
            false
        }
    }

    protected open fun showView(){
        // Removing first keeps the same view from being added twice when novoTexto runs again.
        // removeView ignores the IllegalArgumentException thrown when the view is not attached.
        this.removeView()
        val params = getParams()
        this.windowManager.addView(this.view, params)
    }

    protected open fun removeView() {
        try {
            this.windowManager.removeViewImmediate(this.view)
        } catch (ex: IllegalArgumentException) {
            Log.e("", "view not found")
        }
    }

    open fun novoTexto(texto: String){
        this.texto = texto
        this.showView()

        this.onExecutaAcao()
    }

    private fun getParams(): WindowManager.LayoutParams {
        val type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                WindowManager.LayoutParams.TYPE_PHONE

        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL ,
            PixelFormat.TRANSLUCENT
        )
        this.onAplicaDimensao(params)
        return params
    }

    protected open fun onIniciaView() { }
    protected open fun onExecutaAcao() { }
    protected open fun getLayout(): Int {
        return 0
    }
    protected open fun onAplicaDimensao(params: WindowManager.LayoutParams) { }
}
