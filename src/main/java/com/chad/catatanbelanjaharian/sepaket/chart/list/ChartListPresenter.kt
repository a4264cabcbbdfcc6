/*
 * Loads how many times each item name was recorded in a date range, reading from the greenDAO
 * database, and hands the rows to ChartListView with each row's share of the total. onCreate must
 * run first: it stores the context, takes the DaoSession from MainApplication and asks the view to
 * set itself up. getData then starts a background task that builds the range from checkedPeriod,
 * picks an ischecked filter from checked, and runs a grouped query. The resulting list goes to
 * onShowData on the main thread.
 */
package com.chad.catatanbelanjaharian.sepaket.chart.list

import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.util.Log
import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.model.Chart
import java.util.Calendar
import java.util.Date
import org.greenrobot.greendao.database.Database

class ChartListPresenter(private val mView: ChartListView) {

    var context: Context? = null
        private set
    private var daoSession: DaoSession? = null

    fun onCreate(context: Context) {
        this.context = context

        val mainApplication = context.applicationContext as MainApplication
        daoSession = mainApplication.daoSession
        mView.initView()
        mView.initListener()
    }

    /**
     * Each call starts a fresh task. cFrom and cTo matter only when checkedPeriod is 3 or is
     * outside 0 to 3.
     */
    fun getData(checked: Int, checkedPeriod: Int, cFrom: Calendar, cTo: Calendar) {
        getDataTask(checked, checkedPeriod, cFrom, cTo).execute()
    }

    private inner class getDataTask(private val checked: Int,
                                    private val checkedPeriod: Int,
                                    private var cFrom: Calendar,
                                    private var cTo: Calendar) : AsyncTask<String, Void, List<Chart>>() {

        /**
         * checkedPeriod 0 means today, 1 the current month, 2 the current year, and 3 the caller's
         * dates widened to whole days. Any other value uses cFrom and cTo exactly as passed.
         */
        override fun doInBackground(vararg params: String): List<Chart> {
            var list: MutableList<Chart> = ArrayList()
            if (checkedPeriod == 0) {
                cFrom = Calendar.getInstance()
                cTo = Calendar.getInstance()
                val fromDay = cFrom.get(Calendar.DATE)
                val toDay = cTo.get(Calendar.DATE)
                cFrom.set(Calendar.DATE, fromDay)
                // HOUR is the 12-hour field. With AM_PM set to AM, a lenient Calendar resolves
                // HOUR 0 to midnight and HOUR 23 to 23:00, so the range runs from 00:00:00.000 to
                // 23:59:59.999.
                cFrom.set(Calendar.HOUR, 0)
                cFrom.set(Calendar.MINUTE, 0)
                cFrom.set(Calendar.SECOND, 0)
                cFrom.set(Calendar.MILLISECOND, 0)
                cFrom.set(Calendar.AM_PM, Calendar.AM)
                cTo.set(Calendar.DATE, toDay)
                cTo.set(Calendar.HOUR, 23)
                cTo.set(Calendar.MINUTE, 59)
                cTo.set(Calendar.SECOND, 59)
                cTo.set(Calendar.MILLISECOND, 999)
                cTo.set(Calendar.AM_PM, Calendar.AM)
                Log.i("tanggal", "" + fromDay)
            } else if (checkedPeriod == 1) {
                cFrom = Calendar.getInstance()
                cTo = Calendar.getInstance()
                // The month's length is read from today's date, so in a leap-year February this
                // gives 29.
                val lastDayOfMonth = cTo.getActualMaximum(Calendar.DAY_OF_MONTH)
                cFrom.set(Calendar.DATE, 1)
                cFrom.set(Calendar.HOUR, 0)
                cFrom.set(Calendar.MINUTE, 0)
                cFrom.set(Calendar.SECOND, 0)
                cFrom.set(Calendar.MILLISECOND, 0)
                cFrom.set(Calendar.AM_PM, Calendar.AM)
                cTo.set(Calendar.DATE, lastDayOfMonth)
                cTo.set(Calendar.HOUR, 23)
                cTo.set(Calendar.MINUTE, 59)
                cTo.set(Calendar.SECOND, 59)
                cTo.set(Calendar.MILLISECOND, 999)
                cTo.set(Calendar.AM_PM, Calendar.AM)

            } else if (checkedPeriod == 2) {
                cFrom = Calendar.getInstance()
                cTo = Calendar.getInstance()
                cFrom.set(Calendar.YEAR, cFrom.get(Calendar.YEAR))
                // MONTH must be DECEMBER before the day is taken, so getActualMaximum sees December
                // and returns 31.
                cFrom.set(Calendar.MONTH, Calendar.JANUARY)
                cFrom.set(Calendar.DATE, 1)
                cFrom.set(Calendar.HOUR, 0)
                cFrom.set(Calendar.MINUTE, 0)
                cFrom.set(Calendar.SECOND, 0)
                cFrom.set(Calendar.MILLISECOND, 0)
                cFrom.set(Calendar.AM_PM, Calendar.AM)
                cTo.set(Calendar.YEAR, cTo.get(Calendar.YEAR))
                cTo.set(Calendar.MONTH, Calendar.DECEMBER)
                cTo.set(Calendar.DATE, cTo.getActualMaximum(Calendar.DAY_OF_MONTH))
                cTo.set(Calendar.HOUR, 23)
                cTo.set(Calendar.MINUTE, 59)
                cTo.set(Calendar.SECOND, 59)
                cTo.set(Calendar.MILLISECOND, 999)
                cTo.set(Calendar.AM_PM, Calendar.AM)
            } else if (checkedPeriod == 3) {
                cFrom.time = cFrom.time
                cFrom.set(Calendar.HOUR, 0)
                cFrom.set(Calendar.MINUTE, 0)
                cFrom.set(Calendar.SECOND, 0)
                cFrom.set(Calendar.MILLISECOND, 0)
                cFrom.set(Calendar.AM_PM, Calendar.AM)
                cTo.time = cTo.time
                cTo.set(Calendar.HOUR, 23)
                cTo.set(Calendar.MINUTE, 59)
                cTo.set(Calendar.SECOND, 59)
                cTo.set(Calendar.MILLISECOND, 999)
                cTo.set(Calendar.AM_PM, Calendar.AM)
            }
            val c: Cursor?
            val db: Database?
            if (checked == 0) {
                if (daoSession != null) {
                    db = daoSession!!.database
                    // DATE is compared as epoch milliseconds taken from the two calendars. Rows
                    // are grouped by NAME, so QTY is the row count per name and the list comes
                    // back with the most frequent names first.
                    c = db?.rawQuery("select _id,NAME,PRICE,DATE,COUNT(_ID) as QTY,DESCRIPTION from ITEM where DATE >= "
                            + cFrom.time.time + " and DATE <= " + cTo.time.time + " group by NAME order by QTY desc", null)
                } else {
                    c = null
                }
            } else if (checked == 1) {
                if (daoSession != null) {
                    db = daoSession!!.database
                    c = db?.rawQuery(
                            "select _id,NAME,PRICE,DATE,COUNT(_ID) as QTY,DESCRIPTION from ITEM where " +
                                    "ischecked=1 and " +
                                    "DATE >= "
                                    + cFrom.time.time + " and DATE <= " + cTo.time.time + " group by NAME order by QTY desc", null)
                } else {
                    c = null
                }
            } else if (checked == 2) {
                if (daoSession != null) {
                    db = daoSession!!.database
                    c = db?.rawQuery("select _id,NAME,PRICE,DATE,COUNT(_ID) as QTY,DESCRIPTION from ITEM where ischecked=0 and DATE >= "
                            + cFrom.time.time + " and DATE <= " + cTo.time.time + " group by NAME order by QTY desc", null)
                } else {
                    c = null
                }
            } else {
                c = null
            }
            var totalData = 0.0
            // totalData sums QTY over all rows and becomes the denominator for each row's percent.
            if (c!!.moveToFirst()) {
                do {
                    val ls = Chart()
                    ls.itemid = c.getLong(c.getColumnIndex("_id"))
                    ls.itemname = c.getString(c.getColumnIndex("NAME"))
                    // PRICE and QTY are read as strings and parsed, so a null or non-numeric value
                    // throws here.
                    ls.price = c.getString(c.getColumnIndex("PRICE")).toDouble()
                    ls.date = Date(c.getLong(c.getColumnIndex("DATE")))
                    ls.qty = c.getString(c.getColumnIndex("QTY")).toLong()
                    ls.description = c.getString(c.getColumnIndex("DESCRIPTION"))
                    ls.percent = 0.0

                    list.add(ls)
                    totalData += ls.qty.toDouble()
                } while (c.moveToNext())
            }
            c.close()
            // replace each entry with a copy carrying its share of the total quantity
            for (i in 0..list.size - 1) {
                val ls = Chart()
                // For example, names with QTY 3 and 1 give totalData 4, so their percents are 75.0
                // and 25.0. An empty cursor leaves the list empty, and this loop never divides by
                // zero.
                val percentage = (list[i].qty * 100 / totalData)
                ls.itemid = list[i].itemid
                ls.itemname = list[i].itemname
                ls.price = list[i].price
                ls.qty = list[i].qty
                ls.percent=percentage
                ls.date = list[i].date
                ls.description = list[i].description

                list[i] = ls
            }


            return list
        }

        /**
         * This runs on the main thread, so the view can update its list directly.
         */
        override fun onPostExecute(list: List<Chart>?) {
            mView.onShowData(list)
        }
    }
}
