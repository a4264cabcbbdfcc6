/*
 * Reads and writes items for the create screen through the greenDAO session held by the
 * application object. Insert, update and delete run on the calling thread and then report to the
 * view. Autocomplete names are read on an AsyncTask background thread and handed to the view on
 * the main thread. onCreate must be called first because every other method dereferences the
 * daoSession it sets.
 */
package com.chad.catatanbelanjaharian.sepaket.item.create

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.model.Item
import java.util.Date
import org.apache.commons.lang3.StringUtils

class ItemCreatePresenter(private val mView: ItemCreateView) {

    var context: Context? = null
        private set
    private var daoSession: DaoSession? = null

    fun onCreate(context: Context) {
        this.context = context
        daoSession = (context.applicationContext as MainApplication).daoSession

        mView.initView()
        mView.initListener()
    }

    fun getData(productId: Long) {
        val product = daoSession!!.itemDao.loadByRowId(productId)
        // Attaches the loaded entity to this session before it is passed to the view.
        product.daoSession = daoSession
        mView.onShowData(product)
    }

    fun insertData(name: String?, noteid: Long, qty: Long, unit: String?,
                   price: String?, isTotalPrice: Int, isChecked: Int, description: String,
                   date: Date) {
        val dao = daoSession!!.itemDao
        val item = Item()
        item.noteId = noteid
        // StringUtils.capitalize upper-cases only the first character and leaves the rest as they
        // are: "apel merah" becomes "Apel merah". A null name stays null.
        item.name = StringUtils.capitalize(name)
        item.qty = qty
        item.unit = unit
        item.price = price
        item.isChecked = isChecked
        item.isTotalPrice = isTotalPrice
        item.date = date
        item.description = description
        dao.insert(item)
        mView.onSuccessInsertData()
    }

    fun updateData(id: Long, name: String?, noteid: Long, qty: Long, unit: String?,
                   price: String?, isTotalPrice: Int, isChecked: Int, description: String?,
                   date: Date) {

        val dao = daoSession!!.itemDao
        // A new Item carrying an existing id. saveInTx updates by key within a transaction, so
        // every column is rewritten with the values passed here.
        val item = Item()
        item.id = id
        item.noteId = noteid
        item.name = StringUtils.capitalize(name)
        item.qty = qty
        item.unit = unit
        item.price = price
        item.isChecked = isChecked
        item.isTotalPrice = isTotalPrice
        item.date = date
        item.description = description
        dao.saveInTx(item)

        mView.onSuccessUpdateData()
    }

    fun deleteProduct(id: Long) {
        daoSession!!.itemDao.deleteByKey(id)
        mView.onSuccessDeleteProduct()
    }

    @SuppressLint("StaticFieldLeak")
    inner class getAutoCompleteTask : AsyncTask<String, Void, Array<String>>() {
        override fun doInBackground(vararg params: String): Array<String> {
            val strings = ArrayList<String>()
            val database = daoSession!!.database
            // GROUP BY name returns each distinct name once, in the order SQLite groups them.
            val cursor = database.rawQuery("select name from item group by name", null)
            // An empty table skips the loop and yields an empty array.
            if (cursor.moveToFirst()) {
                do {
                    val name = cursor.getString(cursor.getColumnIndex("NAME"))
                    strings.add(name)
                } while (cursor.moveToNext())
            }
            cursor.close()
            return strings.toTypedArray()
        }

        /**
         * AsyncTask runs this on the main thread, so the view can update its widgets directly.
         */
        override fun onPostExecute(data: Array<String>) {
            mView.onSuccessGetAutoComplete(data)
        }
    }

    fun getAutoComplete() {
        // Each call creates a new task, because an AsyncTask instance can execute only once.
        getAutoCompleteTask().execute()
    }
}
