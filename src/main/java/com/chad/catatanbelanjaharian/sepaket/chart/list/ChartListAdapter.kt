/*
 * Binds each Chart row to the item_chart layout, showing its percentage share, name and quantity,
 * all in the color at the same position in colors. Taps on a row's root layout go to the
 * ItemClickListener set through setClickListener, along with the holder's adapter position. The
 * base onItemClickListener is handed to BaseViewHolder separately and is not used by this click
 * path.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseListAdapter
import com.chad.catatanbelanjaharian.base.BaseViewHolder
import com.chad.catatanbelanjaharian.model.Chart
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * colors is read by adapter position, so it needs at least one entry per item shown, or bind
 * throws IndexOutOfBoundsException.
 */
class ChartListAdapter(context: Context, private val colors: ArrayList<Int>) :
        BaseListAdapter<Chart, ChartListAdapter.ChartListAdapterHolder>(context) {

    private var mClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartListAdapterHolder {
        val view = getView(parent, viewType)
        return ChartListAdapterHolder(view, onItemClickListener)
    }

    override fun getItemResourceLayout(viewType: Int): Int {
        return R.layout.item_chart
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        this.mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    inner class ChartListAdapterHolder(itemView: View, onItemClickListener: OnItemClickListener?)
        : BaseViewHolder<Chart>(itemView, onItemClickListener), View.OnClickListener {

        private val tvName: TextView
        private val tvAmount: TextView
        private val vBalok: View
        private val rlRoot: RelativeLayout
        /**
         * The "#.#" pattern with US symbols gives at most one decimal and a dot separator, so
         * 33.333 shows as "33.3" and 50.0 as "50".
         */
        private val df = DecimalFormat("#.#", DecimalFormatSymbols(Locale.US))

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvAmount = itemView.findViewById(R.id.tvAmount)
            vBalok = itemView.findViewById(R.id.vBalok)
            rlRoot = itemView.findViewById(R.id.rlRoot)
            // Only the root layout listens for taps, so each row reports a click through onClick
            // below.
            rlRoot.setOnClickListener(this)
        }

        override fun bind(data: Any?) {
            val chart = data as? Chart
            // data must be a non-null Chart, otherwise this line throws before anything is shown.
            tvName.text = df.format(chart?.percent) + "% - " + chart!!.itemname
            tvName.setTextColor(colors[adapterPosition])
            tvAmount.text = "" + chart.qty
            tvAmount.setTextColor(colors[adapterPosition])
            vBalok.setBackgroundColor(colors[adapterPosition])

        }

        override fun onClick(v: View?) {
            // When no listener has been set, a tap does nothing here.
            if (mClickListener != null) mClickListener?.onItemClick(v, adapterPosition)
        }

    }
}
