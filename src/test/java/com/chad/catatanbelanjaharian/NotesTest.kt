package com.chad.catatanbelanjaharian

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.chad.catatanbelanjaharian.Host.choose
import com.chad.catatanbelanjaharian.Host.message
import com.chad.catatanbelanjaharian.Host.press
import com.chad.catatanbelanjaharian.greendao.ItemDao
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @Test
    fun listShowsEachNoteWithItsCountsOrTheEmptyState() {
        val empty = Host.notesList()
        Host.waitUntil { empty.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        Seed.note("Pasar", Date(0), "Susu" to true, "Telur" to false)
        val list = Host.notesList()
        assertEquals(listOf("Pasar | ${DateFormatHelper.format2(Date(0))} | 1/2"), Seed.rows(list, R.id.rvList))
        assertEquals(View.GONE, list.findViewById<View>(R.id.nodata).visibility)
    }

    private fun options(list: android.app.Activity, title: String, row: String = "Pasar") {
        val index = Seed.rows(list, R.id.rvList).indexOfFirst { it.startsWith("$row |") }
        Host.tap(list.findViewById<RecyclerView>(R.id.rvList).getChildAt(index).findViewById(R.id.ibOptions))
        Host.popup(title)
    }

    @Test
    fun copyNamesEachCopyAndCarriesItemsOnlyWhenAsked() {
        Seed.note("Pasar", Date(0), "Susu" to true, "Telur" to false)
        val list = Host.notesList()
        options(list, "Salin")
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Seed.rows(list, R.id.rvList).size == 2 }
        options(list, "Salin")
        Host.dialog().choose(1)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Seed.rows(list, R.id.rvList).size == 3 }
        assertEquals(listOf("Pasar - Copy(2) | 0/0", "Pasar - Copy | 1/2", "Pasar | 1/2"),
            Seed.rows(list, R.id.rvList).map { it.replace(Regex(" \\| [^|]*\\d{4} \\|"), " |") })
    }

    @Test
    fun deleteAsksFirstThenRemovesTheNoteAndItsItems() {
        val note = Seed.note("Pasar", Date(0), "Susu" to true)
        val list = Host.notesList()
        options(list, "Hapus")
        assertEquals("Apakah Anda yakin ingin menghapus Pasar?", Host.dialog().message())
        Host.dialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, Seed.rows(list, R.id.rvList).size)
        options(list, "Hapus")
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { list.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        assertEquals(0L, MainApplication.instance!!.daoSession!!.productDao.queryBuilder()
            .where(ItemDao.Properties.noteId.eq(note.id)).count())
    }

    @Test
    fun shareSendsTheNoteAsNumberedText() {
        Seed.note("Pasar", Date(0), "Susu" to true, "Telur" to false)
        options(Host.notesList(), "Bagikan")
        assertEquals("Pasar\n${DateFormatHelper.format2(Date(0))}\n\n1.Susu - Sudah dibeli\n2.Telur - Belum dibeli", Host.sharedText())
    }

    @Test
    fun editOpensTheNoteForm() {
        val note = Seed.note("Pasar", Date(0))
        options(Host.notesList(), "Ubah")
        val form = Host.next()
        assertEquals(note.id, form.intent.getLongExtra("id", -1))
        assertEquals("Pasar", form.findViewById<EditText>(R.id.etName).text.toString())
    }
}
