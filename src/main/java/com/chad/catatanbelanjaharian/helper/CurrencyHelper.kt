/*
 * Formats numeric strings as grouped amounts with two decimals, using the default locale's
 * symbols.
 */
package com.chad.catatanbelanjaharian.helper

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object CurrencyHelper {
    fun displayCurrency(number: String): String {
        val decFormat = DecimalFormat("###,###,##0.00")
        var result = decFormat.format(number.toDouble())
        if ((result.substring(result.length - 2)).equals("00", ignoreCase = true)) {
            // With comma grouping, "1234" formats as "1,234.00"; its last two chars are "00", so
            // the tail ".00" is removed, giving "1,234".
            result = result.replace(result.substring(result.length - 3), "")
        }
        return result
    }

    fun displayCurrencyWithDecimal(number: String): String {
        val decFormat = DecimalFormat("###,###,##0.00")
        return decFormat.format(number.toDouble())
    }

    fun displayCurrency(
        number: String,
        separator: Char,
        prefix: String,
        suffix: String
    ): String {
        // Replaces the locale's grouping separator with the given char, so "1500" with '.' gives
        // "1.500" before the prefix and suffix are added.
        return prefix + displayCurrency(number).replace(DecimalFormatSymbols.getInstance().groupingSeparator, separator) + suffix
    }
}
