/*
 * Wraps text in a SpannableString that is slightly shrunk and aligned across its whole length, for
 * right-aligned or centered display.
 */
package com.chad.catatanbelanjaharian.helper

import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.text.style.RelativeSizeSpan

object SpannableHelper {

    fun getTextRight(text: String) : SpannableString {
        val span = SpannableString(text)
        span.setSpan(RelativeSizeSpan(0.95f), 0, span.length, 0) // set size
        // ALIGN_OPPOSITE puts the text on the end edge, which is the right side in left-to-right
        // layouts.
        span.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
            0,
            span.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }


    fun getTextCenter(text: String) : SpannableString {
        val span = SpannableString(text)
        // Shrunk a little more than the right-aligned variant, to 93% of the normal size.
        span.setSpan(RelativeSizeSpan(0.93f), 0, span.length, 0) // set size
        span.setSpan(
            AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
            0,
            span.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

}
