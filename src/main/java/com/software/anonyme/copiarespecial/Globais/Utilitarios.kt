/*
 * Static helpers used across the app: a dp-to-pixel conversion, a check for whether ServiceMain is
 * among the running services, and a boolean flag stored under the key "iniciado" in the app's
 * private preferences file. setIniciarServico writes that flag and isIniciarServico reads it.
 */
package com.software.anonyme.copiarespecial.Globais

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.util.TypedValue

import com.software.anonyme.copiarespecial.Servico.ServiceMain

class Utilitarios {
    companion object {

        private const val PREFS_NAME = "CopiarEspecialPrefs"

        @JvmStatic
        fun DpToPx(context: Context, dp: Int): Float {
            val r = context.resources
            // The value is scaled by the display density, so 16 dp on a screen with density 2.0
            // gives 32.0 px.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics)
        }

        @JvmStatic
        fun isServicoIniciado(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            // Int.MAX_VALUE asks for the whole list, and the fully qualified class name is
            // compared, so any running instance of ServiceMain counts.
            for (service in manager.getRunningServices(Int.MAX_VALUE))
                if (ServiceMain::class.java.name == service.service.className)
                    return true

            return false
        }

        @JvmStatic
        fun setIniciarServico(context: Context, servicoIniciado: Boolean) {
            // commit writes synchronously, so a read right after sees the new flag.
            val settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putBoolean("iniciado", servicoIniciado)
            editor.commit()
        }

        @JvmStatic
        fun isIniciarServico(context: Context): Boolean {
            val settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE)
            // Returns false when the flag was never written.
            return settings.getBoolean("iniciado", false)
        }

    }
}
