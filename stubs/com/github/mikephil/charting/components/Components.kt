// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not
// serve. Only the members the app calls.
package com.github.mikephil.charting.components

class Description {
    var isEnabled = true
}

class Legend {
    enum class LegendVerticalAlignment { TOP, BOTTOM }
    enum class LegendHorizontalAlignment { LEFT, RIGHT }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var orientation = LegendOrientation.HORIZONTAL
    var isEnabled = true

    fun setDrawInside(enabled: Boolean) {}
}
