/*
 * A mutable holder for chart values; each field defaults to zero, empty text or the time of
 * creation.
 */
package com.chad.catatanbelanjaharian.model

import java.util.Date

class Chart() {
    var itemid: Long = 0
    var noteid: Long = 0
    var notename: String = ""
    var itemname: String = ""
    var percent: Double = 0.0
    var price: Double = 0.0
    var qty: Long = 0
    var description: String = ""
    var date: Date = Date()
}
