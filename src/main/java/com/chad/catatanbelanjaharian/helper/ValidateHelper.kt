/*
 * Checks one EditText against a chosen rule. On failure it focuses the field and shows a modal
 * error dialog; it returns true when the input passes or when the rule has no check here.
 */
package com.chad.catatanbelanjaharian.helper

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import com.chad.catatanbelanjaharian.R

object ValidateHelper {

    fun validate(context: Context, view: EditText, validateType: Type?) : Boolean {
        // Only EMPTY, ZERO, PINLENGTH and QUESTIONSECURITYEMPTY are checked; the other types and
        // null fall through to the else branch.
        when (validateType) {
            Type.EMPTY -> {
                return if (view.getText().toString().isEmpty()) {
                    view.requestFocus()
                    val message = context.getString(R.string.please_fill_in_the_data)
                    errorMessage(context, message)
                    false
                } else
                    true
            }
            Type.ZERO -> {
                // Only the exact text "0" fails; "00" or "0,000" pass.
                return if (view.getText().toString().equals("0", ignoreCase = true)) {
                    view.requestFocus()
                    val message = context.getString(R.string.please_fill_in_the_data)
                    errorMessage(context, message)
                    false
                } else
                    true
            }
            Type.PINLENGTH -> {
                // Counts characters rather than digits, so any text six chars or longer passes.
                return if (view.getText().toString().length < 6) {
                    view.requestFocus()
                    val message = context.getString(R.string.pin_length_6_digits)
                    errorMessage(context, message)
                    false
                } else
                    true
            }
            // Same emptiness test as EMPTY, but with its own message.
            Type.QUESTIONSECURITYEMPTY -> {
                return if (view.getText().toString().isEmpty()) {
                    view.requestFocus()
                    val message = context.getString(R.string.security_questions_answers_must_be_filled_in)
                    errorMessage(context, message)
                    false
                } else
                    true
            }
            else -> {

                // Clears a shown error only when there is text; the result is true either way.
                if (view.getText().toString().isNotEmpty()) {
                    view.error = null
                }
                return true
            }
        }
    }

    private fun errorMessage(context: Context, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Error")
        builder.setMessage(message)
        // The dialog cannot be closed by back or an outside touch; the button's handler is empty,
        // so tapping it only closes the dialog.
        builder.setCancelable(false)
        builder.setPositiveButton(
            "Oke"
        ) { dialog, id -> }
        val alert = builder.create()
        alert.show()
    }

    enum class Type {
        EMPTY, EMAIL, PHONE, PASSWORD, KODEPOS, SALDO, ALPHANUMERIC, PINLENGTH, ZERO, QUESTIONSECURITYEMPTY
    }
}
