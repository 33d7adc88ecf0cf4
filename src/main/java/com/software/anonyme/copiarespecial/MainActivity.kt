/*
 * Starts and stops ServiceMain, and shows whether the app may draw over other apps. The running
 * flag is stored through Utilitarios, and the button reads it to pick its label and choose start
 * or stop. Starting needs the overlay permission first. If it is missing, a dialog sends the user
 * to system settings. When they come back, onActivityResult starts the service if the permission
 * was granted, stops it otherwise, and refreshes the status icon. Below API 23 the permission is
 * treated as always granted.
 */
package com.software.anonyme.copiarespecial

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ImageView

import com.software.anonyme.copiarespecial.Globais.Utilitarios
import com.software.anonyme.copiarespecial.Servico.ServiceMain

class MainActivity : AppCompatActivity() {

    /**
     * The same request code is used for the status tile and the dialog, so onActivityResult treats
     * both returns the same way.
     */
    private val CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2080

    /**
     * These are lazy, so findViewById runs on first use, after setContentView in onCreate has
     * inflated the layout.
     */
    val clPermissaoSobreposicao: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.cl_sobreposicao) }
    val buttonService: Button by lazy { findViewById<Button>(R.id.bt_iniciar) }
    val ivStatus: ImageView by lazy { findViewById<ImageView>(R.id.iv_status) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        iniciarBotao()
        iniciaPermissoes()
    }

    fun iniciaPermissoes() {

        clPermissaoSobreposicao.setOnClickListener {
            // Below API 23 there is no overlay settings screen; the permission comes with installation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return@setOnClickListener
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)
                ),
                CODE_DRAW_OVER_OTHER_APP_PERMISSION
            )
        }

        // The icon is set here once at startup; after that it changes only in onActivityResult.
        atualizarPermissaoSobreposicao()
    }

    fun atualizarPermissaoSobreposicao() {

        // Shows the unchecked icon only on API 23+ when the permission is missing; older versions
        // always show the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            ivStatus.setBackgroundResource(R.drawable.ic_un_check)
        } else {
            ivStatus.setBackgroundResource(R.drawable.ic_check)
        }
    }

    /*====================================================
            Botão para iniciar e parar o Serviço
    ====================================================*/

    fun iniciarBotao() {

        // The label follows the stored flag, not a live check of whether ServiceMain is actually
        // running.
        if (Utilitarios.isIniciarServico(this)) {
            buttonService.setText(R.string.st_parar)
        } else {
            buttonService.setText(R.string.st_iniciar)
        }

        buttonService.setOnClickListener {
            // The flag is read again on each click, so the button toggles based on the latest
            // stored state.
            if (!Utilitarios.isIniciarServico(this)) {
                if (validarPermicoes()) {
                    inicarServico()
                }
            } else {
                pararServico()
            }
        }
    }

    /*====================================================
            Valida as permissões exigidas pela classe
    ====================================================*/

    fun validarPermicoes(): Boolean {

        // Returns false after showing the dialog, so the start is retried only through
        // onActivityResult once the user returns from settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            solicitarPermissaoSobreposicao()
            return false
        }

        return true
    }

    /*====================================================
                Solicitar permissão sobreposição
    ====================================================*/

    fun solicitarPermissaoSobreposicao() {

        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.mensagem_validacao_sobrepor_aplicacao)
        builder.setTitle(R.string.titulo_validacao_sobrepor_aplicacao)
        builder.setPositiveButton("Ok") { _, _ ->
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + packageName)
                ),
                CODE_DRAW_OVER_OTHER_APP_PERMISSION
            )
        }

        builder.create().show()
    }

    /*====================================================
            Iniciar o Serviço
    ====================================================*/

    fun inicarServico() {

        val intent = Intent(applicationContext, ServiceMain::class.java)
        // From API 26 a background start must go through startForegroundService, and Android then
        // expects the service to call startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }

        // The flag is saved right after the start request, and the button label changes to stop.
        Utilitarios.setIniciarServico(this, true)
        buttonService.setText(R.string.st_parar)
    }

    /*====================================================
            Parar o Serviço
    ====================================================*/

    fun pararServico() {
        // Stops the service and clears the flag, so the next click tries to start it again.
        stopService(Intent(this, ServiceMain::class.java))
        Utilitarios.setIniciarServico(this, false)
        buttonService.setText(R.string.st_iniciar)
    }

    /*====================================================
            Controla quando o usuário habilita a
                sobreposição sobre outros apps
    ====================================================*/

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Returning from settings via the tile or the dialog starts the service if the permission
        // is now granted. If it is not, pararServico runs even if the service was never started.
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {

            if (Settings.canDrawOverlays(this)) {
                inicarServico()
            } else {
                pararServico()
            }

            atualizarPermissaoSobreposicao()
        }
    }
}
