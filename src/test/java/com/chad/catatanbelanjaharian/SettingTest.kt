/*
 * Tests the settings screen opened from the notes list's settings button. A language switch
 * restarts the app, so switchLanguage follows the splash and the two screens after it with three
 * Host.next calls and returns the new notes list; later checks must read that returned activity,
 * not the old one.
 */
package com.chad.catatanbelanjaharian

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import com.chad.catatanbelanjaharian.Host.choose
import com.chad.catatanbelanjaharian.Host.message
import com.chad.catatanbelanjaharian.Host.press
import com.chad.catatanbelanjaharian.helper.PreferenceHelper
import com.chad.catatanbelanjaharian.sepaket.setting.SettingActivity
import com.chad.catatanbelanjaharian.sepaket.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * By default launches a fresh notes list; passing an existing list opens settings from it
     * instead.
     */
    private fun settings(list: Activity = Host.notesList()): Activity {
        Host.tap(list.findViewById(R.id.btnSetting))
        return Host.next() as SettingActivity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Picks a language; the app restarts at the splash and follows on to the notes list. */
    private fun switchLanguage(settings: Activity, index: Int): Activity {
        // Row 0 of the language dialog switches to English and row 1 back to Indonesian, as the
        // test shows.
        Host.tap(settings.findViewById(R.id.llSetLanguage))
        Host.dialog().choose(index)
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(Host.next() is SplashActivity)
        Host.next()
        return Host.next()
    }

    @Test
    fun freshSettingsShowIndonesianAndNothingActive() {
        val settings = settings()
        // A fresh install shows Indonesian, with both the PIN and Google Drive backup rows "Tidak
        // aktif".
        assertEquals(listOf("Indonesia", "Tidak aktif", "Tidak aktif"),
            listOf(R.id.tvLanguage, R.id.tvSetPin, R.id.tvBackupGoogleDrive).map { text(settings, it) })
    }

    @Test
    fun languageSwitchRestartsInEnglishAndBack() {
        val english = switchLanguage(settings(), 0)
        // The new list's empty-state text in English shows the resources reloaded after the
        // restart.
        assertEquals("No data available", text(english, R.id.nodata))
        val settings = settings(english)
        assertEquals(listOf("English", "Not active"), listOf(text(settings, R.id.tvLanguage), text(settings, R.id.tvSetPin)))
        val indonesian = switchLanguage(settings, 1)
        assertEquals("Belum ada data", text(indonesian, R.id.nodata))
    }

    @Test
    fun resetDeletesEveryNoteItemAndSetting() {
        Seed.note("Pasar", Date(), "Susu" to false)
        val settings = settings()
        Host.tap(settings.findViewById(R.id.llClearData))
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        // After confirming, a second dialog reports the result; no notes or items remain, and
        // "key_language" is gone, so the reset clears preferences too.
        assertEquals("Data berhasil dihapus", Host.dialog().message())
        val daoSession = MainApplication.instance!!.daoSession!!
        assertEquals(0, daoSession.noteDao.loadAll().size + daoSession.itemDao.loadAll().size)
        assertNull(PreferenceHelper(settings).getString("key_language"))
    }
}
