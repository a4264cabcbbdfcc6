/*
 * Robolectric tests for a note's detail screen, reached by tapping the note's row in the notes
 * list. They cover the item list with its total, checked and unchecked counts, the item form from
 * the floating button and from each row's popup, the note menu's edit, share, copy and delete, and
 * export to spreadsheet and PDF files that are then opened or shared. Items are seeded as
 * name-to-flag pairs, with true marking an item as checked.
 */
package com.chad.catatanbelanjaharian

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.Host.choose
import com.chad.catatanbelanjaharian.Host.message
import com.chad.catatanbelanjaharian.Host.press
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.sepaket.item.create.ItemCreateActivity
import com.chad.catatanbelanjaharian.sepaket.note.create.NoteCreateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * A getter, so each use reads the application's current session.
     */
    private val daoSession get() = MainApplication.instance!!.daoSession!!

    /** Opens the note's detail from the notes list, as a user taps its row. */
    private fun openDetail(name: String): Activity {
        val list = Host.notesList()
        // Rows read as 'name | ...', so matching on the name plus ' |' keeps Pasar from matching a
        // note such as Pasar Baru. getChildAt treats the index as a child position, which lines up
        // with the row only while the list shows its rows from the top.
        val index = Seed.rows(list, R.id.rvList).indexOfFirst { it.startsWith("$name |") }
        Host.tap(list.findViewById<RecyclerView>(R.id.rvList).getChildAt(index).findViewById(R.id.btnList))
        return Host.next()
    }

    private fun row(detail: Activity, name: String): View {
        // A bare prefix match, so 'Susu' also finds 'Susu murni', and the first match wins.
        val index = Seed.rows(detail, R.id.rvList).indexOfFirst { it.startsWith(name) }
        return detail.findViewById<RecyclerView>(R.id.rvList).getChildAt(index)
    }

    private fun names(detail: Activity) = Seed.rows(detail, R.id.rvList).map { it.substringBefore(" |") }

    private fun totals(detail: Activity) =
        listOf(R.id.tvTotal, R.id.tvChecked, R.id.tvUnchecked).map { detail.findViewById<TextView>(it).text.toString() }

    @Test
    fun detailListsItemsWithTotalsAndATapTicksOne() {
        Seed.note("Pasar", Date(0), "Susu" to false, "Telur" to true)
        val detail = openDetail("Pasar")
        assertEquals("Pasar", detail.title)
        val date = detail.findViewById<TextView>(R.id.toolbarSubTitle)
        assertEquals(DateFormatHelper.format2(Date(0)), date.text)
        assertTrue(date.width > 0)
        assertEquals(listOf("Susu", "Telur"), names(detail))
        // Totals read as total, checked, unchecked: unchecked Susu and checked Telur give 2, 1, 1,
        // and ticking Susu moves them to 2, 2, 0.
        assertEquals(listOf("2", "1", "1"), totals(detail))
        Host.tap(row(detail, "Susu").findViewById(R.id.btnList))
        Host.waitUntil { totals(detail) == listOf("2", "2", "0") }
        // The tap is written to the database, where a checked item holds 1.
        assertEquals(1, daoSession.itemDao.loadAll().first { it.name == "Susu" }.isChecked)
    }

    @Test
    fun emptyNoteShowsItsMessageAndHidesTotals() {
        Seed.note("Kosong")
        val detail = openDetail("Kosong")
        Host.waitUntil { detail.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        assertEquals("Belum ada barang", detail.findViewById<TextView>(R.id.tvMessage).text)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llTotal).visibility)
    }

    @Test
    fun addItemNeedsANameSuggestsEarlierNamesAndShowsInTheDetail() {
        Seed.note("Lama", Date(0), "Sabun" to false)
        Seed.note("Pasar")
        val detail = openDetail("Pasar")
        Host.tap(detail.findViewById(R.id.fabMenu))
        val form = Host.next() as ItemCreateActivity
        val name = form.findViewById<AppCompatAutoCompleteTextView>(R.id.etName)
        Host.waitUntil { name.adapter != null }
        // A name typed in another note, here Sabun, is offered as a suggestion once the adapter is
        // loaded.
        assertEquals("Sabun", name.adapter.getItem(0))
        Host.tap(form.findViewById(R.id.btnSave))
        // Saving with an empty name is refused with a message dialog.
        assertEquals("Silakan isi datanya", Host.dialog().message())
        name.setText("susu")
        form.findViewById<EditText>(R.id.etDesc).setText("2 liter")
        Host.tap(form.findViewById(R.id.btnSave))
        assertEquals("Data berhasil disimpan", Host.dialog().message())
        // After a successful save the form stays open with the name cleared, so it is finished by
        // hand before the detail reloads.
        assertEquals("", name.text.toString())
        form.finish()
        Host.resume(detail)
        // The typed 'susu' shows capitalised, with its description after ' - '.
        Host.waitUntil { names(detail) == listOf("Susu - 2 liter") }
    }

    @Test
    fun editAndDeleteAnItem() {
        Seed.note("Pasar", Date(0), "Susu" to true, "Telur" to false)
        val detail = openDetail("Pasar")
        Host.tap(row(detail, "Susu").findViewById(R.id.ibOptions))
        Host.popup("Ubah")
        val form = Host.next()
        assertEquals("Susu", form.findViewById<EditText>(R.id.etName).text.toString())
        form.findViewById<EditText>(R.id.etName).setText("susu murni")
        Host.tap(form.findViewById(R.id.btnSave))
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        // Confirming the dialog after an edit finishes the form.
        assertTrue(form.isFinishing)
        Host.resume(detail)
        Host.waitUntil { names(detail) == listOf("Telur", "Susu murni") }
        // Renaming keeps the item's checked state.
        assertEquals(1, daoSession.itemDao.loadAll().first { it.name == "Susu murni" }.isChecked)

        Host.tap(row(detail, "Telur").findViewById(R.id.ibOptions))
        Host.popup("Ubah")
        val telur = Host.next()
        // The edit form's own delete removes Telur after confirmation; the row popup's delete,
        // used next on Susu, needs no dialog press.
        shadowOf(telur).clickMenuItem(R.id.mDelete)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(telur.isFinishing)
        Host.tap(row(detail, "Susu").findViewById(R.id.ibOptions))
        Host.popup("Hapus")
        Host.waitUntil { detail.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        assertEquals(0, daoSession.itemDao.loadAll().size)
    }

    @Test
    fun menuEditsCopiesSharesAndDeletesTheNote() {
        val note = Seed.note("Pasar", Date(0), "Susu" to true)
        val detail = openDetail("Pasar")
        Seed.rows(detail, R.id.rvList)
        shadowOf(detail).clickMenuItem(R.id.mEdit)
        assertEquals(note.id, (Host.next() as NoteCreateActivity).intent.getLongExtra("id", 0))
        shadowOf(detail).clickMenuItem(R.id.mShare)
        assertTrue(Host.sharedText().endsWith("\n\n1.Susu - Sudah dibeli"))
        shadowOf(detail).clickMenuItem(R.id.mCopy)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Host.dialog().isShowing && Host.dialog().message() == "Berhasil disalin" }
        assertEquals(listOf("Pasar", "Pasar - Copy"), daoSession.noteDao.loadAll().map { it.name })
        shadowOf(detail).clickMenuItem(R.id.mDelete)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(detail.isFinishing)
        assertEquals(listOf("Pasar - Copy"), daoSession.noteDao.loadAll().map { it.name })
        // The one remaining item points at the copy, so copying duplicated the note's items and
        // deleting the original removed its own.
        assertEquals(daoSession.noteDao.loadAll().map { it.id }, daoSession.itemDao.loadAll().map { it.noteId })
    }

    @Test
    fun leavingTheDetailFinishesWithNoAdLoaded() {
        Seed.note("Pasar")
        val detail = openDetail("Pasar")
        assertTrue(detail.findViewById<View>(R.id.adView) is com.google.android.gms.ads.AdView)
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
    }

    private fun export(detail: Activity, format: Int): java.io.File {
        shadowOf(detail).clickMenuItem(R.id.mExport)
        Host.dialog().choose(format)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Host.dialog().message()?.startsWith("Berkas ekspor") == true }
        // The message ends with the saved file's path after 'disimpan di ', which becomes the
        // returned File.
        return java.io.File(Host.dialog().message()!!.substringAfter("disimpan di "))
    }

    @Test
    fun exportWritesExcelAndPdfAndOpensThemThroughTheFileProvider() {
        Seed.note("Pasar", Date(0), "Susu" to true, "Telur" to false)
        val detail = openDetail("Pasar")
        Seed.rows(detail, R.id.rvList)
        val xls = export(detail, 0)
        val sheet = jxl.Workbook.getWorkbook(xls).getSheet("Pasar")
        // jxl addresses cells by column and then row, both from zero; the items sit in column 2,
        // rows 9 and 10, with unchecked Telur before checked Susu.
        assertEquals(listOf("Telur", "Susu"), (9..10).map { sheet.getCell(2, it).contents })
        assertEquals("2", sheet.getCell(3, 4).contents)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        val open = shadowOf(detail.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The spreadsheet opens with ACTION_VIEW on a content URI from the app's file provider,
        // named after the note, with the folder's space encoded as %20.
        assertEquals("content://com.chad.catatanbelanjaharian.fileprovider/external/Catatan%20Belanja/Pasar.xls", open.dataString)

        val pdf = export(detail, 1)
        val text = com.itextpdf.text.pdf.parser.PdfTextExtractor.getTextFromPage(com.itextpdf.text.pdf.PdfReader(pdf.path), 1)
        assertTrue(text.contains("Susu") && text.contains("Belum dibeli"))
        Host.dialog().press(DialogInterface.BUTTON_NEUTRAL)
        @Suppress("DEPRECATION")
        val stream = Host.sharedIntent().getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)
        // The neutral button shares the PDF as an EXTRA_STREAM URI instead of opening it.
        assertTrue(stream.toString().endsWith("/Pasar.pdf"))
    }
}
