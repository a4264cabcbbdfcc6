/*
 * Turns Dates into text with fixed or caller-given patterns in the default locale. Each call
 * builds a new SimpleDateFormat, and any formatting exception, such as one from a null date, is
 * printed and gives an empty string.
 */
package com.chad.catatanbelanjaharian.helper

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatHelper {

    fun format(dateTime: Date?): String {
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm")
        return try {
            format.format(dateTime)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun format2(dateTime: Date?): String {
        val format = SimpleDateFormat("MMM dd, yyyy")
        return try {
            format.format(dateTime)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun format3(dateTime: Date, format: String): String {
        // An invalid pattern throws here, outside the try, so that error is not turned into an
        // empty string.
        val dateFormat = SimpleDateFormat(format)
        return try {
            dateFormat.format(dateTime)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }
}
