package com.chad.catatanbelanjaharian

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import java.util.Date

/** Test data written through the app's own DAOs, and the texts a list shows. */
object Seed {
    private val session get() = MainApplication.instance!!.daoSession!!

    fun note(name: String, date: Date = Date(), vararg items: Pair<String, Boolean>): Note {
        val note = Note()
        note.name = name
        note.date = date
        note.desc = ""
        session.noteDao.insert(note)
        for ((itemName, checked) in items) {
            session.itemDao.insert(Item(null, note.id, itemName, 1L, "", "0", 1, if (checked) 1 else 0, date, ""))
        }
        return note
    }

    /** Each row's texts, once the list shows as many rows as its adapter holds. */
    fun rows(activity: Activity, listId: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(listId)
        Host.waitUntil { list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
