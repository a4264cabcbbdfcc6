/*
 * Builds an Excel workbook file with jxl that holds one sheet, "Report", with a header row naming
 * six columns. write first makes sure the file exists and creates the workbook on it. It then sets
 * up two Times 12 formats with thin borders and lays out the column widths and header labels in
 * row 0. Finally it writes and closes the workbook.
 */
package com.chad.catatanbelanjaharian.helper.export

import com.chad.catatanbelanjaharian.model.Item
import java.io.File
import java.io.IOException
import jxl.Workbook
import jxl.format.Border
import jxl.format.BorderLineStyle
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WriteException

object ExcelUtils {

    /**
     * An IOException can come from creating the file or from workbook I/O. A WriteException thrown
     * while adding header cells is only printed, and the workbook is still written with the cells
     * added before it.
     */
    @Throws(IOException::class, WriteException::class)
    fun write(file: File, data: List<Item>?) {
        if (file.exists().not())  {
            file.createNewFile()
        }

        //Create Workbook using JXL
        val workbook = Workbook.createWorkbook(file)

        //Excel sheet name. 0 represents first sheet
        val sheet = workbook.createSheet("Report", 0)

        //Create column and row
        try {
            // The header cells get a yellow background and a thin border on every side.
            val headerFont = WritableFont(WritableFont.TIMES, 12)
            headerFont.colour = jxl.format.Colour.BLACK
            val headerFormat = WritableCellFormat(headerFont)
            headerFormat.setBackground(jxl.format.Colour.YELLOW)
            headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN)

            val centerFont = WritableFont(WritableFont.TIMES, 12)
            centerFont.colour = jxl.format.Colour.BLACK
            val centerFormat = WritableCellFormat(centerFont)
            centerFormat.setBorder(Border.ALL, BorderLineStyle.THIN)

            //Create header
            // No
            sheet.setColumnView(0, 6)
            // Label takes column, then row, then text and format, so row 0 holds the header.
            // setColumnView widths are in characters.
            sheet.addCell(Label(0, 0, "No", headerFormat))

            // Date
            sheet.setColumnView(1, 15)
            sheet.addCell(Label(1, 0, "Tanggal", headerFormat))

            // Transaction
            sheet.setColumnView(2, 15)
            sheet.addCell(Label(2, 0, "Transaksi", headerFormat))

            // Expense
            sheet.setColumnView(3, 15)
            sheet.addCell(Label(3, 0, "Pengeluaran", headerFormat))

            sheet.setColumnView(4, 15)
            sheet.addCell(Label(4, 0, "Pemasukan", headerFormat))

            sheet.setColumnView(5, 15)
            sheet.addCell(Label(5, 0, "Kategori", headerFormat))
        } catch (e: WriteException) {
            e.printStackTrace()
        }

        //Close the workbook
        workbook.write()
        // write must come before close, because close finishes and releases the file.
        workbook.close()
    }



}
