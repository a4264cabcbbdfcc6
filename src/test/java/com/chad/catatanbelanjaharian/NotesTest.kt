/*
 * Drives the notes list end to end under Robolectric. Each test writes notes and items through
 * Seed's DAO inserts, reaches the list with Host.notesList(), acts through taps, popup entries and
 * dialog buttons, and reads back row texts that Seed.rows joins with " | " in the order name,
 * date, checked/total. The app loads and changes data off the main thread, so list checks go
 * through Host.waitUntil or Seed.rows, which idle the main looper until the condition holds or ten
 * seconds pass.
 */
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.app.TimePickerDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.datepicker.MaterialDatePicker
import com.chad.catatanbelanjaharian.sepaket.chart.list.ChartListActivity
import com.chad.catatanbelanjaharian.sepaket.detail.DetailActivity
import com.chad.catatanbelanjaharian.sepaket.setting.SettingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    @Test
    fun listShowsEachNoteWithItsCountsOrTheEmptyState() {
        // This first launch sees an empty database, so the test waits for the empty-state view
        // rather than asserting it at once, which could run before the load ends.
        val empty = Host.notesList()
        Host.waitUntil { empty.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        // Seeding after the first launch and then launching again makes the second list read the
        // new note; one of two items is checked, giving "1/2".
        Seed.note("Pasar", Date(0), "Susu" to true, "Telur" to false)
        val list = Host.notesList()
        assertEquals(listOf("Pasar | ${DateFormatHelper.format2(Date(0))} | 1/2"), Seed.rows(list, R.id.rvList))
        assertEquals(View.GONE, list.findViewById<View>(R.id.nodata).visibility)
    }

    /**
     * Uses a row's position in the text list as its RecyclerView child index, which holds because
     * Seed.rows returns only once every adapter item has a child view; the match needs the name
     * followed by " |", so "Pasar" does not pick "Pasar - Copy".
     */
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
        // The first copy keeps the dialog's default choice, and the second picks row 1 before
        // confirming; the expected rows show the default carries the items ("1/2") and row 1 does
        // not ("0/0").
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Seed.rows(list, R.id.rvList).size == 2 }
        options(list, "Salin")
        Host.dialog().choose(1)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Seed.rows(list, R.id.rvList).size == 3 }
        // The regex drops the middle column, anything without a pipe that ends in four digits such
        // as a year, so "Pasar | <date> | 1/2" becomes "Pasar | 1/2" and the check does not depend
        // on the formatted date.
        assertEquals(listOf("Pasar - Copy(2) | 0/0", "Pasar - Copy | 1/2", "Pasar | 1/2"),
            Seed.rows(list, R.id.rvList).map { it.replace(Regex(" \\| [^|]*\\d{4} \\|"), " |") })
    }

    @Test
    fun deleteAsksFirstThenRemovesTheNoteAndItsItems() {
        val note = Seed.note("Pasar", Date(0), "Susu" to true)
        val list = Host.notesList()
        options(list, "Hapus")
        assertEquals("Apakah Anda yakin ingin menghapus Pasar?", Host.dialog().message())
        // The negative button must leave the note in place, which the row count still being 1
        // shows.
        Host.dialog().press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, Seed.rows(list, R.id.rvList).size)
        options(list, "Hapus")
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { list.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        // No item rows with the deleted note's id remain, so deleting a note also deletes its
        // items.
        assertEquals(0L, MainApplication.instance!!.daoSession!!.itemDao.queryBuilder()
            .where(ItemDao.Properties.noteId.eq(note.id)).count())
    }

    @Test
    fun shareSendsTheNoteAsNumberedText() {
        Seed.note("Pasar", Date(0), "Susu" to true, "Telur" to false)
        // Sharing goes through Android's chooser; Host.sharedText unwraps the chooser's
        // EXTRA_INTENT and reads EXTRA_TEXT: name, date, a blank line, then items numbered from 1
        // with their checked state in words.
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

    /**
     * Keeps only the text before the first " |", the note's name column.
     */
    private fun names(list: android.app.Activity) = Seed.rows(list, R.id.rvList).map { it.substringBefore(" |") }

    @Test
    fun sortOrdersByNameNewestOrOldest() {
        // Dates are 2000, 3000 and 1000 ms, so the first order B, A, C is newest first.
        Seed.note("A", Date(2000))
        Seed.note("B", Date(3000))
        Seed.note("C", Date(1000))
        val list = Host.notesList()
        Host.waitUntil { names(list) == listOf("B", "A", "C") }
        // Each pair is the sort dialog's choice index and the order it must give: 0 sorts by name,
        // and 2 gives oldest first, C (1000), A (2000), B (3000).
        for ((choice, order) in listOf(0 to listOf("A", "B", "C"), 2 to listOf("C", "A", "B"))) {
            Host.tap(list.findViewById(R.id.ibSort))
            Host.dialog().choose(choice)
            Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
            Host.waitUntil { names(list) == order }
        }
    }

    @Test
    fun drawerOpensSettingsChartStoreAndShare() {
        val list = Host.notesList()
        Host.tap(list.findViewById(R.id.btnSetting))
        assertTrue(Host.next() is SettingActivity)
        Host.tap(list.findViewById(R.id.btnChart))
        assertTrue(Host.next() is ChartListActivity)
        // Host.next only opens intents aimed at this app's package, so the store link, which
        // leaves the app, is read straight off the shadow application's queue of started
        // activities.
        Host.tap(list.findViewById(R.id.btnRateUs))
        assertEquals("https://play.google.com/store/apps/details?id=com.chad.catatanbelanjaharian&hl=id",
            shadowOf(list.application).nextStartedActivity.dataString)
        Host.tap(list.findViewById(R.id.btnShare))
        assertTrue(Host.sharedText().startsWith("Free Download Catatan Belanja"))
    }

    @Test
    fun backTwiceExits() {
        val list = Host.notesList()
        // The first back press only shows the toast and keeps the list open; the second finishes
        // it.
        list.onBackPressed()
        assertEquals("Tekan kembali sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast())
        assertFalse(list.isFinishing)
        list.onBackPressed()
        assertTrue(list.isFinishing)
    }

    @Test
    fun newNoteNeedsANameTakesDateAndTimeAndOpensItsDetail() {
        Host.tap(Host.notesList().findViewById(R.id.fabMenu))
        val form = Host.next()
        // Saving with no name shows a message dialog and stays on the form.
        Host.tap(form.findViewById(R.id.btnSave))
        assertEquals("Silakan isi datanya", Host.dialog().message())
        Host.tap(form.findViewById(R.id.btnTime))
        (Host.dialog() as TimePickerDialog).updateTime(14, 30)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("14:30", form.findViewById<TextView>(R.id.tvTime).text)
        Host.tap(form.findViewById(R.id.btnDate))
        // The date picker is a MaterialDatePicker fragment, not a dialog that ShadowDialog tracks,
        // so it is found among the form's fragments and its confirm button is tapped to accept the
        // default date.
        val picker = (form as AppCompatActivity).supportFragmentManager.fragments.single { it is MaterialDatePicker<*> }
        Host.tap((picker as MaterialDatePicker<*>).requireDialog().findViewById(com.google.android.material.R.id.confirm_button))
        form.findViewById<EditText>(R.id.etName).setText("belanja bulanan")
        Host.tap(form.findViewById(R.id.btnSave))
        // The name is typed in lower case, and both the detail title and the stored note read
        // "Belanja bulanan", so saving capitalizes the first letter.
        val detail = Host.next()
        assertTrue(detail is DetailActivity)
        assertEquals("Belanja bulanan", detail.title)
        val saved = MainApplication.instance!!.daoSession!!.noteDao.load(detail.intent.getLongExtra("id", 0))
        assertEquals("Belanja bulanan", saved.name)
        // The chosen 14:30 is kept in the note's date, read back with format3 and an "HH:mm"
        // pattern.
        assertEquals("14:30", DateFormatHelper.format3(saved.date!!, "HH:mm"))
    }
}
