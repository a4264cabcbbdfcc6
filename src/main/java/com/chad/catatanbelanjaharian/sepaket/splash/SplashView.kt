/*
 * Splash view contract that adds nothing to BaseView's setup methods.
 */
package com.chad.catatanbelanjaharian.sepaket.splash

import com.chad.catatanbelanjaharian.base.BaseView

interface SplashView : BaseView
