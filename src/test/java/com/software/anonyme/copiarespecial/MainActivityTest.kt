package com.software.anonyme.copiarespecial

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun abrir() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun icone(tela: MainActivity) = shadowOf(tela.ivStatus.background).createdFromResId

    @Test
    fun abreComBotaoIniciarEIconeSemPermissao() {
        val tela = abrir()
        assertEquals(tela.getString(R.string.st_iniciar), tela.buttonService.text.toString())
        assertEquals(R.drawable.ic_un_check, icone(tela))
    }
}
