/*
 * Declares a single click callback that takes no arguments, with no details about the cell.
 */
package com.chad.catatanbelanjaharian.base

interface CellClickListener {
    fun onCellClickListener()
}
