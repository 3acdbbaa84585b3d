package org.cocos2dx.javascript

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

/** Tells the game's script that the ad closed. */
class OnAdCloseRunnable(private val plantFormId: Int) : Runnable {
    override fun run() {
        Cocos2dxJavascriptJavaBridge.evalString("onAdClose($plantFormId)")
    }
}
