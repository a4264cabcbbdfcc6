/*
 * Callbacks the note presenter uses to report loaded notes and finished inserts or updates.
 */
package com.chad.catatanbelanjaharian.sepaket.note.create

import com.chad.catatanbelanjaharian.base.BaseView
import com.chad.catatanbelanjaharian.model.Note

interface NoteCreateView : BaseView {
    fun onSuccessInsertData(id: Long)
    fun onShowData(note: Note?)
    fun onSuccessUpdateData()
}
