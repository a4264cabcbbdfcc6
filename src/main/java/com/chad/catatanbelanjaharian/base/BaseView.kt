/*
 * Declares two setup hooks with no parameters: one for views, one for listeners.
 */
package com.chad.catatanbelanjaharian.base

interface BaseView {
    fun initView()
    fun initListener()

}
