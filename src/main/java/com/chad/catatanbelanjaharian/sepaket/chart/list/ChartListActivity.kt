/*
 * Shows a pie chart and a list of per-item quantities, loaded through ChartListPresenter under two
 * filters kept here: a status (0 all, 1 checked, 2 unchecked) and a period index with a from/to
 * date pair. Every onResume and every filter change in onClick calls presenter.getData with the
 * current filter. Results come back through onShowData, which redraws the chart and total via
 * setChart and then refills the list adapter. setChart refills the colors list in place, and that
 * same list object is what ChartListAdapter received in onCreate. Tapping a list row opens
 * ChartDetailActivity for that item with the current status.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.helper.CurrencyHelper
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.model.Chart
import com.chad.catatanbelanjaharian.sepaket.chart.detail.ChartDetailActivity
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.android.material.datepicker.MaterialDatePicker

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * The class is the view callback for ChartListPresenter, the slice-selection listener for the pie
 * chart and the row-click listener for the adapter; both chart callbacks are empty, so tapping a
 * slice does nothing beyond the chart's own highlighting.
 */
@SuppressLint("NonConstantResourceId")
class ChartListActivity : BaseActivity(), ChartListView, OnChartValueSelectedListener,
    ChartListAdapter.ItemClickListener {
    /**
     * Status filter sent to the presenter and to the detail screen: 0 for the all button, 1 for
     * checked, 2 for unchecked.
     */
    private var status: Int = 0

    private var btnAll: TextView? = null
    private var btnChecked: TextView? = null
    private var btnUnChecked: TextView? = null

    /**
     * Shows the summed quantity of the current data as currency text, and is hidden when there is
     * no data.
     */
    private var tvCost: TextView? = null

    /**
     * Sum of qty over the last list given to setChart, reset to 0.0 at the start of each call.
     */
    private var amount: Double = 0.0
    /**
     * Index into the period dialog's choices: 0 today, 1 this month, 2 this year, 3 custom range;
     * it starts at 0 and changes only when the dialog's OK is pressed.
     */
    private var checkedPeriod = 0

    /**
     * Kept as one list object that setChart clears and refills but never replaces, so the
     * reference handed to ChartListAdapter in onCreate stays the one being filled.
     */
    private val colors = ArrayList<Int>()

    private lateinit var adapter: ChartListAdapter
    private lateinit var presenter: ChartListPresenter
    /**
     * Date bounds sent with every getData call; they start at the time the screen is created and
     * are overwritten only when a custom range is confirmed, so for the other periods they hold
     * whatever was last set.
     */
    private val cFrom = Calendar.getInstance()
    private val cTo = Calendar.getInstance()
    private lateinit var tvPeriod: TextView
    private lateinit var mChart: PieChart
    private lateinit var rvStatistics: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chart_list)
        title = getString(R.string.chart)
        setDisplayHome(true)
        // The adapter and presenter are created here, before the getData call in onResume that
        // needs them.
        adapter = ChartListAdapter(this, colors)
        adapter.setClickListener(this)
        presenter = ChartListPresenter(this)
        presenter.onCreate(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the screen returns to the front, for example after coming back from
        // the detail screen, so the chart and list are rebuilt from the presenter each time, under
        // the filter that is selected.
        presenter.getData(status, checkedPeriod, cFrom, cTo)
    }

    /**
     * onShowData and setChart use mChart and rvStatistics, which are lateinit and set only here,
     * so this setup has to run before the first result arrives.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<View>(R.id.ibSearch).visibility = View.GONE
        findViewById<View>(R.id.ibSort).visibility = View.GONE
        findViewById<View>(R.id.llTop).requestFocus()
        btnAll = findViewById(R.id.btnAll)
        btnChecked = findViewById(R.id.btnChecked)
        btnUnChecked = findViewById(R.id.btnUnChecked)
        tvPeriod = findViewById(R.id.tvPeriod)
        tvCost = findViewById(R.id.tvCost)

        mChart = findViewById(R.id.chart)
        // With percent values on and the PercentFormatter set in setChart, each slice is labelled
        // with its share of the total, so quantities 2 and 3 show as 40 and 60 percent.
        mChart.setUsePercentValues(true)

        val description = mChart.description
        description.isEnabled = false

        // Item names are not drawn on the slices, and the legend is disabled below, so the names
        // appear only in the list.
        mChart.setDrawEntryLabels(false)
        mChart.dragDecelerationFrictionCoef = 0.95f
        // Padding of 20 on the left and right leaves room for the value labels drawn outside the
        // slices.
        mChart.setExtraOffsets(20f, 0f, 20f, 0f)
        mChart.isDrawHoleEnabled = false
        mChart.holeRadius = 0f
        mChart.setDrawCenterText(true)
        mChart.rotationAngle = 0f
        mChart.isRotationEnabled = true
        mChart.isHighlightPerTapEnabled = true
        mChart.setOnChartValueSelectedListener(this)

        val legend = mChart.legend
        legend?.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend?.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend?.orientation = Legend.LegendOrientation.VERTICAL
        legend?.setDrawInside(false)
        legend?.isEnabled = false

        val llmReport = LinearLayoutManager(this)
        rvStatistics = findViewById(R.id.rvStatistics)
        rvStatistics.setHasFixedSize(true)
        rvStatistics.layoutManager = llmReport
    }

    override fun initListener() {}

    /**
     * Turns each Chart into a slice valued by its qty and labelled by its itemname, sums the
     * quantities into amount and tvCost, picks one color per entry, and hands the result to
     * mChart. A null list throws at data!!. An empty list gives no slices, a total of 0.0 and an
     * empty colors list.
     */
    private fun setChart(data: List<Chart?>?) {
        val entries = ArrayList<PieEntry>()
        amount = 0.0
        var i = 0
        while (i <= data!!.size - 1) {
            // qty goes through its text form to become the Float the slice needs, while the
            // unconverted qty is added to the Double total.
            entries.add(PieEntry(data[i]!!.qty.toString().toFloat(), data[i]!!.itemname))
            amount += data[i]!!.qty

            i++
        }
        // amount is passed as its Double text, so quantities 2 and 3 give "5.0" to CurrencyHelper.
        tvCost?.text = "${getString(R.string.total)} : ${CurrencyHelper.displayCurrency("$amount")}"

        val dataSet = PieDataSet(entries, getString(R.string.app_name))

        var colorCount = 0

        // Cleared first so that colors from the previous data do not stay in front of the new
        // ones.
        colors.clear()

        // one color per entry, taken from the templates in turn
        for (c in ColorTemplate.MATERIAL_COLORS_TWO) {
            // The count check runs before each add, so the loops together stop at data.size
            // colors. For example, with 5 entries the first five come from MATERIAL_COLORS_TWO if
            // it holds that many; any remainder comes from the next template.
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        // Once a template is used up, filling continues from the next one in this order, with each
        // loop starting where the count left off.
        for (c in ColorTemplate.VORDIPLOM_COLORS) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.JOYFUL_COLORS) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.COLORFUL_COLORS) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.LIBERTY_COLORS) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.PASTEL_COLORS) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.MATERIAL_COLORS) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.MATERIAL_COLORS_THREE) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.MATERIAL_COLORS_FOUR) {
            if (colorCount >= data.size) {
                break
            }
            colors.add(c)
            colorCount++
        }

        for (c in ColorTemplate.VORDIPLOM_COLORS) {
            if (colorCount >= data.size) {
                break
            }

            colors.add(c)
            colorCount++
        }

        // Slice i takes colors[i], matching the order in which the entries were added.
        dataSet.colors = colors

        // Each value line starts at 80 percent of the radius and runs in two parts to its label,
        // matching the OUTSIDE_SLICE position set next.
        dataSet.valueLinePart1OffsetPercentage = 80f
        dataSet.valueLinePart1Length = 0.2f
        dataSet.valueLinePart2Length = 0.4f

        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

        val pieData = PieData(dataSet)
        pieData.setValueFormatter(PercentFormatter())
        pieData.setValueTextSize(11f)
        pieData.setValueTextColor(Color.BLACK)

        mChart.data = pieData
        // Clearing the highlight leaves no slice selected from data that was just replaced, and
        // invalidate then redraws.
        mChart.highlightValues(null)
        mChart.invalidate()
    }

    /**
     * Each status branch restyles all three buttons so only the chosen one has the primary
     * background, then reloads with the new status and the current period.
     */
    @SuppressLint("SetTextI18n")
    fun onClick(v: View) {
        if (v.id == R.id.btnAll) {
            status = 0
            btnAll?.setBackgroundResource(R.drawable.round_primary)
            btnAll?.setTextColor(resources.getColor(R.color.white))
            btnChecked?.setBackgroundResource(R.drawable.round_light_gray)
            btnChecked?.setTextColor(resources.getColor(R.color.black))
            btnUnChecked?.setBackgroundResource(R.drawable.round_light_gray)
            btnUnChecked?.setTextColor(resources.getColor(R.color.black))
            presenter.getData(status, checkedPeriod, cFrom, cTo)
        } else if (v.id == R.id.btnChecked) {
            status = 1
            btnChecked?.setBackgroundResource(R.drawable.round_primary)
            btnChecked?.setTextColor(resources.getColor(R.color.white))
            btnAll?.setBackgroundResource(R.drawable.round_light_gray)
            btnAll?.setTextColor(resources.getColor(R.color.black))
            btnUnChecked?.setBackgroundResource(R.drawable.round_light_gray)
            btnUnChecked?.setTextColor(resources.getColor(R.color.black))
            presenter.getData(status, checkedPeriod, cFrom, cTo)
        } else if (v.id == R.id.btnUnChecked) {
            status = 2
            btnChecked?.setBackgroundResource(R.drawable.round_light_gray)
            btnChecked?.setTextColor(resources.getColor(R.color.black))
            btnAll?.setBackgroundResource(R.drawable.round_light_gray)
            btnAll?.setTextColor(resources.getColor(R.color.black))
            btnUnChecked?.setBackgroundResource(R.drawable.round_primary)
            btnUnChecked?.setTextColor(resources.getColor(R.color.white))
            presenter.getData(status, checkedPeriod, cFrom, cTo)
        } else if (v.id == R.id.llPeriod) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.select_period))
            val period = arrayOf(
                getString(R.string.today),
                getString(R.string.this_month),
                getString(R.string.this_yearly),
                getString(R.string.custom)
            )
            // A tap only marks the period; OK makes it the one that loads.
            var picked = checkedPeriod
            // The dialog opens with the current period checked.
            builder.setSingleChoiceItems(
                period, checkedPeriod
            ) { _, which -> picked = which }
            builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
                checkedPeriod = picked
                tvPeriod.text = period[checkedPeriod]
                // Periods 0 to 2 reload at once with the stored cFrom and cTo, while 3 waits for
                // the range picker.
                when (checkedPeriod) {
                    // custom range: ask for the dates first
                    3 -> {
                        val dateRangePicker =
                            MaterialDatePicker.Builder.dateRangePicker()
                                .setTitleText(getString(R.string.select_range_date))
                                .build()
                        // selection holds the chosen start and end millis, and both Calendars are
                        // set before getData reads them. If the picker is closed any other way,
                        // checkedPeriod is already 3 and tvPeriod shows the custom label, but
                        // nothing reloads and the bounds stay as before.
                        dateRangePicker.addOnPositiveButtonClickListener { selection ->
                            cFrom.time = Date(selection.first)
                            cTo.time = Date(selection.second)
                            presenter.getData(status, checkedPeriod, cFrom, cTo)
                            tvPeriod.text = "${DateFormatHelper.format3(
                                Date(selection.first),
                                "dd/MM/yyyy"
                            )} - ${DateFormatHelper.format3(Date(selection.second), "dd/MM/yyyy")}"
                        }
                        // The picker's own toString serves as its fragment tag.
                        dateRangePicker.show(supportFragmentManager, dateRangePicker.toString())
                    }
                    else -> presenter.getData(status, checkedPeriod, cFrom, cTo)
                }
            }
            // Cancel closes the dialog without changing checkedPeriod or reloading.
            builder.setNegativeButton(getString(R.string.cancel), null)
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * setChart runs first, so a null list throws there. Empty data hides llTransact, the chart and
     * the total and shows the nodata view; any data does the reverse.
     */
    override fun onShowData(data: List<Chart>?) {
        setChart(data)
        if (data!!.isNotEmpty()) {
            findViewById<View>(R.id.llTransact).visibility = View.VISIBLE
            findViewById<View>(R.id.nodata).visibility = View.GONE
            mChart.visibility = View.VISIBLE
            tvCost?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.llTransact).visibility = View.GONE
            findViewById<View>(R.id.nodata).visibility = View.VISIBLE
            mChart.visibility = View.GONE
            tvCost?.visibility = View.GONE
        }

        // The adapter is attached again on each call, then its contents are replaced wholesale and
        // notifyDataSetChanged redraws every row.
        rvStatistics.adapter = adapter
        rvStatistics.isNestedScrollingEnabled = false
        rvStatistics.isFocusable = false
        adapter.clear()
        adapter.addAll(data)
        adapter.notifyDataSetChanged()
    }

    /**
     * Only clicks on the rlRoot view open the detail screen, passing the row's itemid and itemname
     * and the current status; the period filter is not passed on.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (view!!.id == R.id.rlRoot) {
            ChartDetailActivity.start(
                this,
                adapter.getItem(position).itemid,
                adapter.getItem(position).itemname,
                status
            )
        }
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {}

    override fun onNothingSelected() {}

    companion object {
        /**
         * Opens this screen with no extras, so the filters begin at status 0 and period 0.
         */
        fun start(context: Context) {
            val starter = Intent(context, ChartListActivity::class.java)
            context.startActivity(starter)
        }
    }
}
