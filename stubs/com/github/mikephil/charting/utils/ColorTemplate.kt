// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not
// serve. Only the members the app calls. Its own colour lists, five each.
package com.github.mikephil.charting.utils

import android.graphics.Color

/**
 * Parses each five-colour list into an IntArray of ARGB ints once, when the object is first used.
 */
object ColorTemplate {
    @JvmField val MATERIAL_COLORS_TWO = colors("#E53935", "#1E88E5", "#43A047", "#FDD835", "#8E24AA")
    @JvmField val VORDIPLOM_COLORS = colors("#C0FF8C", "#FFF78C", "#FFD08C", "#8CEAFF", "#FF8C9D")
    @JvmField val JOYFUL_COLORS = colors("#D9508A", "#FE9507", "#FEF778", "#6ADD6B", "#35C2D1")
    @JvmField val COLORFUL_COLORS = colors("#C12552", "#FF6600", "#F5C700", "#6A961F", "#B36435")
    @JvmField val LIBERTY_COLORS = colors("#CFF8F6", "#94D4D4", "#88B4BB", "#76AEAF", "#2A6D82")
    @JvmField val PASTEL_COLORS = colors("#408C9E", "#C05A5A", "#BEB584", "#7A6395", "#E69C7E")
    @JvmField val MATERIAL_COLORS = colors("#2ECC71", "#F1C40F", "#E74C3C", "#3498DB", "#9B59B6")
    @JvmField val MATERIAL_COLORS_THREE = colors("#00897B", "#F4511E", "#3949AB", "#C0CA33", "#6D4C41")
    @JvmField val MATERIAL_COLORS_FOUR = colors("#D81B60", "#00ACC1", "#7CB342", "#FFB300", "#5E35B1")

    private fun colors(vararg hex: String) = IntArray(hex.size) { Color.parseColor(hex[it]) }
}
