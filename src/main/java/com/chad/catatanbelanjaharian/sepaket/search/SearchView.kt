/*
 * Callbacks through which the search presenter returns matching notes, reports finished deletes
 * and copies, and hands over a note's items to share.
 */
package com.chad.catatanbelanjaharian.sepaket.search

import com.chad.catatanbelanjaharian.base.BaseView
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import java.util.Date

interface SearchView : BaseView {
    fun onShowData(data: List<Note>)
    fun onSuccessDeleteData()
    fun onSuccessCopy()
    fun onSuccessShare(name: String?, date: Date?, data: List<Item>?)
}
