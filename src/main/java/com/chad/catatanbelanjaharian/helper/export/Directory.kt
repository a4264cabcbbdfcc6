package com.chad.catatanbelanjaharian.helper.export

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.chad.catatanbelanjaharian.R
import java.io.File

object Directory {

    /**
     * Returns a file inside an app-named folder on shared external storage. If that storage is not
     * writable, the folder goes under the app's external files directory instead. The folder is
     * created when missing, but the file itself is not.
     */
    fun getExcelFile(context: Context, name: String?): File {
        var storageDir: File? = Environment.getExternalStorageDirectory()
        if (!storageDir!!.canWrite())
            storageDir = context.getExternalFilesDir(null)!!
        // The folder name comes from the app_name string resource, so renaming the app moves where
        // exports land.
        val directory = File("$storageDir/${context.getString(R.string.app_name)}")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return File(directory.absolutePath, name)
    }

    /**
     * Returns an empty string while external storage is writable. Otherwise it returns the path of
     * a private internal directory named by sid.
     */
    fun mkbindir(ctx: Context, sid: String?): String {
        var result = ""
        val directory: File
        val baseDir = Environment.getExternalStorageDirectory()
        if (!baseDir!!.canWrite()) {
            directory = ctx.getDir(sid, Context.MODE_PRIVATE)
            directory.let {
                result = it.absolutePath
            }
        }
        return result
    }

    fun getPath(context: Context, uri: Uri): String? {
        val isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Document ids take the form "volume:relative/path". Only the "primary" volume is
                // mapped to a filesystem path.
                val split = docId!!.split(":").toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
                // non-primary volumes (e.g. SD card) are not handled
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // Newer Downloads providers give "raw:" followed by the file's path, or other ids
                // that are no public_downloads row; only a numeric id is looked up there.
                if (id!!.startsWith("raw:")) return id.substring(4)
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    id.toLongOrNull() ?: return null
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId!!.split(":").toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                // The part after the colon is the MediaStore row _id. For types other than image,
                // video or audio, contentUri stays null and the path is null.
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // Other content URIs are queried directly for their "_data" column.
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }


    /**
     * Returns "_data" from the first row, or null when uri is null or the query gives no cursor or
     * no rows. The cursor is closed even if reading throws.
     */
    fun getDataColumn(
        context: Context, uri: Uri?, selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri ?: return null, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }


    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }
}
