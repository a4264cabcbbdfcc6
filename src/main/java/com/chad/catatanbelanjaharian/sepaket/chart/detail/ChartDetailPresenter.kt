/*
 * Loads, off the main thread, every ITEM row with a given name together with its note's id and
 * name, and works out each row's share of the summed quantity. onCreate must run first: it stores
 * the context, takes the DaoSession from MainApplication and triggers the view's initView and
 * initListener. Each getData call starts a new getDataTask. Its doInBackground builds the Chart
 * list, and its onPostExecute passes that list to the view on the main thread.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.detail

import android.content.Context
import android.os.AsyncTask

import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.model.Chart

import java.util.ArrayList
import java.util.Date

class ChartDetailPresenter(private val mView: ChartDetailView) {
    private var daoSession: DaoSession? = null
    var context: Context? = null
        private set

    fun onCreate(context: Context) {
        this.context = context
        // The application context must be a MainApplication, or the cast throws.
        daoSession = (context.applicationContext as MainApplication).daoSession
        mView.initView()
        mView.initListener()
    }

    fun getData(name: String){
        // An AsyncTask instance can be executed only once, so each call needs a new task.
        getDataTask(name).execute()
    }

    /**
     * The name comes in through the constructor, and the vararg params of doInBackground go
     * unused.
     */
    private inner class getDataTask(private val name: String): AsyncTask<String, Void, List<Chart>>(){
        override fun doInBackground(vararg params: String?): List<Chart> {
            // Query Raw SQL
            val data = ArrayList<Chart>()
            var totalQty = 0.0
            val db = daoSession!!.database
            val rawquery = "select item._id as ID,item.name as NAME," +
                    "item.price as PRICE,item.date as DATE,item.qty as QTY," +
                    "item.description as DESCRIPTION," +
                    "note._id as NOTEID, note.name as NOTENAME " +
                    "from ITEM " +
                    "inner join note on item.noteid = note._id " +
                    "where item.name = ?"
            // The name is bound to the ? placeholder. Because of the inner join, items whose
            // noteid matches no note are left out.
            val cursor = db.rawQuery(rawquery, arrayOf(name))

            if (cursor.moveToFirst()) {
                do {
                    val chart = Chart()
                    chart.itemid = cursor.getLong(cursor.getColumnIndex("ID"))
                    chart.itemname = cursor.getString(cursor.getColumnIndex("NAME"))
                    // PRICE and QTY are read as text and then parsed. A QTY that is not an integer
                    // string, such as 1.5, makes toLong throw NumberFormatException.
                    chart.price = cursor.getString(cursor.getColumnIndex("PRICE")).toDouble()
                    // DATE is treated as milliseconds since the epoch.
                    chart.date = Date(cursor.getLong(cursor.getColumnIndex("DATE")))
                    chart.qty = cursor.getString(cursor.getColumnIndex("QTY")).toLong()
                    chart.notename = cursor.getString(cursor.getColumnIndex("NOTENAME"))
                    chart.noteid = cursor.getLong(cursor.getColumnIndex("NOTEID"))
                    // This is a placeholder; the real share is set in the second pass, once
                    // totalQty is known.
                    chart.percent = 0.0
                    chart.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"))
                    data.add(chart)
                    totalQty += chart.qty
                } while (cursor.moveToNext())
            }

            cursor.close()

            // Replace each entry with a copy carrying its share of the total quantity
            val length = data.size
            var i = 0
            while (i < length) {
                // Example: quantities 2 and 6 give totalQty 8, so the shares are 25.0 and 75.0; if
                // every qty is 0, the result is NaN.
                val percent = data[i].qty * 100 / totalQty

                val chart = Chart()
                chart.itemid = data[i].itemid
                chart.itemname = data[i].itemname
                chart.price = data[i].price
                chart.date = data[i].date
                chart.qty = data[i].qty
                chart.percent = percent
                chart.notename = data[i].notename
                chart.noteid = data[i].noteid
                chart.description = data[i].description
                data[i] = chart
                i++
            }

            return data
        }

        override fun onPostExecute(result: List<Chart>?) {
            // Called on the main thread, so the view can update its adapter directly.
            mView.onShowData(result)
        }
    }
}
