/*
 * Backs up the app's database file to Google Drive, lists the backups and restores one over the
 * local file, reporting each outcome to GoogleDriveBackupView. onCreate must run first, because it
 * sets the context, preferences and database path that the other methods dereference.
 * handleSignInResult must come next: the folder task builds the Drive client, then finds or
 * creates a folder tagged with the package name and keeps its id in folderId. After that,
 * backupData uploads into the folder, getListBackup lists its contents and restoreData downloads a
 * chosen file. The folder lookup, uploads and listings share the single-thread mExecutor, which
 * keeps them in order. Restore instead runs on AsyncTask's default executor.
 */
package com.chad.catatanbelanjaharian.sepaket.setting.googledrivebackup

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import com.chad.catatanbelanjaharian.MainApplication
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.helper.ApplicationHelper
import com.chad.catatanbelanjaharian.helper.DateFormatHelper
import com.chad.catatanbelanjaharian.helper.PreferenceHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList

import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class GoogleDriveBackupPresenter(private val mView: GoogleDriveBackupView) {

    /**
     * Set only by onCreate; everything but the empty lifecycle methods relies on it.
     */
    var context: Context? = null; private set
    /**
     * Assigned when a createFolderAndGetFolderIdTask is constructed, on the calling thread.
     * Upload, listing and restore use it with !!, so they fail until handleSignInResult has run.
     */
    private var mDriveService: Drive? = null
    /**
     * One worker thread, so the folder lookup, the uploads started by createFile and the backup
     * listings run one at a time, in the order they were requested.
     */
    private val mExecutor: Executor = Executors.newSingleThreadExecutor()
    private var preferenceHelper: PreferenceHelper? = null
    /**
     * Stays empty until createFolderAndGetFolderIdTask finds or creates the backup folder. Uploads
     * and listings run after that task on mExecutor, so they see the value it left.
     */
    private var folderId = ""
    /**
     * Path of the local database file, obtained from MainApplication in onCreate. createFile
     * uploads it and restoreDataTask overwrites it.
     */
    private var DBPath = ""

    fun onCreate(context: Context) {
        this.context = context
        preferenceHelper = PreferenceHelper(context)
        DBPath = (context.applicationContext as MainApplication).getDBPath(context)
        mView.initView()
        mView.initListener()
    }

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}

    fun getAutoBackup(): String? {
        return preferenceHelper!!.getString("autobackup_gdrive")
    }

    fun saveAutoBackup(auto: String?) {
        preferenceHelper!!.putString("autobackup_gdrive", auto)
    }

    fun getLastBackup(): String? {
        return preferenceHelper!!.getString("lastbackup_gdrive")
    }

    fun saveLastBackup(date: String?) {
        preferenceHelper!!.putString("lastbackup_gdrive", date)
        // The week number is kept as a string next to each backup date, in the week numbering of
        // the default Calendar.
        preferenceHelper!!.putString("lastbackup_week_gdrive", "" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR))
    }

    fun saveUsername(username: String?) {
        preferenceHelper!!.putString("username_gdrive", username)
    }

    fun getUsername(): String? {
        return preferenceHelper!!.getString("username_gdrive")
    }

    /**
     * Success means only that the upload returned a file. Any exception thrown inside createFile,
     * network or not, is shown as noConnection.
     */
    fun backupData() {
        createFile()
                .addOnSuccessListener { mView.onSuccessBackupData() }
                .addOnFailureListener { mView.noConnection() }
    }

    /**
     * A null intent means the last signed-in account is used. If there is none, the task's init
     * fails on its !!.
     */
    fun handleSignInResult(result: Intent?) {
        if (result != null) {
            GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener { googleAccount ->
                    saveUsername(googleAccount.displayName)
                    // The display name is saved before the folder lookup is queued.
                    createFolderAndGetFolderIdTask().executeOnExecutor(mExecutor)
                }
                .addOnFailureListener { exception ->
                    Log.e("Login", "Unable to sign in.", exception)
                    mView.noConnection()
                }
        }
        else {
            createFolderAndGetFolderIdTask().executeOnExecutor(mExecutor)
        }
    }

    /**
     * Constructing the task has a side effect: it replaces mDriveService with a client for the
     * last signed-in account.
     */
    private inner class createFolderAndGetFolderIdTask : AsyncTask<String, Void?, FileList>() {

        init {
            // The DRIVE_FILE scope limits the client to files this app created or opened, so the
            // lookup only sees such folders.
            val credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE))
            val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(context)
            credential.selectedAccount = lastSignedInAccount!!.account
            val driveBuilder: Drive.Builder = Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                GsonFactory(),
                credential
            )
            mDriveService = driveBuilder.setApplicationName(context?.getString(R.string.app_name)).build()
        }

        override fun doInBackground(vararg params: String?): FileList?{
            var result: FileList? = null
            try {
                var pageToken: String? = null
                do {
                    // The query matches folders by name alone; the appProperties check below tells
                    // this app's folder apart from others with the same name.
                    result = mDriveService!!.files().list()
                        .setQ("mimeType = 'application/vnd.google-apps.folder' and name = '${context!!.getString(R.string.app_name)}' and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name, appProperties)")
                        .setPageToken(pageToken).execute()
                    for (file in result.files) {
                        if (file.appProperties != null) {
                            // The match is a substring test on the map's printed form, so any key
                            // or value containing the package name qualifies.
                            if (file.appProperties.toString().contains(ApplicationHelper.packageName)) {
                                folderId = file.id
                                // This leaves only the for loop, and paging continues, so a match
                                // on a later page replaces an earlier one.
                                break
                            }
                        }
                    }
                    pageToken = result.nextPageToken
                } while (pageToken != null)

                // Buat folder baru
                if (folderId.equals("", true)) {
                    try {
                        val appProperties = HashMap<String, String>()
                        appProperties[ApplicationHelper.packageName] = context!!.getString(R.string.app_name)
                        val folder = File()
                        folder.name = context!!.getString(R.string.app_name)
                        folder.mimeType = "application/vnd.google-apps.folder"
                        folder.appProperties = appProperties
                        // If creation throws, folderId stays empty, and onPostExecute reports
                        // noConnection.
                        val file: File = mDriveService!!.files().create(folder).setFields("id").execute()
                        folderId = file.id
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Only the last page is returned; onPostExecute ignores it and checks folderId
            // instead.
            return result
        }

        override fun onPostExecute(data: FileList?) {
            // Neither found nor made, so backups would have no folder to go to.
            if (folderId.isEmpty()) mView.noConnection()
        }
    }

    /*CreateFile*/
    private fun createFile(): Task<String?> {
        // The pattern dd/MM/yyyy HH:mm:ss becomes the name part dd-MM-yyyy-HHmmss once colons are
        // dropped and slashes and the space become dashes. The unmodified string is saved as the
        // last backup date.
        val tanggal = DateFormatHelper.format3(Date(), "dd/MM/yyyy HH:mm:ss")
        // Queued on mExecutor, so it runs after any pending folder lookup and uses the folderId
        // that lookup left.
        return Tasks.call(mExecutor) {

            // Describe the database file as a Drive File object.
            val f: java.io.File = java.io.File(DBPath)
            val mediaContent: FileContent = FileContent("application/db", f)
            val metadata: File = File()
            .setParents(Collections.singletonList(folderId))
            .setMimeType("application/db")
            .setName("CBelanja("+tanggal.replace(":".toRegex(), "").replace("/".toRegex(), "-").replace(" ".toRegex(), "-")+")")
            val file: File? = mDriveService!!.files().create(metadata, mediaContent).execute()
            if (file == null) {
                throw IOException("Null result when requesting file creation.")
            }
            // The date is saved on the worker thread, and only after Drive returns the created
            // file.
            saveLastBackup(tanggal)
            file.id
        }
    }

    /*GetListBackUp*/
    fun getListBackup() {
        // Queued behind the folder lookup and uploads, so the listing sees the current folderId
        // and includes finished uploads.
        getListBackupTask().executeOnExecutor(mExecutor)
    }

    private inner class getListBackupTask(): AsyncTask<String, Void?, FileList?>(){
        override fun doInBackground(vararg params: String?): FileList? {
            var result: FileList? = null
            val files = ArrayList<File>()
            try {
                var pageToken: String? = null
                do {
                    // The files of every page are gathered into the last page's result.
                    result = mDriveService!!.files().list()
                        .setQ("'$folderId' in parents and trashed = false")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name, appProperties)")
                        .setPageToken(pageToken).execute()
                    files.addAll(result.files)
                    pageToken = result.nextPageToken
                } while (pageToken != null)
                result?.files = files
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        override fun onPostExecute(data: FileList?) {
            // Null means the first page request failed, because result is assigned only when a
            // request succeeds.
            if (data != null) {
                mView.onSuccessGetListBackup(data)
            } else {
                mView.noConnection()
            }
        }
    }

    /*restore data*/
    fun restoreData(fileId: String?) {
        // Runs outside mExecutor, so it is not ordered after queued uploads or listings. fileId
        // must not be null.
        restoreDataTask(fileId!!).execute()
    }

    @SuppressLint("StaticFieldLeak")
    private inner class restoreDataTask(private val fileId: String): AsyncTask<String, Void?, Boolean?>(){
        override fun doInBackground(vararg params: String?): Boolean? {
            return try {
                val inputStream: InputStream = mDriveService!!.files().get(fileId).executeMediaAsInputStream()
                // The download is held in memory until it is complete, so a dropped connection
                // leaves the live database file at DBPath as it was.
                val out = ByteArrayOutputStream()
                val buf = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream, which ends the loop. The stream is closed
                // even when a read fails.
                inputStream.use {
                    while (inputStream.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                }
                // FileOutputStream truncates DBPath, and the whole download is then written in one
                // call.
                FileOutputStream(DBPath).use { it.write(out.toByteArray()) }
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        override fun onPostExecute(status: Boolean?) {
            // doInBackground returns only true or false, never null, so the !! holds.
            if (status!!) {
                mView.onSuccessRestoreData()
            } else {
                mView.noConnection()
            }
        }
    }
}
