/*
 * Serves a RecyclerView from the mutable items list. Subclasses supply the row layout and create
 * holders, and binding simply hands items[position] to the holder's bind. Each mutation helper
 * changes the list and then sends a matching change notification, so views stay in step with it.
 * addOrUpdate and remove find entries through indexOf, so the element type's equals decides
 * whether an item already exists.
 */
package com.chad.catatanbelanjaharian.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseListAdapter<T, VH : BaseViewHolder<*>>(protected var context: Context?) :
    RecyclerView.Adapter<VH>() {
    var items: MutableList<T> = ArrayList()
    var onItemClickListener: OnItemClickListener? = null
    override fun getItemCount(): Int {
        return items.size
    }

    protected abstract fun getItemResourceLayout(viewType: Int): Int

    abstract override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is passed only so
     * layout params are resolved.
     */
    protected fun getView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context)
            .inflate(getItemResourceLayout(viewType), parent, false)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 until itemCount.
     */
    fun getItem(position: Int): T {
        return items[position]
    }

    private fun add(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addAll(items: List<T>) {
        for (item in items) {
            add(item)
        }
    }

    /**
     * Replaces the first equal element in place, or else appends. Example: with [a, b] and an item
     * equal to b, index 1 is replaced and notifyItemChanged(1) is sent.
     */
    fun addOrUpdate(item: T) {
        val index = items.indexOf(item)
        if (index >= 0) {
            items[index] = item
            notifyItemChanged(index)
        } else {
            add(item)
        }
    }

    /**
     * New items still send a per-item insert notification through add. Replaced items are covered
     * only by the final notifyDataSetChanged, which is sent even when the incoming list is empty.
     */
    fun addOrUpdate(items: MutableList<T>) {
        val max = items.size
        if (max > 0) {
            var index = 0
            do {
                val item = items[index]
                val foundIndex = this.items.indexOf(item)
                if (foundIndex >= 0) {
                    this.items[foundIndex] = item
                } else {
                    add(item)
                }
                index++
            } while (index < max)
        }
        notifyDataSetChanged()
    }

    fun remove(item: T) {
        val index = items.indexOf(item)
        if (index > -1) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * position must be between 0 and items.size, otherwise add throws.
     */
    fun insert(item: T, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    fun clear() {
        // The count is read before clearing, because itemCount reads items.size and would already
        // be 0 afterwards.
        val count = itemCount
        items.clear()
        notifyItemRangeRemoved(0, count)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
