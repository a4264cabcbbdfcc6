/*
 * Binds Chart records into item_chart_detail rows and reports row clicks to an ItemClickListener
 * supplied from outside. Each holder fills three text views per row. Its onClick passes the
 * clicked view and adapterPosition to the adapter's mClickListener, which the holder can reach
 * because it is an inner class.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.detail

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseListAdapter
import com.chad.catatanbelanjaharian.base.BaseViewHolder
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.model.Chart

class ChartDetailAdapter(context: Context) : BaseListAdapter<Chart, ChartDetailAdapter.ChartDetailAdapterHolder>(context) {
    private var mClickListener: ItemClickListener? = null

    fun setClickListener(itemClickListener: ItemClickListener) {
        this.mClickListener = itemClickListener
    }

    override fun getItemResourceLayout(viewType: Int): Int {
        return R.layout.item_chart_detail
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartDetailAdapterHolder {
        // Hands the holder BaseListAdapter's own onItemClickListener, which is separate from
        // mClickListener.
        return ChartDetailAdapterHolder(getView(parent, viewType), onItemClickListener)
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    inner class ChartDetailAdapterHolder(itemView: View, onItemClickListener: BaseListAdapter.OnItemClickListener?) : BaseViewHolder<Chart>(itemView, onItemClickListener), View.OnClickListener {
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private var tvNoteName: TextView = itemView.findViewById(R.id.tvNoteName)
        private val tvAmount: TextView = itemView.findViewById(R.id.tvAmount)

        @SuppressLint("SetTextI18n")
        override fun bind(item: Any?) {
            val chart = item as? Chart
            // A null item, a non-Chart item or a null description makes this !! throw. Example:
            // itemname Sugar with an empty description shows Sugar, and with description 1 kg
            // shows Sugar - 1 kg.
            if (chart?.description!!.isEmpty()) {
                tvName.text = chart?.itemname
            } else {
                tvName.text = "${chart?.itemname} - ${chart?.description}"
            }
            tvNoteName.text = chart?.notename
            // Despite its name, tvAmount shows the record's date as formatted by
            // DateFormatHelper.format2.
            tvAmount.text = DateFormatHelper.format2(chart?.date)
        }

        override fun onClick(view: View?) {
            // Clicks that arrive before setClickListener has been called are dropped.
            if (mClickListener != null)
                mClickListener?.onItemClick(view, adapterPosition)
        }
    }
}
