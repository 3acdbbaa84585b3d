/*
 * showVideoAd shows no ad; it posts an ad-close with id -1 onto the GL thread, if an activity
 * exists.
 */
package org.cocos2dx.javascript

object CocosManager {
    fun onAdClose(plantFormId: Int) {
        AppActivity.getActivity()?.runOnGLThread(
            OnAdCloseRunnable(
                plantFormId
            )
        )
    }

    @JvmStatic
    fun showVideoAd(des: String?) {
        onAdClose(-1)
    }
}
