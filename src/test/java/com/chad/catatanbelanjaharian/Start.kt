package com.chad.catatanbelanjaharian

import android.view.View
import android.view.ViewGroup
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
        Host.launch()
        Host.next()
        val notes = Host.next()
        Host.waitUntil { notes.findViewById<View>(R.id.nodata).visibility == View.VISIBLE || notes.findViewById<RecyclerView>(R.id.rvList).childCount > 0 }
        println("== ${notes.title} ==")
        val rows = notes.findViewById<RecyclerView>(R.id.rvList)
        if (rows.childCount == 0) println(notes.findViewById<TextView>(R.id.nodata).text)
        for (i in 0 until rows.childCount) println(texts(rows.getChildAt(i)).joinToString(" | "))
    }

    private fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
