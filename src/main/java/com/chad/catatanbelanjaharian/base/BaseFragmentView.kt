/*
 * Declares two setup hooks for fragments: one receives the inflated root view, the other attaches
 * listeners.
 */
package com.chad.catatanbelanjaharian.base

import android.view.View

interface BaseFragmentView {
    fun initView(root: View)
    fun initListener()
}
