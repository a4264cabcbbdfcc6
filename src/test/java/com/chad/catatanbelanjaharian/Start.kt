package com.chad.catatanbelanjaharian

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as the launcher does and prints what the notes list shows:
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val notes = Host.notesList()
        Host.waitUntil { notes.findViewById<View>(R.id.nodata).visibility == View.VISIBLE || notes.findViewById<RecyclerView>(R.id.rvList).childCount > 0 }
        println("== ${notes.title} ==")
        val rows = Seed.rows(notes, R.id.rvList)
        if (rows.isEmpty()) println(notes.findViewById<TextView>(R.id.nodata).text)
        rows.forEach(::println)
    }
}
