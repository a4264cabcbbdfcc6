/*
 * Gets the presenter's calls, including each finished query's chart rows.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.list

import com.chad.catatanbelanjaharian.base.BaseView
import com.chad.catatanbelanjaharian.model.Chart

interface ChartListView : BaseView {

    fun onShowData(data: List<Chart>?)
}
