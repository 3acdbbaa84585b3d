/*
 * Keeps four constant flags, all true, and one static call that initializes YSDKHelper with the
 * current AppActivity on that activity's UI thread.
 */
package com.dranero.tea

import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.javascript.YSDKHelper

object CocosManager {
    const val TAG = "CocosManager"

    const val showVideo = true
    const val showInert = true
    const val showBanner = true
    const val showDraw = true

    @JvmStatic
    fun ysdkInit() {
        AppActivity.getActivity().runOnUiThread {  YSDKHelper.getHelper().init(AppActivity.getActivity()) }
    }
}
