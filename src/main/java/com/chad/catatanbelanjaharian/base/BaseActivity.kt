/*
 * Gives every activity that extends it a common base. Each setContentView(layoutResID) call finds
 * R.id.toolbar in the new layout, makes it the action bar and, on Lollipop and above, tints the
 * status bar with the theme's colorPrimaryDark. The inflation context is wrapped so the ViewPump
 * font setup from the application applies here too. It also offers toolbar title and subtitle
 * setters, a press-back-twice-to-exit guard and three non-cancelable alert dialogs. The toolbar is
 * only available after setContentView has run.
 */
package com.chad.catatanbelanjaharian.base

import android.annotation.TargetApi
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.chad.catatanbelanjaharian.R
import com.chad.catatanbelanjaharian.helper.VersionHelper
import io.github.inflationx.viewpump.ViewPumpContextWrapper

open class BaseActivity : AppCompatActivity() {
    protected lateinit var toolbar: Toolbar
    private var backButtonHasBeenClickedOnce = false

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        if (VersionHelper.sdk() >= Build.VERSION_CODES.LOLLIPOP) {
            init21()
        }
    }

    /**
     * Does nothing while there is no support action bar, for example before setContentView has
     * installed the toolbar.
     */
    fun setDisplayHome(showBackButton: Boolean) {
        val actionBar = supportActionBar ?: return
        actionBar.setHomeButtonEnabled(showBackButton)
        actionBar.setDisplayHomeAsUpEnabled(showBackButton)
    }

    /**
     * Wrapping the base context lets the ViewPump interceptors reach every view this activity
     * inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * If the layout has no R.id.toolbarTitle view, the title is silently ignored.
     */
    open fun setTitle(title: String?) {
        val textView = findViewById<TextView>(R.id.toolbarTitle)
        textView?.text = title
    }

    /**
     * The layout must contain R.id.toolbarSubTitle, or the !! throws a NullPointerException. The
     * view always ends up VISIBLE, whatever its earlier visibility was.
     */
    open fun setSubTitle(subtitle: String?) {
        val textView = findViewById<TextView>(R.id.toolbarSubTitle)!!
        textView.visibility = View.GONE
        textView.text = subtitle
        textView.visibility = View.VISIBLE
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupToolbar()
    }

    /**
     * Resolves the theme attribute, following references, and passes the raw resolved int to
     * setStatusBarColor as a color.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    open fun init21() {
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true)

        setStatusBarColor(window, typedValue.data)
    }

    /**
     * Makes the toolbar's up arrow act exactly like the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    open fun setStatusBarColor(window: Window, color: Int) {
        if (VersionHelper.sdk() >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds, or statusBarColor has no visible
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * The first call only arms a flag and shows a toast; a second call while the flag is set
     * finishes the activity. Example: presses at 0 s and 1.5 s exit, but presses at 0 s and 2.5 s
     * only show the toast twice.
     */
    protected fun closeWhenBackPressedTwice() {
        if (backButtonHasBeenClickedOnce) {
            finish()
        } else {
            backButtonHasBeenClickedOnce = true
            Toast.makeText(
                this,
                getString(R.string.press_back_twice_to_exit), Toast.LENGTH_SHORT
            ).show()

            // Handler() is bound to the calling thread's looper. The reset runs 2000 ms later on
            // that same thread.
            Handler().postDelayed({ backButtonHasBeenClickedOnce = false }, 2000)
        }
    }

    /**
     * Titled "Error" and can only be closed with OK, which dismisses it and does nothing more.
     */
    open fun failureTask(message: String?) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Error")
        alertDialog.setMessage(message)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int -> }
        val alert = alertDialog.create()
        alert.show()
    }

    open fun info(title: String?, message: String?) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int -> }
        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Like info, except that tapping OK also finishes the activity.
     */
    open fun infoWithFinish(title: String?, message: String?) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(getString(R.string.ok)) { _: DialogInterface?, _: Int -> finish() }
        val alert = alertDialog.create()
        alert.show()
    }
}
