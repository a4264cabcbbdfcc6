/*
 * Adapts a list of Item records into rows that show a checked or unchecked icon and the item's
 * name, with its description appended when there is one. Clicks on a row's body or on its options
 * button go to a single listener set through setClickListener, along with the row's adapter
 * position. The listener is read when the click happens, so it can be set or replaced after rows
 * already exist.
 */
package com.chad.catatanbelanjaharian.sepaket.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.base.BaseListAdapter
import com.chad.catatanbelanjaharian.base.BaseViewHolder
import com.chad.catatanbelanjaharian.model.Item

class DetailAdapter(context: Context) : BaseListAdapter<Item, DetailAdapter.DetailAdapterHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailAdapterHolder =
            DetailAdapterHolder(getView(parent, viewType), onItemClickListener)

    /**
     * Stays null until setClickListener is called, and clicks are dropped while it is null.
     */
    private var mClickListener: ItemClickListener? = null

    fun setClickListener(itemClickListener: ItemClickListener?) {
        this.mClickListener = itemClickListener
    }

    override fun getItemResourceLayout(viewType: Int): Int = R.layout.item_detail

    inner class DetailAdapterHolder(itemView: View, onItemClickListener: BaseListAdapter.OnItemClickListener?)
        : BaseViewHolder<Item>(itemView, onItemClickListener), View.OnClickListener {

        private val ivStatus : ImageView = itemView.findViewById(R.id.ivStatus)
        private val tvAmount : TextView = itemView.findViewById(R.id.tvAmount)
        private val tvName : TextView = itemView.findViewById(R.id.tvName)
        private val btnList : LinearLayout = itemView.findViewById(R.id.btnList)
        private val ibOptions : ImageButton = itemView.findViewById(R.id.ibOptions)

        init {
            btnList.setOnClickListener(this)
            ibOptions.setOnClickListener(this)
        }

        /**
         * Both btnList and ibOptions route here, so the listener has to tell them apart by the
         * view it receives.
         */
        override fun onClick(view: View?) {
            if (mClickListener != null) {
                mClickListener!!.onItemClick(view, adapterPosition)
            }
        }

        override fun bind(any: Any?) {
            // A null or non-Item argument makes the safe cast give null, and the !! then throws.
            val product = (any as? Item)!!

            // Only the value 1 counts as checked, so 0 or any other number shows the unchecked
            // icon.
            if (product.isChecked == 1) {
                ivStatus.setImageResource(R.drawable.ic_checked)
            } else {
                ivStatus.setImageResource(R.drawable.ic_unchecked)
            }

            // Description must not be null. With name "Milk", an empty description shows "Milk"
            // and "2L" shows "Milk - 2L".
            if (product.description!!.isEmpty()) {
                tvName.text = product.name
            } else {
                tvName.text = product.name + " - " + product.description
            }
        }
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
