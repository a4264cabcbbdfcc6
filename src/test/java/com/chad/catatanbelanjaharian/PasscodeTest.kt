/*
 * Covers the start-up lock: the splash, the passcode screen, setting and recovering a PIN, and
 * fingerprint unlock, all driven through Host under Robolectric. Screens share their state through
 * the app's preferences, which the tests read and write directly with PreferenceHelper under
 * "pin", "question_security", "answer_security" and "key_language". Host.next follows each
 * activity the app starts, so where the app must stay on a screen the tests instead check that the
 * shadow application's started-activity queue is empty.
 */
package com.chad.catatanbelanjaharian

import android.content.Context
import android.app.KeyguardManager
import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.catatanbelanjaharian.Host.dialog
import com.chad.catatanbelanjaharian.Host.message
import com.chad.catatanbelanjaharian.Host.press
import com.chad.catatanbelanjaharian.helper.PreferenceHelper
import com.chad.catatanbelanjaharian.sepaket.main.MainActivity
import com.chad.catatanbelanjaharian.sepaket.passcode.PasscodeActivity
import com.chad.catatanbelanjaharian.sepaket.setting.SettingActivity
import com.chad.catatanbelanjaharian.sepaket.setting.forgetpasscode.ForgetPasscodeActivity
import com.chad.catatanbelanjaharian.sepaket.setting.setpasscode.SetPasscodeActivity
import com.chad.catatanbelanjaharian.sepaket.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager

@RunWith(RobolectricTestRunner::class)
class PasscodeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a new PreferenceHelper over the application.
     */
    private val preferences get() = PreferenceHelper(app)

    @Test
    fun firstLaunchShowsSplashInIndonesianThenPasscode() {
        val splash = Host.launch()
        assertTrue(splash is SplashActivity)
        assertEquals("Catatan Belanja", splash.findViewById<TextView>(R.id.tvAppName).text)
        assertEquals("Version 1.0.0", splash.findViewById<TextView>(R.id.tvVersion).text)
        // The first launch stores "in" as the language, and resources then resolve in Indonesian,
        // as R.string.setting reading "Pengaturan" shows.
        assertEquals("in", preferences.getString("key_language"))
        assertEquals("Pengaturan", app.getString(R.string.setting))
        // Even with no PIN the splash hands over to PasscodeActivity, which then passes on to the
        // notes list; Host.notesList relies on that chain.
        assertTrue(Host.next() is PasscodeActivity)
    }

    /** Settings → set PIN, then the next start stops at the passcode screen until the PIN is typed. */
    @Test
    fun setPinLocksTheNextStart() {
        Host.tap(Host.notesList().findViewById(R.id.btnSetting))
        val settings = Host.next() as SettingActivity
        assertEquals("Tidak aktif", settings.findViewById<TextView>(R.id.tvSetPin).text)
        Host.tap(settings.findViewById(R.id.llSetPasscode))
        val setPin = Host.next() as SetPasscodeActivity
        setPin.findViewById<EditText>(R.id.etPin).setText("123456")
        setPin.findViewById<EditText>(R.id.etQuestion).setText("Kota lahir?")
        setPin.findViewById<EditText>(R.id.etAnswer).setText("Bandung")
        Host.tap(setPin.findViewById(R.id.btnSave))
        // Confirming the dialog finishes the set-PIN screen and stores "123456" under "pin".
        dialog().press(android.content.DialogInterface.BUTTON_POSITIVE)
        assertTrue(setPin.isFinishing)
        assertEquals("123456", preferences.getString("pin"))
        // Pauses and resumes the settings screen, as returning from the finished screen would, so
        // its PIN row can show the new state.
        Host.resume(settings)
        assertEquals("Aktif", settings.findViewById<TextView>(R.id.tvSetPin).text)

        Host.launch()
        val passcode = Host.next() as PasscodeActivity
        // With a PIN stored, nothing is started after idling or after a wrong PIN; typing the
        // right six digits is enough to start MainActivity, with no button tapped.
        Host.idle()
        assertNull(shadowOf(app).nextStartedActivity)
        passcode.findViewById<EditText>(R.id.etPin).setText("111111")
        Host.idle()
        assertNull(shadowOf(app).nextStartedActivity)
        passcode.findViewById<EditText>(R.id.etPin).setText("123456")
        assertTrue(Host.next() is MainActivity)
    }

    /**
     * Writes PIN, question and answer straight into preferences before launch, skipping the
     * set-PIN screen.
     */
    private fun lockWithPin() {
        preferences.putString("pin", "123456")
        preferences.putString("question_security", "Kota lahir?")
        preferences.putString("answer_security", "Bandung")
        Host.launch()
    }

    @Test
    fun forgotPinShowsQuestionAndPinForTheRightAnswerOnly() {
        lockWithPin()
        val passcode = Host.next()
        Host.tap(passcode.findViewById(R.id.btResetPin))
        val forget = Host.next() as ForgetPasscodeActivity
        assertEquals("Kota lahir?", forget.findViewById<EditText>(R.id.etQuestion).text.toString())
        forget.findViewById<EditText>(R.id.etAnswer).setText("Jakarta")
        Host.tap(forget.findViewById(R.id.btnSave))
        assertEquals("Jawaban salah", dialog().message())
        // The answer check ignores case: "bANDUNG" matches the stored "Bandung", and the dialog
        // then shows the PIN.
        forget.findViewById<EditText>(R.id.etAnswer).setText("bANDUNG")
        Host.tap(forget.findViewById(R.id.btnSave))
        assertEquals("PIN Anda : 123456", dialog().message())
    }

    @Test
    fun enrolledFingerprintUnlocks() {
        // Grants the permission, reports detected hardware with one enrolled fingerprint and marks
        // the keyguard secure on Robolectric's shadows before launch, so the passcode screen finds
        // a usable sensor.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(Context.FINGERPRINT_SERVICE))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsKeyguardSecure(true)
        lockWithPin()
        val passcode = Host.next()
        assertEquals(View.VISIBLE, passcode.findViewById<View>(R.id.ivFingerPrint).visibility)
        // Reports success to the authentication the passcode screen started, which must then start
        // MainActivity.
        fingerprints.authenticationSucceeds()
        assertTrue(Host.next() is MainActivity)
    }

    @Test
    fun withoutFingerprintHardwareTheIconHidesAndThePinStillWorks() {
        lockWithPin()
        val passcode = Host.next()
        // Without the fingerprint setup the shadows report no hardware, the icon stays hidden and
        // the PIN alone unlocks.
        assertEquals(View.GONE, passcode.findViewById<View>(R.id.ivFingerPrint).visibility)
        passcode.findViewById<EditText>(R.id.etPin).setText("123456")
        assertTrue(Host.next() is MainActivity)
    }

    @Test
    fun setPinRefusesShortPinAndEmptyAnswerAndEmptyPinRemovesTheLock() {
        lockWithPin()
        // Unlocks, then goes from the list to settings to the set-PIN form, which is prefilled
        // with the stored PIN.
        Host.next().findViewById<EditText>(R.id.etPin).setText("123456")
        Host.tap(Host.next().findViewById(R.id.btnSetting))
        Host.tap(Host.next().findViewById(R.id.llSetPasscode))
        val setPin = Host.next()
        val pin = setPin.findViewById<EditText>(R.id.etPin)
        assertEquals("123456", pin.text.toString())
        pin.setText("1234")
        Host.tap(setPin.findViewById(R.id.btnSave))
        // A four-digit PIN is refused; a six-digit PIN with a question but no answer is refused
        // too, and neither attempt changes the stored "123456".
        assertEquals("PIN harus 6 digit", dialog().message())
        pin.setText("654321")
        setPin.findViewById<EditText>(R.id.etQuestion).setText("Kota lahir?")
        Host.tap(setPin.findViewById(R.id.btnSave))
        assertEquals("Pertanyaan dan jawaban keamanan harus diisi", dialog().message())
        assertEquals("123456", preferences.getString("pin"))
        pin.setText("")
        Host.tap(setPin.findViewById(R.id.btnSave))
        // Saving an empty PIN removes the "pin" key, so the next launch goes splash, passcode
        // screen, then MainActivity with nothing typed.
        assertNull(preferences.getString("pin"))
        Host.launch()
        Host.next()
        assertTrue(Host.next() is MainActivity)
    }
}
