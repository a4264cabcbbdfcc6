// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not
// serve. Only the members the app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

open class Entry(val value: Float)

class PieEntry(value: Float, val label: String?) : Entry(value)

class PieDataSet(val entries: List<PieEntry>, val label: String?) {
    enum class ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    var colors: List<Int> = listOf(0xFF8BC34A.toInt())
    var valueLinePart1OffsetPercentage = 75f
    var valueLinePart1Length = 0.3f
    var valueLinePart2Length = 0.4f
    var yValuePosition = ValuePosition.INSIDE_SLICE
}

class PieData(val dataSet: PieDataSet) {
    fun setValueFormatter(formatter: PercentFormatter) {}

    fun setValueTextSize(size: Float) {}

    fun setValueTextColor(color: Int) {}
}
