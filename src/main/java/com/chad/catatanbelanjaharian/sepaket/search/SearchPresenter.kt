/*
 * Backs a note search screen with greenDAO queries. onCreate takes the DaoSession from the
 * application object and asks the view to set itself up. Search, copy and share run AsyncTasks
 * whose results come back through SearchView callbacks on the main thread. Deleting runs on the
 * calling thread. daoSession stays null until onCreate, so every data method depends on onCreate
 * being called first.
 */
package com.chad.catatanbelanjaharian.sepaket.search

import android.content.Context
import android.os.AsyncTask
import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.greendao.ItemDao
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import java.util.Date

class SearchPresenter(private val mView: SearchView) {

    /**
     * Null until onCreate; each query dereferences it with !!, so calling any of them earlier
     * throws.
     */
    private var daoSession: DaoSession? = null
    var context: Context? = null
        private set

    fun onCreate(context: Context) {
        this.context = context
        daoSession = (context.applicationContext as MainApplication).daoSession
        mView.apply {
            initView()
            initListener()
        }
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onDestroy() {
    }

    /**
     * Counts the items of one note. COUNT always yields exactly one row, so a note with no items
     * gives 0 rather than an empty cursor.
     */
    fun getCount(id: Long): Long {
        val c = daoSession!!.database.rawQuery("SELECT COUNT(_ID) FROM ITEM WHERE NOTEID = ?", arrayOf("$id"))
        c.moveToFirst()
        val count = c.getLong(0)
        c.close()
        return count
    }

    fun getCountChecked(id: Long): Long {
        // Only items whose ISCHECKED column holds 1 are counted.
        val c = daoSession!!.database.rawQuery("SELECT COUNT(_ID) FROM ITEM WHERE NOTEID = ? AND ISCHECKED = ?", arrayOf("$id", "1"))
        c.moveToFirst()
        val count = c.getLong(0)
        c.close()
        return count
    }

    fun search(keyword: String?) {
        // A null keyword throws here, before any task starts.
        searchTask(keyword!!).execute()
    }

    fun deleteData(id: Long) {
        // The note row goes first, then every item whose noteId matches. The item rows are deleted
        // without removing already loaded Item objects from the session cache.
        daoSession!!.noteDao.deleteByKey(id)
        daoSession!!.queryBuilder(Item::class.java).where(ItemDao.Properties.noteId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities()
        mView.onSuccessDeleteData()
    }

    fun copy(type: Int, id: Long, name: String, date: Date, desc: String) {
        copyTask(type, id, name, date, desc).execute()
    }

    /**
     * The LEFT JOIN lets a note with no items still match by its own name. GROUP BY collapses the
     * rows to one per note: with keyword "milk", a note holding "milk" and "milk powder" appears
     * once.
     */
    private inner class searchTask(private val keyword: String) : AsyncTask<String?, Void?, List<Note>>() {
        override fun doInBackground(vararg params: String?): List<Note> {
            val listdata = ArrayList<Note>()
            val query = "SELECT " +
                    "note._id as note_id, " +
                    "note.name as note_name, " +
                    "note.date as note_date, " +
                    "note.desc as note_desc " +
                    "FROM note " +
                    "LEFT join item on note._id = item.noteid " +
                    "WHERE (note.name like ?) OR (item.name like ?)" +
                    " group by note._id order by note._id"
            // Both parameters wrap the keyword in % so it matches anywhere in the name. A % or _
            // typed by the user also acts as a wildcard.
            val c = daoSession!!.database.rawQuery(query, arrayOf("%$keyword%", "%$keyword%"))
            if (c.moveToFirst()) {
                do {
                    val note = Note()
                    note.id = c.getLong(c.getColumnIndex("note_id"))
                    note.name = c.getString(c.getColumnIndex("note_name"))
                    // The date column holds epoch milliseconds.
                    note.date = Date(c.getLong(c.getColumnIndex("note_date")))
                    // Each result row runs two more COUNT queries on this background thread.
                    note.countChecked = getCountChecked(c.getLong(c.getColumnIndex("note_id")))
                    note.desc = c.getString(c.getColumnIndex("note_desc"))
                    note.count = getCount(c.getLong(c.getColumnIndex("note_id")))
                    listdata.add(note)
                } while (c.moveToNext())
            }
            c.close()
            return listdata
        }

        override fun onPostExecute(data: List<Note>) {
            mView.onShowData(data)
        }
    }

    fun share(id: Long, name: String, date: Date) {
        shareTask(id, name, date).execute()
    }

    private inner class copyTask(private val type: Int, private val id: Long, private val name: String, private val date: Date, private val desc: String) : AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg params: String?): Boolean {
            return try {
                // Counts the note itself plus names starting with "<name> - Copy". With "Groceries"
                // and "Groceries - Copy" present, the count is 2.
                val c = daoSession!!.database.rawQuery("SELECT COUNT(*) FROM NOTE WHERE NAME = ? OR NAME LIKE ?", arrayOf(name, "$name - Copy%"))
                c.moveToFirst()
                val exist = c.getLong(0)
                c.close()
                val noteDao = daoSession!!.noteDao
                val note = Note()
                // An exist of 1 means only the original matched. The comment's example count of 2
                // gives "Groceries - Copy(2)".
                if (exist == 1L) {
                    note.name = "$name - Copy"
                } else {
                    note.name = "$name - Copy($exist)"
                }
                // The copy is stamped with the current time, not the source note's date.
                note.date = Date()
                note.desc = desc
                // The insert assigns note.id, which the item copy below uses as the new noteid.
                noteDao.insert(note)
                if (type == 0) {
                    // Only type 0 duplicates the items. Any other type copies just the note
                    // header.
                    val insertCursor = daoSession!!.database.rawQuery("insert into item(noteid,name,qty,unit,price,istotalprice,ischecked,date,description)" +
                            " select ?,name,qty,unit,price,istotalprice,ischecked,date,description" +
                            " from item where noteid = ?", arrayOf(note.id.toString(), id.toString()))
                    // A rawQuery cursor runs its statement lazily, so moving it is what executes
                    // the INSERT ... SELECT.
                    insertCursor.moveToFirst()
                    insertCursor.close()
                }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        override fun onPostExecute(status: Boolean) {
            if (status) {
                mView.onSuccessCopy()
            }
        }

    }

    private inner class shareTask(private val id: Long, private val name: String, private var date: Date) : AsyncTask<String?, Void?, List<Item>>() {
        override fun doInBackground(vararg params: String?): List<Item> {
            // Items come back sorted by name and are passed on with the note's name and date.
            return daoSession!!.itemDao.queryBuilder()
                    .where(ItemDao.Properties.noteId.eq(id))
                    .orderAsc(ItemDao.Properties.name)
                    .list()
        }

        override fun onPostExecute(data: List<Item>) {
            mView.onSuccessShare(name, date, data)
        }

    }
}
