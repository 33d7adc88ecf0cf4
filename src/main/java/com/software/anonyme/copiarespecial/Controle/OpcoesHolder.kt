/*
 * Looks up the ImageButton with id ib_opcao once per row view, so AdapterEventos can bind it
 * without searching again.
 */
package com.software.anonyme.copiarespecial.Controle

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton

import com.software.anonyme.copiarespecial.R

class OpcoesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var ibOpcao: ImageButton = itemView.findViewById(R.id.ib_opcao)
}
