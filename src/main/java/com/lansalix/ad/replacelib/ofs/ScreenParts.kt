package com.lansalix.ad.replacelib.ofs

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lansalix.ad.R
import com.lansalix.ad.ui.activity.SpeechVoiceActivity
import java.util.Date

/** The record button's press and release, and its help-read states. */
class RecordStateListener(private val activity: SpeechVoiceActivity) {
    /** Without RECORD_AUDIO it is asked for (request code 1); with it recognition starts. */
    fun onRecordStart() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            return
        }
        activity.startTime = Date().time
        val manager = activity.recognizeManager
        manager.adDetail?.let { manager.startRecognize(it, "", 0) }
    }

    fun onRecordStop() = activity.stopRecognize()

    fun onHelpReadStart() {
        activity.startTime = Date().time
    }

    fun onHelpReadStop() = activity.stopRecognize()
}

/** Waits for the music volume to be raised from 0, then calls onRaised once (until active is reset). */
class VolumeChangeReceiver(val context: Context, private val onRaised: () -> Unit) : BroadcastReceiver() {
    val action = "android.media.VOLUME_CHANGED_ACTION"
    var active = false

    fun getAudioManager(): AudioManager? = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    fun getCurrentVolume(): Int = getAudioManager()?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == action && !active && getCurrentVolume() > 0) {
            active = true
            onRaised()
        }
    }
}

/** The poster pages of the ViewPager2, one image each. */
class PosterAdapter(private val context: Context, private val images: List<String>) :
    RecyclerView.Adapter<PosterAdapter.Holder>() {
    class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindViewHolder(holder: Holder, position: Int) =
        AppUtils.loadImage(context, images[position], holder.imageView, R.drawable.xz_voice_packet_default_top_bg)

    override fun getItemCount() = images.size
}

/** Fetches the first poster ahead, into Glide's cache, so the first page shows at once. */
class PosterBitmapTarget : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {}

    override fun onLoadCleared(placeholder: Drawable?) {}
}

class ViewPagerHelper {
    /** Takes the place of the ViewPager2's layout manager: a page change scrolls slowly, in about a second. */
    inner class ScrollSpeedLayoutManager(context: Context, layoutManager: LinearLayoutManager) :
        LinearLayoutManager(context, layoutManager.orientation, layoutManager.reverseLayout) {
        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
            val scroller = object : LinearSmoothScroller(recyclerView.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) = 300f / displayMetrics.densityDpi
            }
            scroller.targetPosition = position
            startSmoothScroll(scroller)
        }
    }
}
