/*
 * Robolectric tests for backing the database up to Google Drive and restoring it from the backup
 * screen under settings. connect plays a successful sign-in and waits until the presenter has
 * found or made the app's Drive folder. The tests then check an upload byte for byte against the
 * local database file, a restore whose download fails midway, a full restore that restarts the
 * app, and the weekly automatic backup with its preference keys.
 */
package com.chad.catatanbelanjaharian

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.chad.catatanbelanjaharian.Host.choose
import com.chad.catatanbelanjaharian.Host.message
import com.chad.catatanbelanjaharian.Host.press
import com.chad.catatanbelanjaharian.helper.PreferenceHelper
import com.chad.catatanbelanjaharian.sepaket.splash.SplashActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.json.gson.GsonFactory
import com.google.api.client.testing.http.MockHttpTransport
import com.google.api.client.testing.http.MockLowLevelHttpResponse
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DriveBackupTest {
    private val drive = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), null).build()

    /**
     * Lists files not in the trash through the test's own Drive client, to see what the app
     * uploaded.
     */
    private fun driveFiles(): List<File> = drive.files().list().setQ("trashed = false").execute().files

    private fun backupScreen(list: Activity = Host.notesList()): Activity {
        Host.tap(list.findViewById(R.id.btnSetting))
        Host.tap(Host.next().findViewById(R.id.llCreateBackup))
        return Host.next()
    }

    /**
     * Reads private fields by reflection, so renaming presenter, folderId or mDriveService in the
     * app breaks these tests.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }

    /** Plays the sign-in screen: the user picks the one account the sign-in intent offers. */
    private fun connect(screen: Activity) {
        Host.tap(screen.findViewById(R.id.btConnect))
        val signIn = shadowOf(screen).nextStartedActivityForResult
        assertEquals(0, signIn.requestCode)
        // Handing the request's own intent back as data with RESULT_OK completes the sign-in flow
        // the screen started.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent)
        // The screen's presenter keeps the Drive folder's id once it has found or made the folder.
        val presenter = field(screen, "presenter").get(screen)!!
        val folderId = field(presenter, "folderId")
        // folderId reads as an empty string until the folder lookup finishes.
        Host.waitUntil { folderId.get(presenter) != "" }
        assertEquals("Catatan Belanja", driveFiles().single { it.id == folderId.get(presenter) }.name)
    }

    private fun visibility(screen: Activity) =
        listOf(R.id.btBackup, R.id.btRestore, R.id.llAuto).map { screen.findViewById<View>(it).visibility }

    @Test
    fun connectBackUpAndRestoreOverTheDatabase() {
        val screen = backupScreen()
        assertEquals("Hubungkan", screen.findViewById<Button>(R.id.btConnect).text)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), visibility(screen))
        // The user first backs out of the sign-in screen, then signs in.
        Host.tap(screen.findViewById(R.id.btConnect))
        // A cancelled sign-in must leave the screen ready for a second attempt.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        connect(screen)
        assertEquals("Keluar", screen.findViewById<Button>(R.id.btConnect).text)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), visibility(screen))
        assertTrue(screen.findViewById<View>(R.id.btBackup).isEnabled && screen.findViewById<View>(R.id.btRestore).isEnabled)

        Host.tap(screen.findViewById(R.id.btBackup))
        Host.waitUntil { Host.dialog().message() == "Cadangan berhasil dibuat" }
        val lastBackup = screen.findViewById<TextView>(R.id.tvLastBackup).text.toString()
        // The backup name comes from the shown time with colons removed and slashes and spaces
        // turned into dashes, so a label 'A/B C:D' becomes 'CBelanja(A-B-CD)'.
        val name = "CBelanja(" + lastBackup.replace(":", "").replace("/", "-").replace(" ", "-") + ")"
        val backup = driveFiles().single { it.name == name }
        val databaseFile = java.io.File(MainApplication.instance!!.getDBPath(screen))
        // The uploaded file must equal the local database file byte for byte.
        assertArrayEquals(databaseFile.readBytes(), drive.files().get(backup.id).executeMediaAsInputStream().readBytes())

        // This note exists only after the backup, so a successful restore must remove it, which
        // the empty list at the end checks.
        Seed.note("Setelah cadangan", Date())
        val pickBackup = {
            Host.tap(screen.findViewById(R.id.btRestore))
            Host.waitUntil { (Host.dialog() as? android.app.AlertDialog)?.listView?.adapter != null }
            val files = (Host.dialog() as android.app.AlertDialog).listView.adapter
            Host.dialog().choose((0 until files.count).first { files.getItem(it) == name })
        }
        // The connection drops after the first bytes of the download: the database stays as it was.
        val presenter = field(screen, "presenter").get(screen)!!
        val service = field(presenter, "mDriveService")
        val connected = service.get(presenter)
        val dropping = object : InputStream() {
            var sent = 0
            // Sends 2048 zero bytes, then fails as a reset connection would.
            override fun read() = if (sent++ < 2048) 0 else throw IOException("Connection reset")
        }
        val beforeRestore = databaseFile.readBytes()
        pickBackup()
        // The service is swapped after the file list is fetched and before the restore is
        // confirmed, so only the download reads the failing stream.
        service.set(presenter, Drive.Builder(MockHttpTransport.Builder()
            .setLowLevelHttpResponse(MockLowLevelHttpResponse().setContent(dropping)).build(), GsonFactory(), null).build())
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Host.dialog().message() == "Tidak ada koneksi internet" }
        // A failed download leaves the local database unchanged byte for byte.
        assertArrayEquals(beforeRestore, databaseFile.readBytes())
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        service.set(presenter, connected)

        pickBackup()
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        Host.waitUntil { Host.dialog().message() == "Data berhasil dipulihkan" }
        Host.dialog().press(DialogInterface.BUTTON_POSITIVE)
        // A finished restore restarts at the splash screen, and the notes list is the second
        // screen started after it.
        assertTrue(Host.next() is SplashActivity)
        Host.next()
        val list = Host.next()
        Host.waitUntil { list.findViewById<View>(R.id.nodata).visibility == View.VISIBLE }
    }

    @Test
    fun weeklyAutoBackupUploadsOnceAWeekAndLogoutTurnsItOff() {
        val screen = backupScreen()
        connect(screen)
        screen.findViewById<Switch>(R.id.sAuto).isChecked = true
        assertEquals("weekly", PreferenceHelper(screen).getString("autobackup_gdrive"))
        val autoBackups = { driveFiles().count { it.name.startsWith("CKAuto(") } }
        val before = autoBackups()
        Host.notesList()
        val week = Calendar.getInstance()[Calendar.WEEK_OF_YEAR].toString()
        // Opening the notes list runs the automatic backup, which records the current week of the
        // year as a string, such as "23".
        Host.waitUntil { PreferenceHelper(screen).getString("lastbackup_week_gdrive") == week }
        assertEquals(before + 1, autoBackups())
        Host.notesList()
        // A second visit in the same week uploads nothing more.
        assertEquals(before + 1, autoBackups())
        Host.tap(screen.findViewById(R.id.cbMonthly))
        assertEquals("monthly", PreferenceHelper(screen).getString("autobackup_gdrive"))

        Host.tap(screen.findViewById(R.id.btConnect))
        assertEquals("Hubungkan", screen.findViewById<Button>(R.id.btConnect).text)
        // Signing out turns automatic backup off and leaves no signed-in account.
        assertEquals("off", PreferenceHelper(screen).getString("autobackup_gdrive"))
        assertNull(GoogleSignIn.getLastSignedInAccount(screen))
    }
}
