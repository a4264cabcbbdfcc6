/*
 * Shows every stored item record that has one item name, each with its note, and opens that note's
 * detail screen when a row is tapped. start packs itemid, itemname and status into the intent, and
 * onCreate reads them back. onCreate builds the adapter before calling the presenter's onCreate,
 * which in turn calls initView and initListener, so the adapter already exists when initView
 * attaches it to the list. Each onResume asks the presenter to reload by itemname. The presenter's
 * background result arrives in onShowData, which replaces the adapter's rows.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseActivity
import com.chad.catatanbelanjaharian.model.Chart
import com.chad.catatanbelanjaharian.sepaket.detail.DetailActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class ChartDetailActivity : BaseActivity(), ChartDetailView, ChartDetailAdapter.ItemClickListener {
    private var adapter: ChartDetailAdapter? = null
    private var presenter: ChartDetailPresenter? = null

    private var tvStatus: TextView? = null
    private var rvStatistics: RecyclerView? = null
    private var itemid: Long = 0
    private var itemname: String? = null
    private var status: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chart_detail)
        setDisplayHome(true)

        itemid = intent.getLongExtra("itemid", 0)
        itemname = intent.getStringExtra("itemname")
        status = intent.getIntExtra("status", 0)

        title = itemname

        // Must be created before presenter.onCreate, because initView, reached through that call,
        // sets it on rvStatistics.
        adapter = ChartDetailAdapter(this)
        adapter?.setClickListener(this)

        presenter = ChartDetailPresenter(this)
        presenter?.onCreate(this)
    }

    override fun initListener() {

    }

    override fun initView() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)

        findViewById<View>(R.id.ibSearch).visibility = View.GONE
        findViewById<View>(R.id.ibSort).visibility = View.GONE

        tvStatus = findViewById(R.id.tvStatus)


        val layoutManager = LinearLayoutManager(this)

        rvStatistics = findViewById(R.id.rvStatistics)
        rvStatistics?.setHasFixedSize(true)
        rvStatistics?.layoutManager = layoutManager
        rvStatistics?.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including returns from DetailActivity; start must have been
        // given a non-null itemname, since the !! throws otherwise.
        presenter!!.getData(itemname!!)
    }

    override fun onShowData(data: List<Chart>?) {
        // Clearing first makes a reload replace the rows instead of appending a second copy of
        // them.
        adapter?.clear()
        // A null list throws at the !!; an empty list just leaves the screen blank.
        adapter?.addAll(data!!)
        adapter?.notifyDataSetChanged()
    }

    override fun onItemClick(view: View?, position: Int) {
        when (view!!.id) {
            // Only taps on the row root open a note, using the noteid of the Chart at the tapped
            // position.
            R.id.rlRoot -> {
                DetailActivity.start(this,
                        adapter?.getItem(position)?.noteid!!)
            }
        }
    }

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads.
         */
        fun start(context: Context, itemid: Long, itemname: String?, status: Int) {
            val intent = Intent(context, ChartDetailActivity::class.java)
            intent.putExtra("itemid", itemid)
            intent.putExtra("itemname", itemname)
            intent.putExtra("status", status)

            context.startActivity(intent)
        }
    }
}
