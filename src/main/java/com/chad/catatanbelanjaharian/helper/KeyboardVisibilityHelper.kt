/*
 * Guesses whether the keyboard is open from changes in the window's visible height on each global
 * layout pass, and calls the listener when that height shrinks or grows by a large amount. The
 * layout listener is added in init and is never removed here.
 */
package com.chad.catatanbelanjaharian.helper

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity

class KeyboardVisibilityHelper(activity: AppCompatActivity, private val listener: KeyboardVisibilityListener) {

    init {
        val decorView = activity.window.decorView
        val minKeyboardHeightPx = 150
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private val windowVisibleDisplayFrame = Rect()
            private var lastVisibleDecorViewHeight: Int = 0
            override fun onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
                val visibleDecorViewHeight = windowVisibleDisplayFrame.height()
                // The first pass only records a baseline height.
                if (lastVisibleDecorViewHeight != 0) {

                    // Going from 1800 to 1000 px, 1800 > 1000 + 150, so shown fires; a change of
                    // 150 px or less fires nothing.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + minKeyboardHeightPx) {
                        listener.onKeyboardShown()
                    } else if (lastVisibleDecorViewHeight + minKeyboardHeightPx < visibleDecorViewHeight) {
                        listener.onKeyboardHidden()
                    }
                }
                lastVisibleDecorViewHeight = visibleDecorViewHeight
            }
        })
    }
}
