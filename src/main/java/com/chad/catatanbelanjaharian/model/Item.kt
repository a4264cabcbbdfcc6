/*
 * Item model that Android can pass between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: id, noteId, name, qty, unit, price,
 * isTotalPrice, isChecked, description, date. If one order changes without the other, every later
 * field is read wrongly. Nullable Longs and the date are written as a presence byte, followed by
 * the value only when it is present. The companion CREATOR rebuilds items through the Parcel
 * constructor.
 */
package com.chad.catatanbelanjaharian.model

import android.os.Parcel
import android.os.Parcelable
import com.chad.catatanbelanjaharian.greendao.DaoSession
import java.util.Date

class Item() : Parcelable {

    /**
     * daoSession is marked transient and is not written to the parcel, so it is null on an Item
     * rebuilt from a Parcel.
     */
    @Transient
    var daoSession: DaoSession? = null

    var id: Long? = null
    var noteId: Long? = null
    var name: String? = null
    var qty: Long? = null
    var unit: String? = null

    var price: String? = null
    var isTotalPrice: Int = 0
    var isChecked: Int = 0
    var description: String? = null
    var date: Date? = null

    protected constructor(parcel: Parcel) : this() {
        // A presence byte of 0 means null, with no long after it. For example, id 5 is written as
        // byte 1 followed by 5L.
        this.id = if (parcel.readByte().toInt() == 0) null else parcel.readLong()
        this.noteId = if (parcel.readByte().toInt() == 0) null else parcel.readLong()
        this.name = parcel.readString()
        this.qty = if (parcel.readByte().toInt() == 0) null else parcel.readLong()
        this.unit = parcel.readString()
        this.price = parcel.readString()
        this.isTotalPrice = parcel.readInt()
        this.isChecked = parcel.readInt()
        this.description = parcel.readString()
        // The date travels as epoch milliseconds taken from Date.time.
        this.date = if (parcel.readByte().toInt() == 0) null else Date(parcel.readLong())
    }



    constructor(id: Long?, noteId: Long?, name: String?, qty: Long?, unit: String?, price: String?, isTotalPrice: Int, isChecked: Int, date: Date?, description: String?) : this() {
        this.id = id
        this.noteId = noteId
        this.name = name
        this.qty = qty
        this.unit = unit
        this.price = price
        this.isTotalPrice = isTotalPrice
        this.isChecked = isChecked
        this.date = date
        this.description = description
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (this.id == null)
            parcel.writeByte(0)
        else {
            parcel.writeByte(1)
            parcel.writeLong(id!!)
        }

        if (this.noteId == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeLong(noteId!!)
        }
        // writeString also accepts null, so name, unit, price and description need no presence
        // byte.
        parcel.writeString( this.name)

        if (this.qty == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeLong(this.qty!!)
        }

        parcel.writeString(this.unit)
        parcel.writeString(this.price)
        parcel.writeInt(this.isTotalPrice)
        parcel.writeInt(this.isChecked)
        parcel.writeString(this.description)

        if (this.date == null) {
            parcel.writeByte(0)
        } else {
            parcel.writeByte(1)
            parcel.writeLong(this.date!!.time)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kotlin names this property's own accessors isTotalPrice() and setTotalPrice(), so these
     * functions add getIsTotalPrice and setIsTotalPrice names without a clash.
     */
    fun setIsTotalPrice(totalPrice: Int) {
        this.isTotalPrice = totalPrice
    }

    fun getIsTotalPrice(): Int {
        return isTotalPrice
    }

    fun setIsChecked(checked: Int) {
        this.isChecked = checked
    }

    fun getIsChecked(): Int {
        return isChecked
    }

    /**
     * Naming the companion CREATOR gives Item the static CREATOR field that Parcelable lookup
     * needs. newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<Item> {
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(parcel)
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }
}
