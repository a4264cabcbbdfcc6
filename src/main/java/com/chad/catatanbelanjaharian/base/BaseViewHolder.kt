/*
 * Makes the whole item view clickable by registering the holder as its click listener, then
 * forwards each click with the current adapterPosition, which RecyclerView reports as -1 once the
 * row is removed. Subclasses implement bind, which gets an untyped item.
 */
package com.chad.catatanbelanjaharian.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.catatanbelanjaharian.base.BaseListAdapter.OnItemClickListener

abstract class BaseViewHolder<T> internal constructor(
    itemView: View,
    private val onItemClickListener: OnItemClickListener?
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    abstract fun bind(item: Any?)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        onItemClickListener?.onItemClick(v, adapterPosition)
    }
}
