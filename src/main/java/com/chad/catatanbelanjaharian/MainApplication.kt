/*
 * Sets up process-wide state when the app starts. It stores the application context and this
 * instance in companion fields, installs a ViewPump interceptor that gives inflated text a default
 * Calligraphy font, and opens the greenDAO database to build one shared DaoSession. getDBPath
 * returns the file path recorded during onCreate, or an equivalent path built from the app's
 * storage directories if onCreate has not recorded one.
 */
package com.chad.catatanbelanjaharian

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import com.chad.catatanbelanjaharian.greendao.DaoMaster
import com.chad.catatanbelanjaharian.greendao.DaoSession
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.greenrobot.greendao.database.Database

class MainApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var CONTEXT: Context? = null
        /**
         * Counter and switch held in the companion so any class can read or change them; nothing
         * here reads them.
         */
        var adsLoadCount = 0

        var IS_LOAD_ADS = true

        var instance: MainApplication? = null

        var DATABASE_NAME = "database"

        fun get(): Context? {
            return CONTEXT
        }
    }

    var daoSession: DaoSession? = null
        private set
    private var DBPath = ""

    override fun onCreate() {
        super.onCreate()
        instance = this
        CONTEXT = applicationContext

        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/nunito_regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                ).build()
        )

        val helper = DaoMaster.DevOpenHelper(this, DATABASE_NAME)

        val db: Database = helper.writableDb
        // On API 28 and above, write-ahead logging is turned off. Changes then go straight into
        // the main database file instead of a separate "-wal" file beside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            helper.readableDatabase.disableWriteAheadLogging()
        }
        daoSession = DaoMaster(db).newSession()

        // Recorded after opening so getDBPath can return the real file location instead of
        // rebuilding it.
        DBPath = helper.readableDatabase.path
    }


    /**
     * Fallback when DBPath is still empty: the files directory "<app dir>/files" gives its parent
     * "<app dir>", which becomes "<app dir>/databases/database".
     */
    fun getDBPath(context: Context): String {
        return if (DBPath.isNotEmpty()) {
            DBPath
        } else {
            val databasePath = context.filesDir
            "${databasePath.parent}/databases/${DATABASE_NAME}"
        }
    }


}
