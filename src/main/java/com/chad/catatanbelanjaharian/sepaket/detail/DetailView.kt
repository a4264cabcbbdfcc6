/*
 * Callbacks a detail screen receives: totals, the note, its items, and the results of delete,
 * share, export and copy.
 */
package com.chad.catatanbelanjaharian.sepaket.detail

import com.chad.catatanbelanjaharian.base.BaseView
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import java.io.File

interface DetailView : BaseView {
    fun onShowDataTotal(
            total: Int,
            checked: Int,
            unchecked: Int
    )
    fun onShowDataNote(note: Note?)
    fun onShowDataProduct(data: List<Item>)
    fun onSuccessDeleteProduct()
    fun onSuccessShare(name: String, data: List<Item>)
    fun onSuccessExport(fileExport: File)
    /**
     * Failure passes no reason, unlike success, which passes the exported file.
     */
    fun onFailedExport()
    fun onSuccessDeleteNote()
    fun onSuccessCopy()
}
