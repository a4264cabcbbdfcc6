package com.chad.catatanbelanjaharian

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import device.security.AndroidKeyStoreProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Plays the Android host under Robolectric: launches what the manifest's launcher resolves to,
 * runs the main looper while the app's background work finishes, and opens each activity the app
 * starts.
 */
object Host {
    fun launch(): Activity {
        AndroidKeyStoreProvider.install()
        val app = RuntimeEnvironment.getApplication()
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    private val controllers = HashMap<Activity, ActivityController<Activity>>()

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        controllers[controller.get()] = controller
        return controller.setup().get()
    }

    /** Brings an activity back to the front, as when the one above it finishes. */
    fun resume(activity: Activity) {
        controllers.getValue(activity).pause().resume()
        idle()
    }

    /** Waits for the next of the app's own activities that the app starts, and opens it. */
    fun next(): Activity {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        waitUntil {
            intent = shadowOf(app).nextStartedActivity
            intent?.component?.packageName == app.packageName
        }
        return open(intent!!)
    }

    /** Launches the app and follows it to the notes list, as on a phone with no PIN set. */
    fun notesList(): Activity {
        launch()
        next()
        return next()
    }

    /** Taps a view and lets the main looper run what the tap posts. */
    fun tap(view: View) {
        check(view.performClick()) { "nothing handles the tap" }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The dialog's message, or null while it has none on screen. */
    fun Dialog.message(): String? = findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Picks a row of the dialog's single-choice list. */
    fun Dialog.choose(index: Int) {
        val list = (this as? AlertDialog)?.listView ?: (this as android.app.AlertDialog).listView
        list.performItemClick(null, index, index.toLong())
        idle()
    }

    fun Dialog.press(which: Int) {
        tap((this as? AlertDialog)?.getButton(which) ?: (this as android.app.AlertDialog).getButton(which))
    }

    /** Picks an entry of the popup menu on screen. */
    fun popup(title: String) {
        val global = WindowManagerGlobal.getInstance()
        val views = WindowManagerGlobal::class.java.getDeclaredField("mViews").apply { isAccessible = true }.get(global)
        val list = (views as List<*>).filterIsInstance<ViewGroup>().asReversed().firstNotNullOf { listIn(it) }
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        list.performItemClick(null, position, position.toLong())
        idle()
    }

    private fun listIn(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { listIn(view.getChildAt(it)) }
        else -> null
    }

    /** What the app last handed to Android's share chooser. */
    fun sharedIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        var chooser: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { chooser = it }?.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        return chooser!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    fun sharedText(): String = sharedIntent().getStringExtra(Intent.EXTRA_TEXT)!!

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
