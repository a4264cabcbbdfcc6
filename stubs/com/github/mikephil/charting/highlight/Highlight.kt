// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the registry does not
// serve. Only the members the app calls.
package com.github.mikephil.charting.highlight

class Highlight
