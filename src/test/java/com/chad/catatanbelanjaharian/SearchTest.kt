/*
 * Tests the search screen opened from the notes list's search button. search() types a keyword and
 * sends the IME search action, as the keyboard's search key would, then returns the search screen.
 * Results use the same row layout as the list, so Seed.rows and the name column before " |" work
 * alike, and every check waits on row names because results arrive asynchronously.
 */
package com.chad.catatanbelanjaharian

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.Host.press
import com.chad.catatanbelanjaharian.sepaket.detail.DetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private fun search(keyword: String): Activity {
        Host.tap(Host.notesList().findViewById(R.id.ibSearch))
        val search = Host.next()
        val field = search.findViewById<EditText>(R.id.etSearch)
        field.setText(keyword)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return search
    }

    private fun names(search: Activity) = Seed.rows(search, R.id.rvList).map { it.substringBefore(" |") }

    @Test
    fun findsNotesByTheirNameOrAnItemNameAndClears() {
        // Of four notes, the search for "susu" matches "Toko susu" by its name and both "Pasar"
        // notes by their item "Susu", in any case; "Apotek" matches neither.
        Seed.note("Pasar", Date(0), "Susu" to true)
        Seed.note("Toko susu", Date(0))
        Seed.note("Apotek", Date(0), "Vitamin" to false)
        Seed.note("Pasar", Date(0), "Susu" to false)
        val search = search("susu")
        Host.waitUntil { names(search) == listOf("Pasar", "Toko susu", "Pasar") }
        // The first row is the first "Pasar" note, with its one item checked, so its count reads
        // "1/1".
        assertEquals("1/1", Seed.rows(search, R.id.rvList)[0].substringAfterLast("| "))
        // Clearing empties the result adapter and hides the clear button.
        Host.tap(search.findViewById(R.id.ibClear))
        assertEquals(0, search.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
        assertEquals(View.GONE, search.findViewById<View>(R.id.ibClear).visibility)
    }

    @Test
    fun resultOptionsCopyDeleteAndOpenTheNote() {
        Seed.note("Pasar", Date(0), "Susu" to true)
        val search = search("Pasar")
        Host.waitUntil { names(search) == listOf("Pasar") }
        Host.tap(search.findViewById<RecyclerView>(R.id.rvList).getChildAt(0).findViewById(R.id.ibOptions))
        Host.popup("Salin")
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { names(search) == listOf("Pasar", "Pasar - Copy") }
        // Deletes the original, now the first row; the DAO check then pairs every remaining note
        // id with every item's noteId, showing the copy kept its one item and the deleted note
        // left none.
        Host.tap(search.findViewById<RecyclerView>(R.id.rvList).getChildAt(0).findViewById(R.id.ibOptions))
        Host.popup("Hapus")
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { names(search) == listOf("Pasar - Copy") }
        val session = MainApplication.instance!!.daoSession!!
        assertEquals(session.noteDao.loadAll().map { it.id }, session.itemDao.loadAll().map { it.noteId })
        // Opens the copy's detail, whose list must show its single item.
        Host.tap(search.findViewById<RecyclerView>(R.id.rvList).getChildAt(0).findViewById(R.id.btnList))
        val detail = Host.next()
        assertTrue(detail is DetailActivity)
        Host.waitUntil { Seed.rows(detail, R.id.rvList).size == 1 }
    }
}
