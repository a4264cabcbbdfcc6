/*
 * Callbacks through which the presenter returns loaded notes, items to share, and delete or copy
 * outcomes to the screen.
 */
package com.chad.catatanbelanjaharian.sepaket.main

import com.chad.catatanbelanjaharian.base.BaseView
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import java.util.Date

interface MainView : BaseView {

    fun onShowData(data: List<Note>)

    fun onSuccessDeleteData()

    fun onSuccessShare(name: String?, date: Date?, data: List<Item>)

    fun onSuccessCopy()

}
