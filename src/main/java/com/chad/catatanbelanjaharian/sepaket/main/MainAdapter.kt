/*
 * Binds Note rows for the main list and sends taps on a row's list button or options button to a
 * single ItemClickListener, passing the tapped view and the row's adapter position. Inflation and
 * list storage come from BaseListAdapter; this class names the row layout, builds the holders and
 * fills in the name, date and counts. Until setClickListener is called, taps on those buttons do
 * nothing.
 */
package com.chad.catatanbelanjaharian.sepaket.main

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseListAdapter
import com.chad.catatanbelanjaharian.base.BaseViewHolder
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.model.Note

class MainAdapter(context: Context) : BaseListAdapter<Note, MainAdapter.MainAdapterHolder>(context) {
    private var mClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(
        viewGroup: ViewGroup, viewType: Int
    ): MainAdapterHolder {
        return MainAdapterHolder(getView(viewGroup, viewType), onItemClickListener)
    }

    /**
     * Each holder is the click listener for its own btnList and ibOptions, so both buttons report
     * through onClick with the view that was tapped.
     */
    inner class MainAdapterHolder(itemView: View, onItemClickListener: OnItemClickListener?) : BaseViewHolder<Note>(itemView, onItemClickListener), View.OnClickListener {
        private var tvName : TextView = itemView.findViewById(R.id.tvName)
        private var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        private var tvCount: TextView = itemView.findViewById(R.id.tvCount)
        private var btnList: LinearLayout = itemView.findViewById(R.id.btnList)
        private var ibOptions: ImageButton = itemView.findViewById(R.id.ibOptions)

        override fun bind(item: Any?) {
            val data = item as? Note
            tvName.text = data?.name
            tvDate.text = DateFormatHelper.format2(data?.date)
            // Shows checked over total, for example countChecked 3 and count 5 give "3/5". An
            // item that is not a Note throws here.
            tvCount.text = data?.countChecked.toString() + "/" + data!!.count.toString()
        }

        override fun onClick(v: View?) {
            if (mClickListener != null) mClickListener!!.onItemClick(v, adapterPosition)
        }

        init {
            // Selecting the name view lets it scroll when the layout gives it marquee ellipsizing.
            tvName.isSelected = true
            btnList.setOnClickListener(this)
            ibOptions.setOnClickListener(this)
        }
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    override fun getItemResourceLayout(viewType: Int): Int {
        return R.layout.item_main
    }
}
