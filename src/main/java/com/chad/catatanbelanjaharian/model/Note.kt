package com.chad.catatanbelanjaharian.model

import java.util.Date

/**
 * One shopping list, stored in table NOTE. count and countChecked are filled in by the list and
 * search screens and are not stored.
 */
class Note() {
    var id: Long? = null
    var name: String? = null
    var date: Date? = null
    var desc: String? = null
    var count: Long = 0
    var countChecked: Long = 0
}
