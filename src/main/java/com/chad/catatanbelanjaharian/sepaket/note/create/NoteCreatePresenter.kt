/*
 * Connects the note form to greenDAO storage. onCreate must run first, because it fetches the
 * DaoSession from MainApplication and asks the view to set itself up. Loading, inserting and
 * updating each call back one NoteCreateView method when done.
 */
package com.chad.catatanbelanjaharian.sepaket.note.create

import android.content.Context
import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.model.Note
import org.apache.commons.lang3.StringUtils
import java.util.Date

class NoteCreatePresenter(private val mView: NoteCreateView) {
    private var daoSession: DaoSession? = null
    var context: Context? = null
        private set

    fun onCreate(context: Context) {
        this.context = context
        daoSession = (context.applicationContext as MainApplication).daoSession

        mView.initView()
        mView.initListener()
    }

    fun getData(id: Long) {
        val note = daoSession!!.noteDao.loadByRowId(id)
        mView.onShowData(note)
    }

    fun insertData(name: String, date: Date, desc: String) {
        daoSession!!.noteDao.apply {
            val note = Note()
            // Capitalizes only the first character, so "beras merah" becomes "Beras merah".
            note.name = StringUtils.capitalize(name)
            note.date = date
            note.desc = desc
            insert(note)
            // Reads the id that the insert set on the entity.
            mView.onSuccessInsertData(note.id!!)
        }
    }

    fun updateData(id: Long, name: String, date: Date, desc: String) {
        daoSession!!.noteDao.apply {
            val note = Note()
            // Setting the id makes saveInTx update that row in a transaction instead of inserting
            // a new one.
            note.id = id
            note.name = StringUtils.capitalize(name)
            note.date = date
            note.desc = desc
            saveInTx(note)
            mView.onSuccessUpdateData()
        }
    }
}
