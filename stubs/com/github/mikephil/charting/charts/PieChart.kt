// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not
// serve. Only the members the app calls. The chart draws its data's slices as arcs proportional to their
// values, in the data set's colours; labels, animation and touch are left out.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

/**
 * Paints each entry as a filled wedge, clockwise from rotationAngle, sized by its share of the
 * total; its empty setters mean nothing else that MPAndroidChart draws appears.
 */
class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    var data: PieData? = null
    var dragDecelerationFrictionCoef = 0.9f
    /**
     * No hole is ever cut, whatever these two hold, unlike MPAndroidChart.
     */
    var isDrawHoleEnabled = true
    var holeRadius = 50f
    var rotationAngle = 270f
    var isRotationEnabled = true
    var isHighlightPerTapEnabled = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setUsePercentValues(enabled: Boolean) {}

    fun setDrawEntryLabels(enabled: Boolean) {}

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {}

    fun setDrawCenterText(enabled: Boolean) {}

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener?) {}

    fun highlightValues(highlights: Array<Highlight>?) {}

    override fun onDraw(canvas: Canvas) {
        val dataSet = data?.dataSet ?: return
        val total = dataSet.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val size = minOf(width, height).toFloat()
        val oval = RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        var start = rotationAngle
        dataSet.entries.forEachIndexed { i, entry ->
            val sweep = 360f * entry.value / total
            paint.color = dataSet.colors[i % dataSet.colors.size]
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
    }
}
