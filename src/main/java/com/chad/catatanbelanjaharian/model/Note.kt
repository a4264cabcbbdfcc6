package com.chad.catatanbelanjaharian.model

import java.util.Date

/**
 * One shopping list, stored in table NOTE. count and countChecked are filled in by the list and
 * search screens and are not stored. The *1 names read and write the same values.
 */
class Note() {
    var id: Long? = null
    var name: String? = null
    var date: Date? = null
    var desc: String? = null
    var count: Long = 0
    var countChecked: Long = 0

    var id1: Long?
        get() = id
        set(value) { id = value }

    var name1: String?
        get() = name
        set(value) { name = value }

    var desc1: String?
        get() = desc
        set(value) { desc = value }

    var count1: Long
        get() = count
        set(value) { count = value }

    var countChecked1: Long
        get() = countChecked
        set(value) { countChecked = value }
}
