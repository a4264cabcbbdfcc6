/*
 * Drives the main note list screen: it reads notes and their item counts from the greenDAO
 * session, deletes and duplicates notes, gathers items for sharing, and runs an automatic Google
 * Drive backup of the database file. onCreate must run first, because it fills the context,
 * preferences, session and database path that the other methods dereference with !!. Reads, shares
 * and copies run as AsyncTasks whose onPostExecute reports back through MainView. A backup goes
 * from setAutoBackup to createFolderAndGetFolderIdTask, which finds or creates the app folder and
 * stores its id in folderId, and then to insertAuto, which uploads the file on a single-thread
 * executor.
 */
package com.chad.catatanbelanjaharian.sepaket.main

import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.greendao.DaoSession
import com.chad.catatanbelanjaharian.greendao.ItemDao
import com.chad.catatanbelanjaharian.greendao.NoteDao
import com.chad.catatanbelanjaharian.helper.ApplicationHelper
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.helper.PreferenceHelper
import com.chad.catatanbelanjaharian.model.Item
import com.chad.catatanbelanjaharian.model.Note
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Tasks
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList
import com.google.api.services.drive.model.File as DriveFile
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class MainPresenter(private val mView: MainView) {
    /**
     * Single background thread for Drive uploads, so uploads started by insertAuto run one after
     * another.
     */
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()
    private var preferenceHelper : PreferenceHelper? = null
    private var context : Context? = null
    private var daoSession: DaoSession? = null
    private var mDriveService: Drive? = null
    private var DBPath : String? = null
    /**
     * Drive folder id. It stays empty until createFolderAndGetFolderIdTask finds or creates the
     * folder, and insertAuto uploads into whatever id it holds.
     */
    private var folderId : String = ""

    /**
     * Order matters: setAutoBackup reads preferenceHelper and context, so both are assigned before
     * it runs.
     */
    fun onCreate(context : Context) {
        this.context = context
        preferenceHelper = PreferenceHelper(context)
        daoSession = (context.applicationContext as MainApplication).daoSession
        DBPath = (context.applicationContext as MainApplication).getDBPath(context)
        mView.initView()
        mView.initListener()
        setAutoBackup()
    }

    fun onResume() {
        // Re-reads the session from the application on each resume instead of keeping the one
        // taken in onCreate.
        daoSession = (context!!.applicationContext as MainApplication).daoSession
        if (preferenceHelper!!.getBoolean("isFirstOpen", true)) {
            preferenceHelper!!.putBoolean("isFirstOpen", false)
        }
    }

    /**
     * Decides whether a backup is due. Only the values weekly and monthly can start one; off, any
     * other value or a missing setting does nothing. A signed-in Google account is also required,
     * and any exception is only printed.
     */
    fun setAutoBackup() {
        val autoBackupGdrive = preferenceHelper!!.getString("autobackup_gdrive")
        if (autoBackupGdrive != null) {
            try {
                if (!autoBackupGdrive.equals("off", ignoreCase = true)) {
                    val lastBackup = preferenceHelper!!.getString("lastbackup_gdrive", "00/00")
                    val currentTime =
                        DateFormatHelper.format3(Date(), "dd/MM/yyyy HH:mm:ss") //dd/MM/yyyy HH:mm:ss
                    if (autoBackupGdrive.equals("weekly", ignoreCase = true)) {
                        // The default "0" never equals a WEEK_OF_YEAR value, which starts at 1, so
                        // the first weekly check always backs up.
                        val lastBackupWeek =
                            preferenceHelper!!.getString("lastbackup_week_gdrive", "0")
                        val currentWeek = Calendar.getInstance()[Calendar.WEEK_OF_YEAR].toString()
                        if (!lastBackupWeek.equals(currentWeek, ignoreCase = true)) {
                            if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                                createFolderAndGetFolderIdTask().execute()
                            }
                        }
                    } else if (autoBackupGdrive.equals("monthly", ignoreCase = true)) {
                        // Segment 1 of a dd/MM/yyyy string is the month. The default "00/00" gives
                        // "00", which matches no month, so the first monthly check always backs
                        // up.
                        val lastBackupMonth = lastBackup!!.split("/").toTypedArray()[1]
                        val currentMonth = currentTime.split("/").toTypedArray()[1]
                        if (!lastBackupMonth.equals(currentMonth, ignoreCase = true)) {
                            if (GoogleSignIn.getLastSignedInAccount(context)  != null) {
                                createFolderAndGetFolderIdTask().execute()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun insertAuto() {
        // Uploads the database file off the main thread. The returned Task is not kept here.
        Tasks.call(mExecutor, Callable {
            val databaseFile = File(DBPath!!)
            val mediaContent = FileContent("application/db", databaseFile)
            val currentTime = DateFormatHelper.format3(Date(), "dd/MM/yyyy HH:mm:ss") //dd/MM/yyyy HH:mm:ss
            // The name becomes CKAuto( plus the time with colons dropped and slashes and the space
            // turned into dashes, so dd/MM/yyyy HH:mm:ss becomes dd-MM-yyyy-HHmmss, then a closing
            // bracket.
            val metadata: DriveFile = DriveFile()
                    .setParents(Collections.singletonList<String>(folderId))
                    .setMimeType("application/db")
                    .setName("CKAuto("+currentTime.replace(":".toRegex(), "").replace("/".toRegex(), "-").replace(" ".toRegex(), "-")+")")
            val file = mDriveService!!.files().create(metadata, mediaContent).execute()
                ?: throw IOException("Null result when requesting file creation.")
            // The markers are written only after create returns a file. A failed upload throws
            // before this point and leaves them unchanged, so the next check tries again.
            preferenceHelper!!.putString("lastbackup_gdrive", currentTime)
            // Stores the week as the same WEEK_OF_YEAR text that setAutoBackup compares against.
            preferenceHelper!!.putString("lastbackup_week_gdrive", Calendar.getInstance()[Calendar.WEEK_OF_YEAR].toString())
            file.id
        })
    }

    fun getData(sort : Int) {
        getTask(sort).execute()
    }

    fun deleteNote(id : Long) {
        // Removes the note first, then bulk-deletes its items by noteId. The bulk delete leaves
        // any Item entities already loaded into the session cache in place. Both steps run on the
        // calling thread before the view is told.
        daoSession!!.noteDao.deleteByKey(id)
        val deleteQuery = daoSession!!.queryBuilder(Item::class.java)
                .where(ItemDao.Properties.noteId.eq(id))
                .buildDelete()
        deleteQuery.executeDeleteWithoutDetachingEntities()
        mView.onSuccessDeleteData()
    }

    fun share(id : Long, name : String?, date: Date?) {
        shareTask(id, name, date).execute()
    }

    fun copy(type : Int, id : Long, name : String, date: Date?, desc: String?) {
        copyTask(type, id, name, date, desc).execute()
    }

    fun getCount(id: Long) : Long{
        // COUNT always yields exactly one row, so moveToFirst succeeds and a note with no items
        // gives 0.
        val cursor: Cursor = daoSession!!.getDatabase().rawQuery(
                "SELECT COUNT(_ID) FROM ITEM WHERE NOTEID = ?",
                arrayOf("" + id)
        )
        cursor.moveToFirst()
        val count = cursor.getLong(0)
        cursor.close()
        return count
    }

    fun getCountChecked(id: Long) : Long{
        // Checked items are stored as 1 in ISCHECKED, which is why "1" is bound here.
        val cursor: Cursor = daoSession!!.getDatabase().rawQuery(
                "SELECT COUNT(_ID) FROM ITEM WHERE NOTEID = ? AND ISCHECKED = ?",
                arrayOf("" + id, "1")
        )
        cursor.moveToFirst()
        val count = cursor.getLong(0)
        cursor.close()
        return count
    }

    /**
     * Creates a new note whose name marks it as a copy. For type 0 it also duplicates the source
     * note's items into the new note.
     */
    inner class copyTask internal constructor(private val type: Int, private val id: Long, private val name: String, private val date: Date?, private val desc: String?) :
        AsyncTask<String?, Void?, Boolean>() {
        override fun doInBackground(vararg p0: String?): Boolean {
            return try {
                // Counts the original plus earlier copies. With only "A" present the count is 1
                // and the copy is named "A - Copy". With "A" and "A - Copy" present the count is 2
                // and the new note is named "A - Copy(2)".
                val cursor: Cursor = daoSession!!.getDatabase().rawQuery(
                        "SELECT COUNT(*) FROM NOTE WHERE NAME = ? OR NAME LIKE ?",
                        arrayOf("" + name, name + " - Copy%")
                )
                cursor.moveToFirst()
                val count = cursor.getLong(0)
                cursor.close()
                val notes = daoSession!!.noteDao
                val note   = Note()
                if (count == 1L) {
                    note.name = name + " - Copy"
                } else {
                    note.name = name + " - Copy(" + count + ")"
                }
                // The copy takes the current time as its date, not the source note's date.
                note.date = Date()
                note.desc = desc
                // insert fills note.id, which the item copy below binds as the new noteid.
                notes.insert(note)
                if (type == 0) {
                    // Copies every item of the source note into the new note
                    val insertCursor: Cursor = daoSession!!.getDatabase().rawQuery(
                        "insert into item(noteid,name,qty,unit,price,istotalprice,ischecked,date,description) select ?,name,qty,unit,price,istotalprice,ischecked,date,description from item where noteid = ?",
                            arrayOf<String>("" + note.id, "" + id)
                    )
                    // rawQuery does not run the statement until the cursor is read, so moveToFirst
                    // is what executes the INSERT ... SELECT.
                    insertCursor.moveToFirst()
                    insertCursor.close()
                }
                true
            } catch (e: Exception) {
                // Any failure returns false, and onPostExecute then stays silent.
                e.printStackTrace()
                false
            }
        }

        override fun onPostExecute(result: Boolean) {
            if (result) {
                mView.onSuccessCopy()
            }
        }

    }

    inner class shareTask(private val id: Long, private val name: String?, private val date: Date?) :
        AsyncTask<String?, Void?, List<Item>>() {
        /**
         * Returns the note's items ordered by name. name and date are passed to the view
         * unchanged.
         */
        override fun doInBackground(vararg voids: String?): List<Item>? {
            return daoSession!!.itemDao.queryBuilder()
                .where(ItemDao.Properties.noteId.eq(id))
                .orderAsc(ItemDao.Properties.name)
                .list()
        }

        override fun onPostExecute(result: List<Item>) {
            mView.onSuccessShare(name, date, result)
        }
    }

    inner class getTask internal constructor(private val sort : Int) : AsyncTask<String?, Void?, List<Note>>() {
        override fun doInBackground(vararg voids: String?): List<Note>? {
            val notes: MutableList<Note>
            // sort 0 orders by name ascending, 1 by date newest first, and any other value by date
            // oldest first.
            if (sort == 0) {
                notes = daoSession!!.noteDao.queryBuilder()
                        .orderAsc(NoteDao.Properties.name).list()
            } else if (sort == 1) {
                notes = daoSession!!.noteDao.queryBuilder()
                        .orderDesc(NoteDao.Properties.date).list()
            } else {
                notes = daoSession!!.noteDao.queryBuilder()
                        .orderAsc(NoteDao.Properties.date).list()
            }
            // Two count queries per note fill count and countChecked before the list reaches the
            // view.
            for (i in notes.indices) {
                notes[i].count = getCount(notes[i].id!!)
                notes[i].countChecked = getCountChecked(notes[i].id!!)
            }
            return notes
        }

        override fun onPostExecute(result: List<Note>) {
            mView.onShowData(result)
        }

    }

    inner class createFolderAndGetFolderIdTask : AsyncTask<String?, Void?, FileList?>() {
        /**
         * Runs when the task is constructed, on the caller's thread. It builds the Drive client
         * with the drive.file scope for the last signed-in account; the !! depends on the sign-in
         * check in setAutoBackup.
         */
        init {
            val credential = GoogleAccountCredential.usingOAuth2(
                this@MainPresenter.context, Collections.singleton("https://www.googleapis.com/auth/drive.file"))
            credential.selectedAccount = GoogleSignIn.getLastSignedInAccount(this@MainPresenter.context)!!.account
            mDriveService = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential)
                .setApplicationName(context!!.getString(R.string.app_name))
                .build()
        }

        override fun onPostExecute(result: FileList?) {
        }

        /**
         * Pages through non-trashed folders named after the app and takes one whose appProperties
         * mention the package name. The break only leaves the inner loop, so paging continues
         * until there is no nextPageToken.
         */
        override fun doInBackground(vararg params: String?): FileList? {
            var result: FileList? = null
            try {
                var pageToken: String? = null
                do {
                    result = mDriveService!!.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and name = '"+context?.getString(R.string.app_name)+"' and trashed = false").setSpaces("drive").setFields("nextPageToken, files(id, name, appProperties)").setPageToken(pageToken).execute()
                    for (file in result!!.files) {
                        if (file.appProperties != null && file.appProperties.toString().contains("" + ApplicationHelper.packageName)) {
                            folderId = file.getId()
                            break
                        }
                    }
                    pageToken = result.nextPageToken
                } while (pageToken != null)
                // When no tagged folder is found, creates one with the package name in
                // appProperties so later searches recognise it, then uploads. If folder creation
                // fails, the upload is skipped.
                if (folderId == "") {
                    try {
                        val map = HashMap<String, String>()
                        map.put("" + ApplicationHelper.packageName, context!!.getString(R.string.app_name))
                        val folder: DriveFile = DriveFile()
                        folder.setName(context!!.getString(R.string.app_name)).setMimeType("application/vnd.google-apps.folder").setAppProperties(map)
                        val createdFolder = mDriveService!!.files().create(folder).setFields("id").execute()
                        folderId = createdFolder.getId()
                        insertAuto()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // The folder is already known, so the upload goes straight into it.
                    insertAuto()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // onPostExecute ignores this result; the upload started above is the useful work.
            return result
        }
    }
}
