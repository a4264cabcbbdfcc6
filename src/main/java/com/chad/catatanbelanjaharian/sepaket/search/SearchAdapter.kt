/*
 * Lists the notes found by a search. Each row shows the note name, its formatted date and a
 * checked-over-total count. Each row forwards taps on its body and on its options button to one
 * ItemClickListener, passing the tapped view and the row's adapter position so the listener can
 * tell the two apart by view id. The listener is set through setClickListener; while none is set,
 * these taps are ignored.
 */
package com.chad.catatanbelanjaharian.sepaket.search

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

class SearchAdapter(context: Context) : BaseListAdapter<Note, SearchAdapter.SearchAdapterHolder>(context) {
    private var mClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchAdapterHolder {
        // The base class's own onItemClickListener is also handed to the holder, separately from
        // mClickListener.
        return SearchAdapterHolder(getView(parent, viewType), onItemClickListener)
    }

    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    override fun getItemResourceLayout(viewType: Int): Int {
        // Every row uses the same layout, whatever the view type.
        return R.layout.item_main
    }

    inner class SearchAdapterHolder(itemView: View, onItemClickListener: BaseListAdapter.OnItemClickListener?) : BaseViewHolder<Note>(itemView, onItemClickListener), View.OnClickListener {

        private val tvName: TextView
        private val tvDate: TextView
        private val tvCount: TextView
        private val btnList: LinearLayout
        private val ibOptions: ImageButton

        init {
            tvName = itemView.findViewById<TextView>(R.id.tvName)
            // A TextView runs a marquee only while selected, so long names can scroll if the
            // layout enables it.
            tvName.isSelected = true
            tvDate = itemView.findViewById<TextView>(R.id.tvDate)
            tvCount = itemView.findViewById<TextView>(R.id.tvCount)
            btnList = itemView.findViewById<LinearLayout>(R.id.btnList)
            btnList.setOnClickListener(this)
            ibOptions = itemView.findViewById<ImageButton>(R.id.ibOptions)
            ibOptions.setOnClickListener(this)
        }

        override fun bind(item: Any?) {
            val note = item as? Note
            tvName.text = note?.name
            tvDate.text = DateFormatHelper.format2(note?.date)
            // For example, a note with 3 checked of 5 items shows 3/5.
            tvCount.text = note?.countChecked.toString() + "/" + note?.count.toString()
        }

        override fun onClick(view: View?) {
            if (mClickListener != null) {
                // adapterPosition is read at click time, so it reflects the row's current place in
                // the list.
                mClickListener!!.onItemClick(view, adapterPosition)
            }
        }
    }
}
