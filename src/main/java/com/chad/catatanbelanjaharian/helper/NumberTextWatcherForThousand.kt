/*
 * Reformats an EditText's whole number with comma thousand separators as the user types, and
 * offers helpers that rewrite separators in strings. While it writes the formatted text, the
 * watcher detaches itself so that its own setText does not re-enter afterTextChanged, and it
 * reattaches afterwards.
 */
package com.chad.catatanbelanjaharian.helper

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class NumberTextWatcherForThousand(
    var editText: EditText
) : TextWatcher {

    /**
     * Always empty, so the check below passes for any non-empty text.
     */
    private val current = ""

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {

    }

    override fun afterTextChanged(s: Editable) {

        if (s.toString() != current) {

            editText.removeTextChangedListener(this)
            try {
                var userInput = s.toString()
                if (userInput.contains(",")) {
                    userInput = userInput.replace(",".toRegex(), "")
                }

                // Text that is empty, not a whole number, or outside Long range throws here, and
                // the field is left as typed.
                val longval = java.lang.Long.parseLong(userInput)

                // US symbols keep comma grouping regardless of the device locale, so "1234567"
                // shows as "1,234,567".
                val decimalFormatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                val pattern = "#,###,###,###"
                decimalFormatter.applyPattern(pattern)

                // set the formatted text back to EditText
                editText.setText(decimalFormatter.format(longval))
                // Moves the cursor to the end, since adding commas changes the text length.
                editText.setSelection(editText.text.length)
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }

            // Reattach the listener
            editText.addTextChangedListener(this)
        }
    }

    companion object {

        fun trimCommaOfString(string: String): String {

            return if (string.contains(",")) {
                string.replace(",", "")
            } else string
        }

        fun trimDotOfString(string: String): String {

            return if (string.contains(".")) {
                // Turns each dot into a comma instead of removing it.
                string.replace(".", ",")
            } else string
        }
    }

}
