package com.software.anonyme.copiarespecial

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * O início do app: abre a MainActivity como o Android a lança, no Robolectric, e imprime o que a
 * tela mostra. Fora do `mvn test` comum; roda com `mvn -B test -Dtest=Iniciar`.
 */
@RunWith(RobolectricTestRunner::class)
class Iniciar {

    @Test
    fun main() {
        val tela = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val icone = shadowOf(tela.ivStatus.background).createdFromResId
        println("Botão: " + tela.buttonService.text)
        println("Sobreposição: " + tela.resources.getResourceEntryName(icone))
    }
}
