/*
 * Robolectric tests for the item statistics screen opened from the notes list. Each test seeds
 * notes with items paired to a checked flag, opens the chart, and waits for list rows of the form
 * percent, name and count to match. Together they cover the status filters, the period picker and
 * the path from a name to its notes.
 */
package com.chad.catatanbelanjaharian

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.Host.choose
import com.chad.catatanbelanjaharian.Host.press
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.sepaket.chart.detail.ChartDetailActivity
import com.chad.catatanbelanjaharian.sepaket.detail.DetailActivity
import com.github.mikephil.charting.charts.PieChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChartTest {
    private fun chart(): Activity {
        Host.tap(Host.notesList().findViewById(R.id.btnChart))
        return Host.next()
    }

    /**
     * Row texts of the statistics list, in display order.
     */
    private fun rows(chart: Activity) = Seed.rows(chart, R.id.rvStatistics)

    private fun startOfYear(): Date {
        val calendar = Calendar.getInstance()
        // Setting fields keeps the current milliseconds, so the result is about 30 seconds past
        // this year's first midnight, inside the current year after its start.
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 30)
        return calendar.time
    }

    @Test
    fun countsItemNamesWithPercentsAndTotalByStatus() {
        Seed.note("Pasar", Date(), "Susu" to true, "Telur" to false)
        Seed.note("Toko", Date(), "Susu" to true, "Susu" to false)
        val chart = chart()
        // Four items in all, Susu three times and Telur once: 3/4 gives 75% and 1/4 gives 25%,
        // while the pie holds the raw counts 3 and 1.
        Host.waitUntil { rows(chart) == listOf("75% - Susu | 3", "25% - Telur | 1") }
        assertEquals("Total : 4", chart.findViewById<TextView>(R.id.tvCost).text)
        assertEquals(listOf(3f, 1f), chart.findViewById<PieChart>(R.id.chart).data!!.dataSet.entries.map { it.value })
        Host.tap(chart.findViewById(R.id.btnChecked))
        // Only checked items remain, the Susu of both notes, so 2 of 2 shows as 100%.
        Host.waitUntil { rows(chart) == listOf("100% - Susu | 2") }
        Host.tap(chart.findViewById(R.id.btnUnChecked))
        Host.waitUntil { rows(chart).sorted() == listOf("50% - Susu | 1", "50% - Telur | 1") }
        // Back from another screen, the list reloads under the filter that is still selected.
        Seed.note("Warung", Date(), "Gula" to false)
        Host.resume(chart)
        Host.waitUntil { rows(chart).any { "Gula" in it } }
        // Susu shows 1, not the 3 it has unfiltered, which proves the reload kept the unchecked
        // filter.
        assertEquals(listOf("Gula | 1", "Susu | 1", "Telur | 1"), rows(chart).map { it.substringAfter("- ") }.sorted())
    }

    @Test
    fun periodsFilterByItemDateAndEmptyShowsMessage() {
        Seed.note("Lama", Date(0), "Garam" to false)
        val chart = chart()
        // The only item is dated at the epoch, outside the default period, so the empty message
        // replaces the chart.
        Host.waitUntil { chart.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
        assertEquals(View.GONE, chart.findViewById<View>(R.id.chart).visibility)
        Seed.note("Awal tahun", startOfYear(), "Gula" to false)
        Host.tap(chart.findViewById(R.id.llPeriod))
        Host.dialog().choose(2)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        // Choice 2 keeps the item dated at this year's start and drops the epoch one.
        Host.waitUntil { rows(chart) == listOf("100% - Gula | 1") }
        assertEquals("Tahun ini", chart.findViewById<TextView>(R.id.tvPeriod).text)
        // A period picked and then cancelled is not used by the next reload.
        Host.tap(chart.findViewById(R.id.llPeriod))
        Host.dialog().choose(0)
        Host.dialog().press(DialogInterface.BUTTON_NEGATIVE)
        Seed.note("Baru", Date(), "Kopi" to false)
        Host.resume(chart)
        Host.waitUntil { rows(chart).any { "Kopi" in it } }
        // Garam, dated at the epoch, stays hidden, so the cancelled choice 0 was never applied.
        assertEquals(listOf("Gula | 1", "Kopi | 1"), rows(chart).map { it.substringAfter("- ") }.sorted())
        assertEquals("Tahun ini", chart.findViewById<TextView>(R.id.tvPeriod).text)
    }

    @Test
    fun tappingANameListsItsRowsAndOpensTheirNote() {
        val pasar = Seed.note("Pasar", Date(), "Susu" to true)
        Seed.note("Toko", Date(0), "Susu" to false)
        val chart = chart()
        Host.waitUntil { rows(chart) == listOf("100% - Susu | 1") }
        Host.tap(chart.findViewById<RecyclerView>(R.id.rvStatistics).getChildAt(0))
        val detail = Host.next() as ChartDetailActivity
        assertEquals("Susu", detail.title)
        Host.waitUntil {
            // The detail lists both Susu rows, including the one in the epoch-dated note that the
            // chart's period left out.
            Seed.rows(detail, R.id.rvStatistics) == listOf(
                "Susu | Pasar | ${DateFormatHelper.format2(pasar.date)}", "Susu | Toko | ${DateFormatHelper.format2(Date(0))}")
        }
        Host.tap(detail.findViewById<RecyclerView>(R.id.rvStatistics).getChildAt(0))
        val note = Host.next()
        assertTrue(note is DetailActivity)
        assertEquals(pasar.id, note.intent.getLongExtra("id", 0))
    }
}
