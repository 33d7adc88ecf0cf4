/*
 * Turns a piece of text into an action handed to another app, or copies it to the clipboard. Each
 * static, stateless method builds an implicit Intent (view a link, insert a contact, share text or
 * an image, dial, send an SMS, search the web, translate) and starts it. Every Intent that is
 * started carries FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from
 * a non-activity context such as a service.
 */
package com.software.anonyme.copiarespecial.Servico

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale

class ControleEventos {

    companion object {
        @JvmStatic
        fun abrirNavegador(link: String, context: Context) {
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }


        @JvmStatic
        fun adicionaContato(numero: String, context: Context) {
            val intent = Intent(Intent.ACTION_INSERT)
            // CONTENT_TYPE with ACTION_INSERT opens the contacts app's new-contact form, and the
            // PHONE extra fills in the number.
            intent.type = ContactsContract.Contacts.CONTENT_TYPE
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, numero)
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }


        @JvmStatic
        fun compartilharTexto(conteudo: String, context: Context) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_TEXT, conteudo)
            shareIntent.type = "text/plain"
            val chooser = Intent.createChooser(shareIntent, "Compartilhar com:")
            // Assigning flags replaces whatever the chooser already had with just NEW_TASK. The
            // flag must be on the chooser because the chooser is the Intent that is actually
            // started.
            chooser.flags = FLAG_ACTIVITY_NEW_TASK
            context.startActivity(chooser)
        }


        @JvmStatic
        fun compartilharImagem(pathImagem: String, context: Context) {
            val imageUri = Uri.parse(pathImagem)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The flag is set on both the inner share Intent and the chooser that wraps it. The
            // Uri travels as EXTRA_STREAM and the type is always declared as image/jpeg.
            context.startActivity(Intent.createChooser(shareIntent, "Compartilhar Imagem").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }


        @JvmStatic
        fun iniciarLigacao(numero: String, context: Context) {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed; for example, "5551234" becomes tel:5551234.
            callIntent.data = Uri.parse("tel:$numero")
            callIntent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(callIntent)
        }


        @JvmStatic
        fun iniciarEnvioMensagem(conteudo: String, context: Context) {
            // The text is placed directly after the sms: scheme, where it is read as the
            // recipient.
            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:$conteudo"))
            smsIntent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(smsIntent)
        }


        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun pesquisarGoogle(conteudo: String, context: Context) {
            // The text is URL-encoded and placed in the fragment after #q=; for example, "a b&c"
            // becomes a+b%26c.
            val url = "http://www.google.com/#q=" + URLEncoder.encode(conteudo, "UTF-8")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }


        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun abreTradutor(conteudo: String, context: Context) {
            // The target language is the device locale's language code, such as pt for Portuguese,
            // and the source language is left as auto.
            val url = "https://translate.google.com/#auto/" + Locale.getDefault().language + "/" + URLEncoder.encode(conteudo, "UTF-8")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }


        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun copiarTexto(conteudo: String, context: Context) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The text is URL-decoded before copying, so a + becomes a space and each %XX sequence
            // becomes its character. A malformed % sequence throws IllegalArgumentException.
            val clip = ClipData.newPlainText("text", URLDecoder.decode(conteudo, "utf-8"))

            Log.d("conteudo", clip.toString())
            clipboard.setPrimaryClip(clip)
        }


    }
}
