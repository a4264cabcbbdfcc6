/*
 * Adds the callback through which the presenter delivers the loaded Chart rows.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.detail

import com.chad.catatanbelanjaharian.base.BaseView
import com.chad.catatanbelanjaharian.model.Chart

interface ChartDetailView : BaseView {
    fun onShowData(data: List<Chart>?)
}
