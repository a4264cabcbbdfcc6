/*
 * Backs a shopping-note detail screen by reading one note and its items through the application's
 * greenDAO session, changing them, and reporting each result to the DetailView callbacks. onCreate
 * must run first, because it stores the context and session that later calls dereference. Item
 * listing, sharing, exporting and copying run in AsyncTasks. In each, doInBackground does the
 * database or file work off the main thread and onPostExecute hands the result to the view.
 * Deletes, checked updates and totals run on the caller's thread. Export writes either an .xls
 * sheet through jxl or a PDF through iText, and both lay out the same note fields and summary
 * strings.
 */
package com.chad.catatanbelanjaharian.sepaket.detail

import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.greendao.ItemDao
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.helper.PreferenceHelper
import com.chad.catatanbelanjaharian.helper.export.Directory
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import jxl.Workbook
import jxl.format.Alignment
import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.format.Colour
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WriteException
import org.greenrobot.greendao.database.Database

/**
 * Every outcome is delivered through mView; the presenter's own state is filled in only by
 * onCreate.
 */
class DetailPresenter(val mView: DetailView){

    private var daoSession: DaoSession? = null
    private var preferenceHelper: PreferenceHelper? = null
    /**
     * Set in onCreate and read with !! by export, writeExcel and writePDF for the target directory
     * and localized labels, so those calls require onCreate to have run.
     */
    var context: Context? = null

    fun onCreate(context: Context) {
        this.context = context
        // The session is the one held by MainApplication, not one opened here.
        daoSession = (context.applicationContext as MainApplication).daoSession
        preferenceHelper = PreferenceHelper(context)
        // The view is initialised only after the session and helper exist, so they are already in
        // place if those view calls reach back into the presenter.
        mView.initView()
        mView.initListener()

    }

    fun getNoteById(id: Long) {
        val noteDao = daoSession!!.noteDao
        // Looks the note up by SQLite row id and passes whatever comes back straight to the view.
        val note = noteDao.loadByRowId(id)
        mView.onShowDataNote(note)
    }

    fun getProduct(id: Long, sort: Int) {
        getProductTask(id, sort).execute()
    }

    /**
     * Loads every item of note id in the order picked by sort and delivers the list to
     * onShowDataProduct on the main thread.
     */
    inner class getProductTask(private val id: Long, private val sort: Int) :  AsyncTask<String, Void, List<Item>>() {

        override fun doInBackground(vararg params: String?): List<Item> {
            val datas = ArrayList<Item>()
            var cursor: Cursor? = null
            // Every order puts ISCHECKED 0 rows before 1 rows, and sort picks the second key. A
            // sort of 0 orders by NAME ascending, 1 by DATE newest first, and any other value by
            // DATE oldest first. For example, sort 2 lists unchecked items oldest first, followed
            // by checked items oldest first.
            if (sort == 0) {
                cursor = daoSession?.database?.rawQuery("select * from item where " +
                        "NOTEID = ? order by ISCHECKED asc, NAME asc", arrayOf("" + id))
            }else if (sort == 1) {
                cursor = daoSession?.database?.rawQuery("select * from item where " +
                        "NOTEID = ? order by ISCHECKED asc, DATE desc", arrayOf("" + id))
            }else{
                cursor = daoSession?.database?.rawQuery("select * from item where " +
                        "NOTEID = ? order by ISCHECKED asc, DATE asc", arrayOf("" + id))
            }

            // An empty result skips the loop, so the view receives an empty list rather than null.
            if (cursor!!.moveToFirst()) {
                do {
                    val data = Item()
                    // Columns are found by name, so this mapping depends on these exact column
                    // names; the key column is _id.
                    data.id = cursor.getLong(cursor.getColumnIndex("_id"))
                    data.price = cursor.getString(cursor.getColumnIndex("PRICE"))
                    data.noteId = cursor.getLong(cursor.getColumnIndex("NOTEID"))
                    // DATE is stored as epoch milliseconds and rebuilt into a Date here.
                    data.date = Date(cursor.getLong(cursor.getColumnIndex("DATE")))
                    data.isTotalPrice = cursor.getInt(cursor.getColumnIndex("ISTOTALPRICE"))
                    data.isChecked = cursor.getInt(cursor.getColumnIndex("ISCHECKED"))
                    data.unit = cursor.getString(cursor.getColumnIndex("UNIT"))
                    data.qty = cursor.getLong(cursor.getColumnIndex("QTY"))
                    data.name = cursor.getString(cursor.getColumnIndex("NAME"))
                    data.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"))

                    datas.add(data)
                } while (cursor.moveToNext())
            }
            // The cursor is closed only after every row has been copied into datas.
            cursor.close()
            return datas
        }

        override fun onPostExecute(result: List<Item>) {
            mView.onShowDataProduct(result)
        }
    }

    fun deleteProduct(id: Long) {
        // Removes only the item row, and the view is told of success without any check that a row
        // existed.
        daoSession!!.itemDao.deleteByKey(id)
        mView.onSuccessDeleteProduct()
    }

    /**
     * Copies every field of data into a fresh Item with the same id. greenDAO save updates the row
     * when the key is set, so the whole stored row is rewritten, not just isChecked.
     */
    fun updateChecked(data: Item) {
        val itemDao = daoSession!!.itemDao
        val product = Item()
        product.id = data.id
        product.noteId = data.noteId
        product.name = data.name
        product.qty = data.qty
        product.unit = data.unit
        product.price = data.price
        product.isChecked = data.isChecked
        product.isTotalPrice = data.isTotalPrice
        product.date = data.date
        product.description = data.description
        itemDao.saveInTx(product)
    }

    fun deleteNote(id: Long) {
        // The note row is removed first, then every item whose noteId matches is deleted in one
        // bulk statement. Entities already cached in the session stay attached.
        daoSession!!.noteDao.deleteByKey(id)
        daoSession!!.queryBuilder(Item::class.java).where(ItemDao.Properties.noteId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        mView.onSuccessDeleteNote()
    }

    fun share(id: Long, name: String) {
        shareTask(id, name).execute()
    }

    /**
     * Fetches the note's items sorted by name, independent of the sort used on the list screen,
     * and passes them with the note name to onSuccessShare.
     */
    inner class shareTask(private val id: Long, private val name: String) :  AsyncTask<String, Void, List<Item>>() {

        override fun doInBackground(vararg params: String?): List<Item> {
            val itemDao = daoSession!!.itemDao
            return itemDao.queryBuilder()
                    .where(ItemDao.Properties.noteId.eq(id))
                    .orderAsc(ItemDao.Properties.name)
                    .list()
        }

        override fun onPostExecute(result: List<Item>) {
            mView.onSuccessShare(name, result)
        }
    }

    /**
     * index 0 writes .xls and index 1 writes .pdf. Any other index leaves file null, which is
     * reported as a failed export. Both formats take their name from note.name and go through
     * Directory.getExcelFile.
     */
    fun export(index: Int, note: Note, product: List<Item>, total: String, checked: String, unchecked: String) {
        object : AsyncTask<Void, Void, File>() {
            override fun doInBackground(vararg params: Void?): File? {
                var file: File? = null
                try {
                    if (index == 0) {
                        // Needs onCreate to have run. Exceptions other than IOException and
                        // WriteException are not caught here and leave doInBackground.
                        file = Directory.getExcelFile(context!!, note.name + ".xls")
                        writeExcel(file, product, note, total, checked, unchecked)
                    } else if (index == 1) {
                        file = Directory.getExcelFile(context!!, note.name + ".pdf")
                        writePDF(file, product, note, total, checked, unchecked)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    return null
                } catch (e: WriteException) {
                    e.printStackTrace()
                    return null
                }


                return file
            }

            /**
             * Runs on the main thread, so the view callbacks may touch the UI.
             */
            override fun onPostExecute(file: File?) {
                if (file != null)
                    mView.onSuccessExport(file)
                else
                    mView.onFailedExport()
            }
        }.execute()
    }

    fun copy(type: Int, id: Long, name: String, date: Date?, desc: String?) {
        copyTask(type, id, name, date, desc).execute()
    }

    /**
     * Creates a new note named after name and, when type is 0, copies the item rows of note id
     * into it. Only success is reported to the view.
     */
    inner class copyTask(private val type: Int, private val id: Long, private val name: String, private val date: Date?, private val desc: String?) : AsyncTask<String, Void, Boolean>() {

        override fun doInBackground(vararg params: String?): Boolean {
            try {
                // Count notes with this name or earlier copies of it to number the new copy
                val cursor: Cursor = daoSession?.database!!.rawQuery("SELECT COUNT(*) FROM NOTE WHERE NAME = ? OR NAME LIKE ?", arrayOf("" + name, name + " - Copy%"))
                cursor.moveToFirst()
                // COUNT(*) always returns one row, so moveToFirst lands on it. The LIKE pattern
                // matches the name followed by ' - Copy' and anything after it, so earlier copies
                // add to the count. For example, with only 'Milk' present the count is 1 and the
                // copy becomes 'Milk - Copy'. Copying 'Milk' again counts 'Milk' and 'Milk -
                // Copy', which gives 2 and the name 'Milk - Copy(2)'.
                val countDuplicate: Long = cursor.getLong(0)
                cursor.close()

                val noteDao = daoSession!!.noteDao
                val newNote = Note()
                if(countDuplicate == 1L){
                    newNote.name = "$name - Copy"
                }
                else{
                    newNote.name = "$name - Copy($countDuplicate)"
                }

                // The copy is stamped with the current time.
                newNote.date = Date()
                newNote.desc = desc
                // insert fills newNote.id with the new row id, which the item copy below reads.
                noteDao.insert(newNote)

            // Only type 0 duplicates the items, so any other type leaves the new note empty. This
            // must run after the note insert, because the new rows take their note id from
            // newNote.id.
            if (type == 0) {
                val cursor: Cursor = daoSession!!.database.rawQuery("insert into item(noteid,name,qty,unit,price,istotalprice,ischecked,date,description) " +
                        "select ?,name,qty,unit,price,istotalprice,ischecked,date,description from item where noteid = ?",
                        arrayOf("" + newNote.id, "" + id))
                // rawQuery hands back a cursor before its statement runs. Stepping it with
                // moveToFirst makes SQLite execute the INSERT ... SELECT before the cursor is
                // closed.
                cursor.moveToFirst()
                cursor.close()
            }
            }catch (e: Exception){
                e.printStackTrace()
                return false
            }
            return true
        }

        override fun onPostExecute(result: Boolean) {
            // A false result produces no view callback.
            if(result)
            mView.onSuccessCopy()
        }
    }



    /**
     * Builds a single sheet named after the note. Summary labels go in column 1 with their values
     * in column 3 on rows 1 and 3 to 6. The header goes on row 8, with one row per item from row 9
     * and a footer two rows below the last item. For example, three items fill rows 9 to 11, and
     * the footer lands on row 14 (11 + 3).
     */
    @Throws(IOException::class, WriteException::class)
    fun writeExcel(file: File, products: List<Item>, note: Note, total: String, checked: String, unchecked: String) {
        if (!file.exists()) {
            file.createNewFile()
        }

        // createWorkbook targets the file, but the cells reach disk only through write() below.
        val workbook = Workbook.createWorkbook(file)
        val sheet = workbook.createSheet(note.name, 0)
        try {
            val boldFont = WritableFont(WritableFont.ARIAL, 11)
            boldFont.setColour(Colour.BLACK)
            boldFont.setBoldStyle(WritableFont.BOLD)

            // Table headers use bold, bordered, centred cells, and item rows use plain bordered
            // cells. The summary lines use borderless bold and plain formats.
            val headerFormat = WritableCellFormat(boldFont)
            headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN)
            headerFormat.alignment = Alignment.CENTRE

            val plainFont = WritableFont(WritableFont.ARIAL, 11)
            plainFont.setColour(Colour.BLACK)

            val cellNoteFormat = WritableCellFormat(plainFont)
            cellNoteFormat.setBorder(Border.ALL, BorderLineStyle.THIN)

            val titleFormat = WritableCellFormat(boldFont)

            val textNoteFormat = WritableCellFormat(plainFont)

            sheet.addCell(Label(1, 1, context!!.getString(R.string.date) + ":", titleFormat))
            sheet.addCell(Label(3, 1, "" + DateFormatHelper.format(note.date), textNoteFormat))

            sheet.addCell(Label(1, 3, context!!.getString(R.string.note_name) + " :", titleFormat))
            sheet.addCell(Label(3, 3, "" + note.name, textNoteFormat))

            sheet.addCell(Label(1, 4, context!!.getString(R.string.total) + " :", titleFormat))
            sheet.addCell(Label(3, 4, "" + total, textNoteFormat))

            sheet.addCell(Label(1, 5, context!!.getString(R.string.checked) + " :", titleFormat))
            sheet.addCell(Label(3, 5, "" + checked, textNoteFormat))

            sheet.addCell(Label(1, 6, context!!.getString(R.string.unchecked) + " :", titleFormat))
            sheet.addCell(Label(3, 6, "" + unchecked, textNoteFormat))


            // setColumnView widths are in characters, and the number column is kept narrow at 6.
            sheet.setColumnView(1, 6)
            sheet.addCell(Label(1, 8, "No", headerFormat))

            sheet.setColumnView(2, 16)
            sheet.addCell(Label(2, 8, context!!.getString(R.string.product), headerFormat))

            sheet.setColumnView(3, 16)
            sheet.addCell(Label(3, 8, context!!.getString(R.string.quantity), headerFormat))

            sheet.setColumnView(4, 16)
            sheet.addCell(Label(4, 8, "Status", headerFormat))

            var i = 0
            val size = products.size

            while (i <= size-1) {
                // Each item is given this presenter's session before its fields are read.
                products[i].daoSession = daoSession
                val item = products[i]
                // Displayed numbers start at 1 while i starts at 0. The third column is filled
                // from item.description under the quantity header.
                sheet.addCell(Label(1, 9 + i, "" + (i + 1), cellNoteFormat))
                sheet.addCell(Label(2, 9 + i, "" + item.name, cellNoteFormat))
                sheet.addCell(Label(3, 9 + i, "" + item.description, cellNoteFormat))

                // Only isChecked == 1 is written as checked; any other value is written as
                // unchecked.
                if (item.isChecked == 1) {
                    sheet.addCell(Label(4, 9 + i , context!!.getString(R.string.checked), cellNoteFormat))
                } else {
                    sheet.addCell(Label(4, 9 + i , context!!.getString(R.string.unchecked), cellNoteFormat))
                }
                i += 1
            }

            sheet.addCell(Label(1, 11 + products.size, "Created by " + context!!.getString(R.string.app_name), cellNoteFormat))

        } catch (e: WriteException) {
            e.printStackTrace()
            // Write errors are logged and rethrown so that export catches them and reports
            // failure.
            throw e
        }

        // The file content is produced by write(); close() must follow to finish and release the
        // file, even when write() fails.
        try {
            workbook.write()
        } finally {
            workbook.close()
        }
    }

    /**
     * Lays out a centred title, a two-column summary table, a four-column item table and a ruled
     * footer, with each table locked to 500 points wide. The stream opened here is closed in
     * finally, after document.close() has flushed the content.
     */
    @Throws(IOException::class, WriteException::class)
    fun writePDF(file: File, products: List<Item>, note: Note, total: String, checked: String, unchecked: String){

        if (!file.exists()) {
            file.createNewFile()
        }

        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(file)
            val document = Document()
            PdfWriter.getInstance(document, fileOutputStream)
            document.open()

            val fontTitle = Font(Font.FontFamily.HELVETICA, 22f, Font.BOLD)
            val title = Paragraph(context!!.getString(R.string.app_name), fontTitle)
            title.alignment = Element.ALIGN_CENTER
            document.add(title)
            document.add(Paragraph("   "))
            document.add(Paragraph("   "))
            val boldFont = Font()
            boldFont.color = BaseColor.BLACK
            boldFont.style = Font.BOLD

            // The summary table splits its 500 points into 120 for labels and 380 for values.
            val tableProperty = PdfPTable(2)
            tableProperty.totalWidth = 500f
            tableProperty.isLockedWidth = true
            tableProperty.setWidths(intArrayOf(120, 380))
            tableProperty.defaultCell.border = 0

            // One template cell is reused for many rows. addCell stores a copy, so changing phrase
            // afterwards does not alter cells already added.
            val normalCell= PdfPCell()
            normalCell.border = 0
            normalCell.verticalAlignment = Element.ALIGN_CENTER
            normalCell.minimumHeight = 21f

            val ruledCell= PdfPCell()
            ruledCell.border = PdfPCell.TOP or PdfPCell.BOTTOM
            ruledCell.verticalAlignment = Element.ALIGN_CENTER
            ruledCell.minimumHeight = 21f

            // The table has two columns, so two cells make one full row. These 3-point cells with
            // top and bottom borders draw a thin double rule above the summary.
            for(i in 1 downTo 0){
                val headerCell = PdfPCell(Phrase(" "))
                headerCell.border = PdfPCell.TOP or PdfPCell.BOTTOM
                headerCell.verticalAlignment = Element.ALIGN_CENTER
                headerCell.fixedHeight = 3f
                tableProperty.addCell(headerCell)
            }

            // A blank 12-point row separates the rule from the first summary line.
            for(i in 1 downTo 0){
                    val headerCell = PdfPCell(Phrase(" "))
                    headerCell.border = 0
                    headerCell.verticalAlignment = Element.ALIGN_CENTER
                    headerCell.fixedHeight = 12f
                    tableProperty.addCell(headerCell)
            }

            normalCell.phrase = Phrase(context!!.getString(R.string.date) + " :", boldFont)
            tableProperty.addCell(normalCell)
            normalCell.phrase = Phrase("" + DateFormatHelper.format(note.date))
            tableProperty.addCell(normalCell)

            normalCell.phrase = Phrase(context!!.getString(R.string.note_name) + " :", boldFont)
            tableProperty.addCell(normalCell)
            normalCell.phrase = Phrase("" + note.name)
            tableProperty.addCell(normalCell)

            normalCell.phrase = Phrase(context!!.getString(R.string.total) + " :", boldFont)
            tableProperty.addCell(normalCell)
            normalCell.phrase = Phrase("" + total)
            tableProperty.addCell(normalCell)

            normalCell.phrase = Phrase(context!!.getString(R.string.checked) + " :", boldFont)
            tableProperty.addCell(normalCell)
            normalCell.phrase = Phrase("" + checked)
            tableProperty.addCell(normalCell)

            normalCell.phrase = Phrase(context!!.getString(R.string.unchecked) + " :", boldFont)
            tableProperty.addCell(normalCell)
            normalCell.phrase = Phrase("" + unchecked)
            tableProperty.addCell(normalCell)

            document.add(tableProperty)

            document.add(Paragraph("   "))

            val tableProduct = PdfPTable(4)
            tableProduct.totalWidth = 500f
            tableProduct.isLockedWidth = true
            // 40 + 185 + 185 + 90 adds up to the 500-point total width.
            tableProduct.setWidths(intArrayOf(40, 185, 185, 90))
            tableProduct.defaultCell.border = 0

            // The header cells use ruledCell, so the header row is drawn between a top line and a
            // bottom line.
            ruledCell.phrase = Phrase("No", boldFont)
            tableProduct.addCell(ruledCell)
            ruledCell.phrase = Phrase(context!!.getString(R.string.product), boldFont)
            tableProduct.addCell(ruledCell)
            ruledCell.phrase = Phrase(context!!.getString(R.string.quantity), boldFont)
            tableProduct.addCell(ruledCell)
            ruledCell.phrase = Phrase("Status", boldFont)
            tableProduct.addCell(ruledCell)

            var i = 0
            val size = products.size

            while (i <= size-1) {
                products[i].daoSession = daoSession

                normalCell.phrase = Phrase("" + (i + 1))
                tableProduct.addCell(normalCell)
                normalCell.phrase = Phrase("" + products[i].name)
                tableProduct.addCell(normalCell)
                normalCell.phrase = Phrase("" + products[i].description)
                tableProduct.addCell(normalCell)
                // As in the spreadsheet, only 1 counts as checked.
                if (products[i].isChecked == 1) {
                    normalCell.phrase = Phrase("" + context!!.getString(R.string.checked))
                } else {
                    normalCell.phrase = Phrase("" + context!!.getString(R.string.unchecked))
                }
                tableProduct.addCell(normalCell)
                i += 1
            }

            document.add(tableProduct)

            // The footer repeats the summary widths, so its closing rule matches the top one: a
            // 6-point blank row followed by a 3-point ruled row.
            val tableFooter = PdfPTable(2)
            tableFooter.totalWidth = 500f
            tableFooter.isLockedWidth = true
            tableFooter.setWidths(intArrayOf(120, 380))
            tableFooter.defaultCell.border = 0

            for(i in 1 downTo 0){
                val headerCell = PdfPCell(Phrase(" "))
                headerCell.border = 0
                headerCell.verticalAlignment = Element.ALIGN_CENTER
                headerCell.fixedHeight = 6f
                tableFooter.addCell(headerCell)
            }

            for(i in 1 downTo 0){
                val headerCell = PdfPCell(Phrase(" "))
                headerCell.border = PdfPCell.TOP or PdfPCell.BOTTOM
                headerCell.verticalAlignment = Element.ALIGN_CENTER
                headerCell.fixedHeight = 3f
                tableFooter.addCell(headerCell)
            }

            document.add(tableFooter)

            document.add(Paragraph(" "))
            document.add(Paragraph(" "))
            document.add(Paragraph("    Created by " + context!!.getString(R.string.app_name)))
            // Closing the document writes the remaining PDF content to the stream, which must
            // still be open at this point; finally closes the stream afterwards.
            document.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            throw e
        } catch (e: DocumentException) {
            e.printStackTrace()
            // The wrapping lets callers handle only the declared IOException and WriteException.
            throw IOException(e)
        } finally {
            fileOutputStream?.close()
        }

    }

    /**
     * Counts items for the summary, runs on the caller's thread and touches no database row. Items
     * with isChecked == 1 count as checked and all others as unchecked. total ends equal to the
     * list size, because it takes the incremented index on each pass. For example, three items
     * with one checked give 3, 1 and 2, and an empty list gives 0, 0 and 0.
     */
    fun updateTotal(data: List<Item>) {
        var total = 0
        var checked = 0
        var unchecked = 0
        var i = 0
        val size = data.size
        while (i <= size-1) {
            data[i].daoSession = daoSession
            if (data[i].isChecked == 1) {
                checked++
            } else {
                unchecked++
            }
            total = ++i
        }

        mView.onShowDataTotal(total, checked, unchecked)
    }

}
