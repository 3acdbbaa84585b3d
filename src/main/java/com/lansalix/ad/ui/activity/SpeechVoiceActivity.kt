/*
 * Runs the page where a user reads an ad slogan aloud, or has it read for them, to claim a reward.
 * handleIntent loads the ad from the launching intent, wires the poster pager, receivers, EventBus
 * and speech recognizers, then calls bindContent. bindContent fills the views and either starts
 * assisted reading or plays the red-packet entrance, ad audio and timed voice introduction.
 * Recognizer callbacks then update the tips and guides, or play the success animation. A lifecycle
 * flag, paused, and a deferral flag, needFinish, coordinate playback and navigation with onPause
 * and onResume, and onDestroy releases the players and the Baidu event manager.
 */
package com.lansalix.ad.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonObject
import com.lansalix.ad.R
import com.lansalix.ad.bean.AdAppIntroduceInfoList
import com.lansalix.ad.bean.PageConfig
import com.lansalix.ad.bean.eventbus.Speech_EventBusEntity
import com.lansalix.ad.bean.request.AppDownloadSuccessInfo
import com.lansalix.ad.bean.request.AudioPermissionStatus
import com.lansalix.ad.bean.request.ReportInfo
import com.lansalix.ad.bean.response.MatchContentResultBean
import com.lansalix.ad.bean.response.RetryInstallResponseBean
import com.lansalix.ad.bean.response.SingleAdDetailBean
import com.lansalix.ad.entrance.SpeechVoice
import com.lansalix.ad.receiver.MyInstalledReceiver
import com.lansalix.ad.replacelib.ofs.AnimHelper
import com.lansalix.ad.replacelib.ofs.ApiUrls
import com.lansalix.ad.replacelib.ofs.AppUtils
import com.lansalix.ad.replacelib.ofs.AsrRecognizer
import com.lansalix.ad.replacelib.ofs.AsrResultListener
import com.lansalix.ad.replacelib.ofs.AsrStatusCallback
import com.lansalix.ad.replacelib.ofs.AudioPermissionCallback
import com.lansalix.ad.replacelib.ofs.AudioPermissionDialog
import com.lansalix.ad.replacelib.ofs.BaiduAsrHelper
import com.lansalix.ad.replacelib.ofs.BaiduEventListener
import com.lansalix.ad.replacelib.ofs.BaiduRecognizer
import com.lansalix.ad.replacelib.ofs.BaseMvpActivity
import com.lansalix.ad.replacelib.ofs.ContentAnimCallback
import com.lansalix.ad.replacelib.ofs.DownloadSuccessReporter
import com.lansalix.ad.replacelib.ofs.HelpReadAudioPlayer
import com.lansalix.ad.replacelib.ofs.HelpReadPresenter
import com.lansalix.ad.replacelib.ofs.HelpReadStatusListener
import com.lansalix.ad.replacelib.ofs.HelpReadVoiceCallback
import com.lansalix.ad.replacelib.ofs.HideViewAnimatorListener
import com.lansalix.ad.replacelib.ofs.ISpeechVoiceView
import com.lansalix.ad.replacelib.ofs.IntroduceCompletionListener
import com.lansalix.ad.replacelib.ofs.JsonUtils
import com.lansalix.ad.replacelib.ofs.MediaHolder
import com.lansalix.ad.replacelib.ofs.PageConfigCallback
import com.lansalix.ad.replacelib.ofs.PosterAdapter
import com.lansalix.ad.replacelib.ofs.PosterBitmapTarget
import com.lansalix.ad.replacelib.ofs.ReadSuccessCallback
import com.lansalix.ad.replacelib.ofs.RecognizerEventAdapter
import com.lansalix.ad.replacelib.ofs.RecordStateListener
import com.lansalix.ad.replacelib.ofs.RedPacketAnimListener
import com.lansalix.ad.replacelib.ofs.RedPacketAnimator
import com.lansalix.ad.replacelib.ofs.RedPacketEndAnimListener
import com.lansalix.ad.replacelib.ofs.RetryInstallCallback
import com.lansalix.ad.replacelib.ofs.SpeechRecognizeManager
import com.lansalix.ad.replacelib.ofs.SpeechVoicePresenter
import com.lansalix.ad.replacelib.ofs.TextAnimEndListener
import com.lansalix.ad.replacelib.ofs.TextAnimUpdateListener
import com.lansalix.ad.replacelib.ofs.TrackReportCallback
import com.lansalix.ad.replacelib.ofs.ViewPagerHelper
import com.lansalix.ad.replacelib.ofs.VoiceRecognizeListener
import com.lansalix.ad.replacelib.ofs.VolumeChangeReceiver
import com.lansalix.ad.ui.custom.CircularProgressView
import com.lansalix.ad.ui.custom.XfermodeTextView
import com.lansalix.ad.utils.TimerTaskManager
import com.zhy.http.okhttp.OkHttpUtils

import kotlinx.android.synthetic.main.xzvoice_activity_speech_voice.*

import java.io.Serializable
import java.text.NumberFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the MVP view for SpeechVoicePresenter and as the recognition listener that
 * SpeechRecognizeManager reports to; handleIntent sets it as that manager's resultListener.
 */
class SpeechVoiceActivity : BaseMvpActivity<ISpeechVoiceView, SpeechVoicePresenter<ISpeechVoiceView>>(),
    ISpeechVoiceView, VoiceRecognizeListener {
    /**
     * Copied from the ad in handleIntent; when true the close countdown is not started in onClose,
     * and the poster list comes from packetImgList.
     */
    private var hasVoiceIntroduce = false
    private var hasAppInfo = false
    /**
     * Starts as "sdk" but handleIntent overwrites it with an empty string when the ad has no app
     * info; only the value "sdk", together with hasAppInfo, routes the close button and skips the
     * read-success post.
     */
    private var adInfoShowType = "sdk"
    private var reportSent = false//是否上报语音识别
    private var progressView: CircularProgressView? = null
    /**
     * Set when the introduction audio starts in onPlayStart; onPause and onResume only pause or
     * resume the player and tick timer while it is true.
     */
    var introducePlaying: Boolean = false
    /**
     * Total introduction length in milliseconds, from the ad's duration in seconds; it is the
     * progress ring's maximum and the base of the on-screen countdown.
     */
    private var introduceDurationMs: Int = 0
    /**
     * Index of the next poster page; the tick task moves the pager there and then increments it,
     * and onPlayStart resets it to 0 in packet mode.
     */
    private var introduceIndex = 0
    /**
     * Last timeline key applied, so an entry is applied once even when several ticks format to the
     * same key.
     */
    private var currentTimeLine: String = ""
    private var countDownText: String = ""
    private var currentIntroduce: AdAppIntroduceInfoList? = null
    /**
     * Public field with no reads in the methods shown here.
     */
    var firstShow = true

    var audioUrl: String = ""

    private var adDetail: SingleAdDetailBean? = null

    var pageConfig: PageConfig? = null
    /**
     * Set by jumpToWeb when navigation has to wait until the page is visible again; onResume then
     * jumps and finishes, and onCloseClick ignores clicks while it is true.
     */
    var needFinish = false
    /**
     * True between onPause and onResume; on API 29 and later jumpToWeb checks it before starting
     * an activity.
     */
    private var paused = false

    private var guideCountDownTimer: CountDownTimer? = null
    /**
     * Time base for the hold-length check in updateAdTipByType; the difference is divided by 1000
     * there, so it is in milliseconds.
     */
    var startTime: Long = 0
    /**
     * US format whatever the device's locale, so the decimal separator is a point, as in the
     * timeline keys of introduceMap; otherwise no timeline entry would match.
     */
    private val numberFormat by lazy {
        NumberFormat.getInstance(Locale.US).apply {
            maximumFractionDigits = 1
        }
    }
    private val helpReadPresenter by lazy { HelpReadPresenter() }
    val recognizeManager by lazy { SpeechRecognizeManager() }
    private val timerTaskManager by lazy { TimerTaskManager() }
    /**
     * Maps a formatted second offset such as "3.5" to its introduction entry, in ad order; rebuilt
     * in handleIntent, so a later entry with a duplicate timeLine replaces the earlier one.
     */
    private val introduceMap by lazy { LinkedHashMap<String, AdAppIntroduceInfoList>() }
    private val posterImages by lazy { mutableListOf<String>() }
    /**
     * The adapter holds posterImages itself, so each change to that list is followed by
     * notifyDataSetChanged.
     */
    private val posterAdapter by lazy { PosterAdapter(this, posterImages) }

    /**
     * Built in bindContent only in the non-help-read path; the audio completion handler reads its
     * views and helper back through this field.
     */
    private var redPacketAnim: RedPacketAnimator? = null
    /**
     * Fades the tip from opaque to transparent and back every 500 ms forever; updateTip starts it
     * for warning tips and clears it for neutral ones.
     */
    private val blinkAnim by lazy {
        AlphaAnimation(1f, 0f).apply {
            duration = 500
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
    }
    private val animHelper by lazy { AnimHelper() }
    /**
     * Ad-supplied image type; only 2 counts as packet mode, and bindContent overwrites it with 1
     * when it takes the non-packet branch.
     */
    private var packetImgType: Int = 0
    /**
     * One player for the whole page, reused for the ad audio and the introduction and released
     * only in onDestroy.
     */
    private val mediaPlayer by lazy { MediaPlayer() }
    private var model = 0  // 0 默认模式 1 朗读模式
    var retryInstallInfo: RetryInstallResponseBean? = null
    /**
     * Recreated in each handleIntent; startHelpRead registers it only when the volume is at or
     * below zero, and its callback calls startHelpRead again.
     */
    private var volumeReceiver: VolumeChangeReceiver? = null
    /**
     * The same shared instance is registered in handleIntent and unregistered in onDestroy.
     */
    private val networkReceiver = MyInstalledReceiver.getInstance()
    /**
     * Copied from the ad in handleIntent and cleared when assisted reading starts; nothing shown
     * here reads it.
     */
    private var helpReadShowPop: Boolean = false
    private var moreAdShowPop: Boolean = false

    private var logId: String = ""
    private var adId: String = ""
    /**
     * Forwarded unchanged to the web page activity as the "overPageData" extra.
     */
    var overPageData: String = ""
    override fun createPresenter(): SpeechVoicePresenter<ISpeechVoiceView> = SpeechVoicePresenter()

    /**
     * Called on a successful match. It reports a click event with issuccess 0, notifies the host
     * listener with the log id and keeps the returned audio URL; when bean is null only those two
     * steps are skipped. It hides the close icon, spins the success badge, posts read-success to
     * the server unless the app info page will be shown instead, and starts the line-by-line
     * highlight of the ad text.
     */
    override fun onMatchResult(bean: MatchContentResultBean?) {
        val json: JsonObject = JsonObject().apply {
            addProperty("issuccess", 0)
        }
        trackEvent("reading_voice_click", json.toString())
        bean?.let {
            SpeechVoice.mVoiceResultListener?.voiceSuccess(
                bean.data.logId
            )
            audioUrl = bean.data.audio
        }

        icon_back.visibility = View.INVISIBLE
        val rotateAnimation =
            AnimationUtils.loadAnimation(this@SpeechVoiceActivity, R.anim.xz_voice_rotate)
        iv_read_success.visibility = View.VISIBLE
        iv_read_success.startAnimation(rotateAnimation)
        // The read-success post is skipped when hasAppInfo is true and adInfoShowType is "sdk",
        // the same condition under which onCloseClick opens the app info page.
        if (!(hasAppInfo && adInfoShowType == "sdk")) {
            val url = ApiUrls.READ_SUCCESS_URL
            val entity = ReadSuccessCallback(this@SpeechVoiceActivity)
            val json: JsonObject = JsonObject().apply {
                addProperty("logId", logId)
                addProperty("fromPage", 3)
            }
            val strEntity = json.toString()
            // When no token is stored the header carries the stored value without the "Bearer "
            // prefix.
            val speechToken = AppUtils.getSp("speech_token", "") as String?
            AppUtils.withCommonParams(OkHttpUtils.post().url(url))
                .addParams("data", strEntity)
                .addHeader(
                    "Authorization", if (!TextUtils.isEmpty(speechToken)) {
                        "Bearer $speechToken"
                    } else {
                        speechToken
                    }
                ).build()
                .execute(entity)

        }
        detail_ad_content.visibility = View.VISIBLE
        detail_help_read_anim.visibility = View.INVISIBLE
        //按行记录文字区域后开始播放文字动画
        val contentView = detail_ad_content
        val callback = ContentAnimCallback(this@SpeechVoiceActivity)
        contentView.lineRects.clear()
        val lineCount = contentView.layout.lineCount
        for (line in 0 until lineCount) {
            val rect = Rect()
            contentView.layout.getLineBounds(line, rect)
            // Characters on this line, as end offset minus start offset; for a line spanning
            // offsets 12 to 27 the count is 15.
            val charCount = contentView.layout.getLineEnd(line) - contentView.layout.getLineStart(line)
            contentView.lineRects.add(XfermodeTextView.LineInfo(rect, line, charCount))
        }
        // hasLayout tells the view the line data is ready; bindContent sets it back to false when
        // content is rebound.
        contentView.hasLayout = true
        contentView.callback = callback
        contentView.startAnim()
    }

    override fun onVoiceStart() {

    }

    override fun onReadingStart() {
        updateTip("tip_reading")
    }

    /**
     * Shows the tip or toast for the code and forwards it to the host listener as a 4001 error
     * with the code as text.
     */
    override fun onVoiceFailed(errorCode: Int) {

        updateAdTipByType(errorCode)
        SpeechVoice.mVoiceResultListener?.voiceError(
            4001, errorCode.toString()
        )
    }

    /**
     * Shows guide type 4, which only checks the showErrorVoiceTips flag and displays nothing.
     */
    override fun onVoiceError(errorCode: Int) {

        showGuideByType(4)
    }

    override fun getLayoutId(): Int {
        return R.layout.xzvoice_activity_speech_voice
    }

    override fun getView(): ISpeechVoiceView {
        return this
    }

    companion object {
        /**
         * Starts this page with the ad bean under "data" and the mode under "model"; model 1
         * selects assisted reading and any other value the default flow.
         */
        fun launch(context: Context, data: SingleAdDetailBean?, model: Int) {
            val intent = Intent(context, SpeechVoiceActivity::class.java).apply {
                putExtra("data", data)
                putExtra("model", model)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Only request code 1 is handled. The grant is read again with checkSelfPermission rather than
     * from grantResults, the result is posted to the server as status 1 for granted or 0 for
     * denied, and a denial then opens the permission dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                val permissionSuccess = ContextCompat.checkSelfPermission(
                    SpeechVoice.application,
                    android.Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
                if (permissionSuccess) {
                    //成功
                    val request =
                        JsonUtils.toJson(AudioPermissionStatus(1))
                    val url =
                        ApiUrls.AUDIO_PERMISSION_URL
                    AppUtils.post(
                        url,
                        request,
                        AudioPermissionCallback()
                    )
                } else {
                    //拒绝
                    val request =
                        JsonUtils.toJson(AudioPermissionStatus(0))
                    val url =
                        ApiUrls.AUDIO_PERMISSION_URL
                    AppUtils.post(
                        url,
                        request,
                        AudioPermissionCallback()
                    )
                }
                if (ContextCompat.checkSelfPermission(
                        SpeechVoice.application, android.Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showRecordDialog()
                }
            }
        }
    }

    /**
     * Resets state from the intent and rebuilds everything that depends on it; it runs from
     * onCreate and again from onNewIntent, so each step has to tolerate running on an already
     * set-up page. It closes host media, reads the ad and mode, derives the flags, rebuilds the
     * timeline map and then calls bindContent, which reads all of these.
     */
    private fun handleIntent(intent: Intent?) {
        SpeechVoice.mVoiceResultListener?.closeMediaVoice()
        needFinish = false
        // A missing or wrong extra leaves adDetail null; every later read is null-safe, so the
        // page then shows defaults.
        adDetail = intent?.getSerializableExtra("data") as SingleAdDetailBean?
        model = intent?.getIntExtra("model", 0) ?: 0
        packetImgType = adDetail?.data?.packetImgType ?: 0

        helpReadShowPop = adDetail?.data?.helpRead?.showPop ?: false
        moreAdShowPop = adDetail?.data?.moreAd?.showPop ?: false

        logId = adDetail?.data?.logId ?: ""
        adId = adDetail?.data?.adId ?: ""

        hasAppInfo = adDetail?.data?.advertAppInfo?.hasAdvertAppInfo ?: false
        adInfoShowType = adDetail?.data?.advertAppInfo?.adAppInfoShowType ?: ""
        hasVoiceIntroduce = adDetail?.data?.advertVoiceIntroduce?.hasAdvertVoiceIntroduce ?: false
        introduceMap.clear()
        adDetail?.data?.advertVoiceIntroduce?.infoList?.forEach {
            introduceMap[it.timeLine] = it
        }
        // User swiping is off, so pages change only from the tick task's setCurrentItem calls.
        vp_ad_poster.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            adapter = posterAdapter
            isUserInputEnabled = false
            offscreenPageLimit = 1
        }
        val helper = ViewPagerHelper()
        val viewPager = vp_ad_poster
        //替换 ViewPager2 内部使用的 LayoutManager
        try {
            val recyclerView = viewPager.getChildAt(0) as RecyclerView
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val speedLayoutManager = helper.ScrollSpeedLayoutManager(this, layoutManager)
            recyclerView.layoutManager = speedLayoutManager
            // RecyclerView.setLayoutManager detaches the previous manager, so its mRecyclerView is
            // set back to the RecyclerView to keep the wrapped original manager usable.
            val recyclerViewField =
                RecyclerView.LayoutManager::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            recyclerViewField.set(layoutManager, recyclerView)
            val layoutManagerField = ViewPager2::class.java.getDeclaredField("mLayoutManager")
            layoutManagerField.isAccessible = true
            layoutManagerField.set(viewPager, speedLayoutManager)
            val transformerAdapterField =
                ViewPager2::class.java.getDeclaredField("mPageTransformerAdapter")
            transformerAdapterField.isAccessible = true
            val transformerAdapter = transformerAdapterField.get(viewPager)
            if (transformerAdapter != null) {
                val field = transformerAdapter.javaClass.getDeclaredField("mLayoutManager")
                field.isAccessible = true
                field.set(transformerAdapter, speedLayoutManager)
            }
            val scrollEventAdapterField =
                ViewPager2::class.java.getDeclaredField("mScrollEventAdapter")
            scrollEventAdapterField.isAccessible = true
            val scrollEventAdapter = scrollEventAdapterField.get(viewPager)
            if (scrollEventAdapter != null) {
                val field = scrollEventAdapter.javaClass.getDeclaredField("mLayoutManager")
                field.isAccessible = true
                field.set(scrollEventAdapter, speedLayoutManager)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // Also published to SpeechVoice.mCurrentAdDetailBean, which trackEvent reads, so events
        // sent from here on carry this ad's ids.
        recognizeManager.adDetail = adDetail
        SpeechVoice.mCurrentAdDetailBean = adDetail
        updateTip("tip_waiting")
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        // ACTION_PACKAGE_ADDED broadcasts carry a package URI, so the filter has to accept the
        // "package" scheme to receive them.
        filter.addDataScheme("package")
        registerReceiver(networkReceiver, filter)
        // Unregisters the receiver from a previous handleIntent call before replacing it; failures
        // such as it never having been registered are ignored.
        volumeReceiver?.let { try { unregisterReceiver(it) } catch (e: Throwable) {} }
        volumeReceiver = VolumeChangeReceiver(this) {
            startHelpRead()
        }

        trackEvent("reading_page_view", "")

        bindContent()
        // EventBus throws when the same subscriber registers twice, which happens when
        // handleIntent runs again from onNewIntent, so the error is swallowed.
        try {
            //注册失败时忽略
            EventBus.getDefault().register(this)
        } catch (e: Throwable) {

        }
        detail_record_btn.setRecordListener(RecordStateListener(this))
        val manager = recognizeManager
        manager.activity = this
        // The ASR manager gets the activity, the default recognizer, and a Baidu recognizer only
        // when the platform flag equals 1; its events reach the default recognizer through
        // RecognizerEventAdapter.
        val asrManager = manager.getAsrManager()
        asrManager.activity = this
        val recognizer = AsrRecognizer(this, AsrStatusCallback(asrManager, this))
        asrManager.recognizer = recognizer
        if (SpeechVoice.mVoicePlatForm == 1) {
            asrManager.baiduRecognizer =
                BaiduRecognizer(this, BaiduEventListener(RecognizerEventAdapter(recognizer)))
        }
        manager.getAsrManager().listener = AsrResultListener(manager)
        manager.adDetail = adDetail
        manager.resultListener = this
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色
            window.statusBarColor = Color.parseColor("#b3000000")
        }
        // Orientation is left unlocked only on API 26, the release that rejects fixed orientation
        // for translucent activities.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        //800ms 内的重复点击忽略
        icon_back.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View?) {
                val now = System.currentTimeMillis()
                // Clicks within 800 ms of the last accepted one are dropped; for example clicks at
                // 1000, 1500 and 1900 ms run only the first and the last.
                if (now - lastClickTime > 800L) {
                    lastClickTime = now
                    onCloseClick()
                }
            }
        })
        handleIntent(intent)
    }

    /**
     * With app info shown as "sdk" it opens the app info page and this page stays; otherwise,
     * unless a jump is pending, it slides the root out, finishes once the slide's duration has
     * passed and tells other subscribers to show the web UI.
     */
    private fun onCloseClick() {
        if (hasAppInfo && adInfoShowType == "sdk") {
            val intent = Intent(this, SpeechVoiceAppInfoActivity::class.java)
            intent.putExtra("data", adDetail)
            startActivity(intent)
        } else if (!needFinish) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.xz_voice_slide_out_left)
            rootLayout.startAnimation(animation)
            rootLayout.postDelayed({ finish() }, animation.duration)
            EventBus.getDefault().post(Speech_EventBusEntity("show_web_ui", Bundle()))
        }
    }

    /**
     * 停止识别
     * */
    fun stopRecognize() {
        recognizeManager.stop()
    }

    /**
     * Tears down in this order: EventBus, lists, the introduction player and its holder, timers
     * and animations, receivers, the assisted-reading player, then the Baidu engine and the ASR
     * manager's references to this activity. Receiver failures are caught so the rest of the
     * cleanup still runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        posterImages.clear()
        introduceMap.clear()

        //释放播放器并清空单例
        mediaHolder()
        mediaPlayer.reset()
        mediaPlayer.release()
        MediaHolder.instance = null
        timerTaskManager.stop()
        animHelper.stopped = true
        animHelper.stop()
        animHelper.cancel()
        guideCountDownTimer?.cancel()
        guideCountDownTimer = null
        rootLayout.clearAnimation()
        try {
            // The volume receiver is unregistered through its own context, which startHelpRead
            // used to register it; failure is ignored so the network receiver is still
            // unregistered.
            volumeReceiver?.let {
                try {
                    it.context.unregisterReceiver(it)
                } catch (e: Throwable) {

                }
            }
            unregisterReceiver(networkReceiver)
        } catch (e: Throwable) {

            AppUtils.logError("解除广播报错" + e.message)
        }

        val audioPlayer = HelpReadAudioPlayer.get()
        audioPlayer.mediaPlayer?.reset()
        audioPlayer.mediaPlayer?.release()
        audioPlayer.mediaPlayer = null
        val asrManager = recognizeManager.getAsrManager()
        val baiduRecognizer = asrManager.baiduRecognizer
        val eventManager = baiduRecognizer?.eventManager
        // Baidu cleanup needs both the recognizer and its event manager. It cancels recognition,
        // unloads the keyword model only if the static kwsLoaded flag is set, detaches the
        // listener and clears the static initialized flag for the next page.
        if (baiduRecognizer != null && eventManager != null) {
            AppUtils.log("取消识别")
            if (!BaiduRecognizer.initialized) {
                BaiduAsrHelper.release()
                AppUtils.logError("release() was called")
            }
            eventManager.send("asr.cancel", "{}", null, 0, 0)
            if (BaiduRecognizer.kwsLoaded) {
                eventManager.send("asr.kws.unload", null, null, 0, 0)
                BaiduRecognizer.kwsLoaded = false
            }
            eventManager.unregisterListener(baiduRecognizer.eventListener)
            baiduRecognizer.eventManager = null
            BaiduRecognizer.initialized = false
        }
        asrManager.activity = null
        asrManager.baiduRecognizer = null
        asrManager.recognizer = null
    }

    /**
     * Only the introduction audio and its tick timer are paused; ad audio and animations keep
     * running.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        if (introducePlaying) {
            mediaHolder()
            if (mediaPlayer.isPlaying) {
                mediaPlayer.pause()
            }
            timerTaskManager.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
        //暂停期间未能跳转时，回到页面后再跳转并关闭当前页面
        if (needFinish) {
            jumpToWeb(true)
            finish()
        }
        // Restarts the introduction player and timer stopped in onPause and asks for audio focus
        // again.
        if (introducePlaying) {
            mediaHolder()
            if (!mediaPlayer.isPlaying) {
                mediaPlayer.start()
            }
            timerTaskManager.start()
            requestAudioFocus()
        }
    }

    /**
     * Lazily creates the shared MediaHolder with double-checked locking on the class; if the
     * constructor throws, the exception is printed and the final !! throws NullPointerException.
     */
    private fun mediaHolder(): MediaHolder {
        if (MediaHolder.instance == null) {
            synchronized(MediaHolder::class.java) {
                if (MediaHolder.instance == null) {
                    try {
                        MediaHolder.instance = MediaHolder()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return MediaHolder.instance!!
    }

    /**
     * Rebuilds the page for the current ad. It resets the record button and text views, installs
     * the tick task, fills icon, name and slogan, and lays out packet or banner styling. Then it
     * either starts assisted reading or hides the content and runs the red-packet entrance, whose
     * listener plays the ad audio and the timed introduction.
     */
    private fun bindContent() {
        icon_back.setCloseIcon(R.drawable.xz_voice_icon_detail_dialog_close)
        iv_read_success.visibility = View.INVISIBLE
        iv_read_success.clearAnimation()
        detail_record_btn.reset()
        detail_record_btn.imageView.setImageResource(R.drawable.xz_voice_detail_voice_btn_image_dialog)
        detail_ad_content.visibility = View.VISIBLE
        detail_help_read_anim.visibility = View.INVISIBLE
        detail_ad_content.lineRects.clear()
        detail_ad_content.currentLine = 0
        detail_ad_content.hasLayout = false
        detail_ad_content.invalidate()

        progressView = detail_record_btn.voiceIntroduceProgress
        // Runs on each timer tick while the introduction plays. It updates the countdown and
        // progress ring and formats the player position to one decimal place to look up a timeline
        // entry; an entry is applied only when a tick lands on a position whose formatted value
        // equals its key.
        timerTaskManager.tickTask = Runnable {
            tv_count_down.text =
                "${((introduceDurationMs - mediaPlayer.currentPosition) / 1000)}$countDownText"
            // Position 3400 ms formats to "3.4", 3000 ms to "3" and 0 to "0", matching keys
            // written without a trailing ".0".
            val timeLine = numberFormat.format(mediaPlayer.currentPosition / 1000.0)
            progressView?.setProgress(mediaPlayer.currentPosition)
            if (currentTimeLine != timeLine && introduceMap.containsKey(timeLine)) {
                try {
                    currentTimeLine = timeLine
                    currentIntroduce = introduceMap[timeLine]
                    detail_ad_tip.text = currentIntroduce?.text ?: ""
                    tv_voice_introduce.text = currentIntroduce?.text ?: ""
                    // The pager advances only for entries flagged switchImg or for the entry at
                    // "0", so the first poster is selected when playback begins.
                    if (currentIntroduce?.switchImg == true || timeLine == "0") {
                        vp_ad_poster.setCurrentItem(introduceIndex, true)
                        introduceIndex += 1
                    }
                } catch (t: Throwable) {

                }
            }
        }
        adDetail?.let { detail ->
            val url = detail.data.iconUrl
            val iconImageView = detail_ad_icon
            // The icon is loaded only when a network is available and the URL is not empty;
            // otherwise the view keeps its current image.
            if (AppUtils.isNetworkConnected(this@SpeechVoiceActivity) && !TextUtils.isEmpty(url)) {
                val requestOptions =
                    RequestOptions().fitCenter().dontAnimate()
                Glide.with(this as Context).load(url).apply(requestOptions).into(
                    iconImageView
                )
            }
            tv_ad_name_subtitle.text = detail.data.adNameSuffix.toString()
            tv_ad_name.text = "【${detail.data.adName.trim()}】"
            // Assisted-reading mode shows the help-read slogan and any other mode shows adContent;
            // both go to the static text and to the animated help-read view.
            if (isHelpReadMode()) {
                detail_ad_content.text = "\"${detail.data.helpRead?.sloganText ?: ""}\""
                detail_help_read_anim.messageText =
                    detail.data.helpRead?.sloganText ?: ""
            } else {
                detail_ad_content.text = "\"${detail.data?.adContent}\""
                detail_help_read_anim.messageText =
                    detail.data?.adContent ?: ""
            }

            //语音介绍总时长
            try {
                // The ad gives the duration in seconds, so "15" becomes 15000 ms; a value that
                // toInt cannot parse throws, is caught, and leaves the previous duration and
                // progress maximum unchanged.
                introduceDurationMs = detail.data.advertVoiceIntroduce.duration.toInt() * 1000
                progressView?.setMax(introduceDurationMs)
                progressView?.setProgress(0)
            } catch (t: Throwable) {

            }

            val banner = adDetail?.data?.packetImg ?: ""
            // Packet mode uses a 10 dp top margin on the content and 10 dp bottom padding on the
            // reading area; the other layout uses no margins and 20 dp bottom padding.
            if (isPacketMode()) {
                cl_content.layoutParams =
                    (cl_content.layoutParams as ConstraintLayout.LayoutParams).apply {
                        topMargin = AppUtils.dp2px(10f)
                    }
                layout_read.layoutParams =
                    (layout_read.layoutParams as ConstraintLayout.LayoutParams)
                layout_read.setPadding(0, AppUtils.dp2px(36f), 0, AppUtils.dp2px(10f))
            } else {
                cl_content.layoutParams =
                    (cl_content.layoutParams as ConstraintLayout.LayoutParams).apply {
                        topMargin = AppUtils.dp2px(0f)
                    }
                layout_read.setPadding(0, AppUtils.dp2px(36f), 0, AppUtils.dp2px(20f))
                layout_read.layoutParams =
                    (layout_read.layoutParams as ConstraintLayout.LayoutParams).apply {
                        topMargin = AppUtils.dp2px(0f)
                    }
            }
            try {
                // The poster layout needs packet mode plus either a banner or an introduction.
                // With an introduction and a non-empty packetImgList the pager gets the whole list
                // and the first image is also loaded as a bitmap; otherwise it gets the single
                // banner.
                if (isPacketMode() && (banner.isNotEmpty() || hasVoiceIntroduce)) {
                    adDetail?.let {
                        if (isPacketMode()) {
                            if (hasVoiceIntroduce && (it.data.packetImgList?.size ?: 0) > 0) {
                                it.data.packetImgList?.let {
                                    posterImages.apply {
                                        clear()
                                        addAll(it)
                                    }
                                    posterAdapter.notifyDataSetChanged()
                                }
                                val url = it.data.packetImgList[0]
                                if (AppUtils.isNetworkConnected(this) && !TextUtils.isEmpty(url)) {
                                    Glide.with(this as Context)
                                        .asBitmap()
                                        .load(url)
                                        .into(PosterBitmapTarget())
                                }
                            } else {
                                posterImages.apply {
                                    clear()
                                    add(banner)
                                }
                                posterAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                    ad_tag.setImageResource(R.drawable.xz_voice_post_ad_icon)
                    iv_bg.setBackgroundResource(R.drawable.xz_voice_red_packet_poster_bg)
                } else {
                    // Every case outside the poster layout, including packet mode without banner
                    // or introduction, is forced to type 1, so isPacketMode is false for the rest
                    // of the page.
                    packetImgType = 1
                    ad_tag.setImageResource(R.drawable.xz_voice_detail_dialog_icon)
                    iv_bg.setBackgroundResource(R.drawable.xz_voice_dialog_red_packet_bg)
                    iv_bg.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(banner)) {
                        AppUtils.loadImage(
                            this@SpeechVoiceActivity,
                            banner,
                            detail_ad_banner,
                            R.drawable.xz_voice_packet_default_top_bg
                        )
                    } else {
                        detail_ad_banner.setImageResource(R.drawable.xz_voice_packet_default_top_bg)
                    }
                }
            } catch (t: Throwable) {
                detail_ad_sub_title.setBackgroundResource(R.drawable.xz_voice_text_bg_package_detail_title)
                content.setBackgroundResource(R.drawable.xz_voice_dialog_red_packet_bg)
                detail_ad_banner.setImageResource(R.drawable.xz_voice_packet_default_top_bg)
                ad_tag.setImageResource(R.drawable.xz_voice_detail_dialog_icon)
            }

            // Assisted reading skips the entrance animation and the ad audio.
            if (isHelpReadMode()) {
                startHelpRead()
                return
            }
            // Each of these views is hidden so RedPacketAnimator can reveal them in its own order.
            icon_back.visibility = View.INVISIBLE
            detail_ad_poster.visibility = View.INVISIBLE
            detail_ad_poster_mask.visibility = View.INVISIBLE
            detail_ad_banner.visibility = View.INVISIBLE
            cd_ad_poster.visibility = View.INVISIBLE
            iv_bg.visibility = View.INVISIBLE
            ad_tag.visibility = View.INVISIBLE
            layout_read.visibility = View.INVISIBLE
            guide_microphone.visibility = View.INVISIBLE
            layout_bottom_text_guide.visibility = View.INVISIBLE
            cl_ad_info.visibility = View.INVISIBLE
            cl_content.visibility = View.INVISIBLE
            tv_voice_introduce.visibility = View.INVISIBLE
            tv_count_down.visibility = View.INVISIBLE
            redPacketAnim = RedPacketAnimator(
                isPacketMode(),
                hasVoiceIntroduce,
                animHelper,
                cl_ad_info,
                iv_bg,
                detail_ad_banner,
                cd_ad_poster,
                cl_content,
                detail_record_btn,
                layout_read, detail_ad_tip, detail_ad_poster_mask,
                object : RedPacketAnimListener {
                    // Called when the introduction is to start. It raises a low volume, resets the
                    // timeline state and starts the introduction audio with the tick timer.
                    override fun onPlayStart() {
                        //音量不超过一半时调到最大音量的一半
                        volumeReceiver?.let { receiver ->
                            val currentVolume = receiver.getCurrentVolume()
                            val maxVolume =
                                receiver.getAudioManager()?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                                    ?: -1
                            // The volume is raised to half only when at most half and above zero;
                            // with current 3 of max 15 the ratio is 0.2, so it becomes 15 / 2 = 7,
                            // while a muted stream stays muted.
                            if (!(currentVolume.toFloat() / maxVolume > 0.5) && currentVolume > 0) {
                                receiver.getAudioManager()
                                    ?.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0)
                            }
                        }
                        adDetail?.let { adDetail ->
                            adDetail.data?.apply {
                                currentTimeLine = ""
                                if (isPacketMode()) {
                                    tv_voice_introduce.visibility = View.VISIBLE
                                    tv_voice_introduce.isSelected = true
                                    tv_voice_introduce.text = ""
                                    introduceIndex = 0
                                }
                                progressView?.setProgress(0)
                                detail_ad_tip.isSelected = true
                                detail_ad_tip.setTextColor(Color.parseColor("#FFE556"))
                                // The countdown label and its suffix are shown only when the ad
                                // sets showTimeout.
                                if (this.advertVoiceIntroduce.showTimeout) {
                                    tv_count_down.visibility = View.VISIBLE
                                    countDownText = advertVoiceIntroduce.delayText
                                }

                                // Set before playback so onPause and onResume can pause and resume
                                // it from here on.
                                introducePlaying = true
                                timerTaskManager.start()
                                requestAudioFocus()
                                mediaPlayer.setVolume(1f, 1f)
                                mediaHolder().play(
                                    mediaPlayer,
                                    this.advertVoiceIntroduce.audio,
                                    IntroduceCompletionListener(this, this@SpeechVoiceActivity)
                                )
                            }
                        }

                    }

                    // Starts the close icon's countdown only when the ad allows closing and has no
                    // introduction, then fetches page config and retry-install data; their
                    // callbacks receive this activity.
                    override fun onClose() {
                        adDetail?.let { adDetail ->
                            adDetail.data.let {
                                if (it.showClose && !hasVoiceIntroduce) {
                                    icon_back.startCountDown(
                                        it.delaySecondClose,
                                        false
                                    )
                                }
                            }

                        }
                        AppUtils.postWithType(
                            ApiUrls.PAGE_CONFIG_URL,
                            "",
                            PageConfigCallback(this@SpeechVoiceActivity),
                            PageConfig::class.java
                        )
                        AppUtils.postWithType(
                            ApiUrls.RETRY_INSTALL_URL,
                            "",
                            RetryInstallCallback(this@SpeechVoiceActivity),
                            RetryInstallResponseBean::class.java
                        )

                    }

                    override fun onShowTag() {
                        ad_tag.visibility = View.VISIBLE
                    }

                    // Plays the ad audio. On completion it fades in the background and the poster,
                    // in packet mode, or the banner, over 500 ms, and RedPacketEndAnimListener
                    // continues the sequence when the fade ends.
                    override fun onAudioReady() {
                        adDetail?.let { adDetail ->
                            mediaHolder().play(
                                mediaPlayer,
                                adDetail.data.audio,
                                MediaPlayer.OnCompletionListener {
                                    redPacketAnim?.let { redPacket ->
                                        redPacket.bgView.alpha = 0f
                                        redPacket.bgView.visibility = View.VISIBLE
                                        val targetView: View = if (redPacket.isPacketMode) {
                                            redPacket.posterView
                                        } else {
                                            redPacket.bannerView
                                        }
                                        targetView.alpha = 0f
                                        targetView.visibility = View.VISIBLE
                                        val helper = redPacket.animHelper
                                        val bgView = redPacket.bgView
                                        val endListener = RedPacketEndAnimListener(redPacket)
                                        // Listeners are stripped from any earlier set and the set
                                        // is dropped, so a new set is built below and the earlier
                                        // one cannot fire the end listener.
                                        val oldSet = helper.animatorSet
                                        if (oldSet != null) {
                                            oldSet.removeAllListeners()
                                            helper.animatorSet = null
                                        }
                                        helper.cancel()
                                        // The fade animators are created once per helper and then
                                        // reused, so they stay bound to the views given on first
                                        // use.
                                        if (helper.bgAlphaAnimator == null) {
                                            helper.bgAlphaAnimator =
                                                ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f).apply {
                                                    duration = 500L
                                                }
                                        }
                                        if (helper.contentAlphaAnimator == null) {
                                            helper.contentAlphaAnimator =
                                                ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f).apply {
                                                    duration = 500L
                                                }
                                        }
                                        if (helper.animatorSet == null) {
                                            val animatorSet = AnimatorSet()
                                            helper.animatorSet = animatorSet
                                            animatorSet.play(helper.bgAlphaAnimator)
                                                .with(helper.contentAlphaAnimator)
                                            animatorSet.addListener(endListener)
                                            animatorSet.start()
                                        }
                                    }
                                })
                        }
                    }
                })
            // Starts the entrance. The info card is made visible at 1.2 scale and shifted down 60
            // dp, ad audio starts at once through onAudioReady, and a 500 ms bounce then moves the
            // card a further 60 dp; at 3 px per dp that is 180 to 360 px.
            redPacketAnim?.let { redPacket ->
                redPacket.infoView.visibility = View.VISIBLE
                redPacket.infoView.alpha = 1f
                redPacket.infoView.scaleX = 1.2f
                redPacket.infoView.scaleY = 1.2f
                redPacket.infoView.translationY = AppUtils.dp2px(60f).toFloat()
                redPacket.listener.onAudioReady()
                val helper = redPacket.animHelper
                val infoView = redPacket.infoView
                val translationY = infoView.translationY
                helper.cancel()
                // The bounce is built only if the helper has none, so a second bindContent on the
                // same helper shows no new drop.
                if (helper.translateAnimator == null) {
                    val animator = ObjectAnimator.ofFloat(
                        infoView, "translationY",
                        translationY, translationY + AppUtils.dp2px(60f)
                    )
                    helper.translateAnimator = animator
                    animator.duration = 500L
                    animator.interpolator = BounceInterpolator()
                    animator.start()
                }
            }
        }
    }

    /**
     * Sticky, so an event posted before registration is still delivered once this page registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(entity: Speech_EventBusEntity) {
        when (entity.msg) {
            "package_added" -> {
                val packageName = entity.data.getString("add_package")
                val retryInfo = retryInstallInfo
                if (retryInfo != null && !TextUtils.isEmpty(packageName)
                    && packageName == "package:" + retryInfo.data.packageName
                ) {
                    val data = retryInfo.data
                    DownloadSuccessReporter.report(
                        AppDownloadSuccessInfo(
                            data.pageId, data.adId, data.logId, data.titleId, data.sloganId, packageName
                        )
                    )
                    return
                }
                adDetail?.let {
                    if (!TextUtils.isEmpty(packageName) && packageName == "package:" + it.data.packageName) {
                        // The current ad's ids are converted with toInt here, whereas the
                        // retry-install data is passed as it is.
                        DownloadSuccessReporter.report(
                            AppDownloadSuccessInfo(
                                it.data.pageId.toInt(),
                                it.data.adId.toInt(),
                                it.data.logId.toInt(),
                                it.data.titleId.toInt(),
                                it.data.sloganId.toInt(),
                                packageName
                            )
                        )
                    }
                }
            }

            "close_voice_activity" -> {
                rootLayout.clearAnimation()
                EventBus.getDefault().unregister(this)
                finish()
            }
        }
    }

    /**
     * The back key is consumed and does nothing, so the page leaves only through the close icon or
     * code paths.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * A new intent reuses this instance and runs the full setup again through handleIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * 请求音频焦点
     * */
    private fun requestAudioFocus() {
        try {
            val mAudioManager: AudioManager =
                getSystemService(AUDIO_SERVICE) as AudioManager
            mAudioManager.requestAudioFocus(
                null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } catch (t: Throwable) {
        }
    }

    /**
     * The record button stays disabled until the dialog is dismissed; the dialog is not shown
     * while finishing, but the guide is hidden either way.
     */
    private fun showRecordDialog() {
        detail_record_btn.isEnabled = false
        val dialog: Dialog = AudioPermissionDialog(this, adDetail)
        dialog.setOnDismissListener { detail_record_btn.isEnabled = true }
        if (!isFinishing) {
            dialog.show()
        }
        hideGuide()
    }

    private fun isHelpReadMode(): Boolean {
        return model == 1
    }

    private fun isPacketMode(): Boolean {
        return packetImgType == 2
    }

    /**
     * Starts assisted reading. The status listener drives the handoff: the presenter plays the
     * opening audio, the button shows the reading image, the slogan animates character by
     * character, recognition runs in mode 1, and verify returns the button to idle. It waits for
     * the volume receiver instead when the volume is zero.
     */
    private fun startHelpRead() {
        helpReadPresenter.statusListener = object : HelpReadStatusListener {
            override fun onHelpReadMode() {
                detail_ad_content.visibility = View.INVISIBLE
                detail_help_read_anim.visibility = View.VISIBLE
            }

            override fun onAdDetail(adDetail: SingleAdDetailBean) {
                recognizeManager.startRecognize(adDetail, "", 1)
            }

            override fun onBeginAudio() {
                val presenter = helpReadPresenter
                presenter.statusListener?.onStartReading()
                presenter.adDetail?.data?.helpRead?.let {
                    HelpReadAudioPlayer.get().play(
                        it.beginAudio, HelpReadVoiceCallback(presenter)
                    )
                }
            }

            override fun onStartReading() {
                val recordButton = detail_record_btn
                recordButton.helpReadImage.visibility = View.VISIBLE
                recordButton.recordImage.visibility = View.INVISIBLE
                recordButton.isEnabled = false
                AppUtils.loadImageRes(
                    recordButton.viewContext,
                    R.drawable.xz_voice_help_read_reading,
                    recordButton.helpReadImage
                )
                recordButton.recordListener?.onHelpReadStart()
            }

            // Does nothing when the duration is zero or the slogan is empty; any running animator
            // is stripped and cancelled first so its end listener cannot fire on the new run.
            override fun onTextAnimation(durationMs: Long) {
                val animTv = detail_help_read_anim
                animTv.helpReading = true
                if (durationMs > 0L && !TextUtils.isEmpty(animTv.messageText)) {
                    animTv.currentIndex = 0
                    animTv.lastIndex = -1
                    val oldAnimator = animTv.animator
                    if (oldAnimator != null) {
                        oldAnimator.removeAllListeners()
                        oldAnimator.cancel()
                        animTv.animator = null
                    }
                    animTv.animator = ValueAnimator.ofFloat(0f, animTv.maxProgress)
                    //每个字的动画时长
                    val charDuration = durationMs / animTv.messageText.length
                    animTv.animator?.duration = charDuration
                    animTv.animator?.repeatCount = 0
                    animTv.animator?.interpolator = LinearInterpolator()
                    animTv.animator?.addUpdateListener(TextAnimUpdateListener(animTv))
                    animTv.animator?.addListener(TextAnimEndListener(animTv))
                    animTv.animator?.start()
                }
            }

            override fun onVerify() {
                updateTip("tip_verify")
                detail_record_btn.showRecordIdle()
            }
        }

        helpReadShowPop = false
        if (adDetail?.data?.showClose == true) {
            icon_back.visibility = View.VISIBLE
        } else {
            icon_back.visibility = View.INVISIBLE
        }
        // A missing receiver counts as volume -1 and takes this branch, so reading then waits for
        // a volume broadcast that may never come.
        if ((volumeReceiver?.getCurrentVolume() ?: -1) <= 0) {
            // The receiver is registered with the action it reports; when the volume rises its
            // callback calls startHelpRead again, which takes the other branch.
            volumeReceiver?.active = false
            volumeReceiver?.let {
                try {
                    val filter = IntentFilter()
                    filter.addAction(it.action)
                    it.context.registerReceiver(it, filter)
                } catch (e: Throwable) {

                }
            }
            val recordButton = detail_record_btn
            recordButton.helpReadImage.visibility = View.INVISIBLE
            recordButton.recordImage.visibility = View.VISIBLE
            recordButton.isEnabled = true
            recordButton.showRecordIdle()
            recordButton.recordListener?.onHelpReadStop()
            updateTip("tip_low_volume")

        } else {
            // The presenter gets the current ad before onBeginAudio reads it through
            // presenter.adDetail; state is set to 1 afterwards.
            helpReadPresenter.apply {
                adDetail = this@SpeechVoiceActivity.adDetail
                statusListener?.onBeginAudio()
                state = 1
            }
        }
    }

    /**
     * Maps an error code to a tip, toast or guide. 2004 and 2100 show their message and then
     * report the code; 6001 shows the verify tip without reporting; 3101, 7001, 8004 and 9001
     * report, show a tip and reset the button; any other code is ignored.
     */
    private fun updateAdTipByType(type: Int) {
        AppUtils.log("updateAdTipByType type >> $type")
        when (type) {
            2004 ->
                AppUtils.showToast("请先关闭代理，再进行朗读")
            2100 ->
                updateTip("tip_no_net")
            6001 -> {
                updateTip("tip_verify")
                return
            }
            3101, 7001, 8004, 9001 -> {
                reportVoiceClick(type)
                val tip = when (type) {
                    9001 -> "tip_failed"
                    8004 -> "tip_voice_repeat"
                    else -> {
                        // Seconds since startTime are compared with the configured hold time,
                        // default 2; holding 3 seconds gives the no-voice guide, holding 1 second
                        // the short-press guide.
                        val holdTime = (Date().time - startTime) / 1000
                        val noVoiceTime = pageConfig?.data?.spotVoice?.microphoneHoldTime ?: 2
                        if (noVoiceTime < holdTime) {
                            showGuideByType(3)
                            "tip_no_voice"
                        } else {
                            showGuideByType(2)
                            "tip_no_short_voice"
                        }
                    }
                }
                updateTip(tip)
                detail_record_btn.isEnabled = true
                detail_record_btn.reset()
                return
            }
            else -> return
        }
        reportVoiceClick(type)
    }

    /**
     * Picks the tip text by type; help-read mode reads readText and other modes read text. Neutral
     * tips are white without blinking, while the else branch turns the tip yellow and blinks it.
     */
    private fun updateTip(tipType: String) {
        val data = adDetail?.data
        val tipView = detail_ad_tip
        val tip = when (tipType) {
            "tip_success" -> {
                tipView?.setTextColor(Color.parseColor("#ffffff"))
                if (isHelpReadMode())
                    data?.readText?.success
                else data?.text?.success
            }

            "tip_low_volume" -> {
                tipView?.setTextColor(Color.parseColor("#FFFFFF"))
                data?.helpRead?.lowVolume
            }

            "tip_reading" -> {
                tipView?.clearAnimation()
                tipView?.setTextColor(Color.parseColor("#ffffff"))
                if (isHelpReadMode()) data?.readText?.reading else data?.text?.reading
            }

            "tip_waiting" -> {
                tipView?.setTextColor(Color.parseColor("#FFFFFF"))
                data?.text?.waiting
            }

            "tip_verify" -> {
                tipView?.clearAnimation()
                tipView?.setTextColor(Color.parseColor("#ffffff"))
                if (isHelpReadMode())
                    data?.readText?.verify
                else data?.text
                    ?.verify
            }

            else -> {
                tipView?.setTextColor(Color.parseColor("#FFE556"))
                tipView?.startAnimation(blinkAnim)
                when (tipType) {
                    "tip_no_voice" ->
                        if (isHelpReadMode()) data?.readText?.noVoice else data?.text?.noVoice

                    "tip_no_short_voice" ->
                        if (isHelpReadMode()) data?.readText?.noVoice else data?.text?.noShortVoice

                    "tip_failed" ->
                        if (isHelpReadMode()) data?.readText?.failed else data?.text?.failed

                    "tip_no_net" -> {
                        tipView?.text = "未检测到网络，请检查并重新连接网络"
                        return
                    }

                    "tip_voice_repeat" ->
                        if (isHelpReadMode()) data?.readText?.voiceRepeat else data?.text?.voiceRepeat

                    else -> return
                }
            }
        }
        // A missing tip clears the view rather than keeping the old text.
        tipView?.text = tip ?: ""
    }

    /**
     * Shows the microphone guide for type 1, new user, type 2, short press, or type 3, no voice,
     * each gated by a page-config flag; help-read mode never shows guides, and without page config
     * types 2 to 4 show nothing.
     */
    private fun showGuideByType(type: Int) {
        // Cleared by hideGuide and onDestroy; set back to false before any guide runs.
        animHelper.stopped = false
        when (type) {
            1 -> {
                if (isHelpReadMode()) return
                if (pageConfig?.data?.spotVoice?.showNewUserGuide != true) return
                guide_microphone?.visibility = View.VISIBLE
                animHelper.showGuide(
                    isPacketMode(),
                    guide_microphone,
                    iv_guide_microphone,
                    iv_guide_long_click
                )
            }

            2 -> {
                if (isHelpReadMode()) return
                pageConfig?.data?.spotVoice?.apply {
                    if (!showShortHoldTips) return
                    guide_microphone?.visibility = View.VISIBLE
                    animHelper.showGuide(
                        isPacketMode(),
                        guide_microphone,
                        iv_guide_microphone,
                        iv_guide_long_click
                    )
                    layout_bottom_text_guide?.visibility = View.VISIBLE
                    tv_bottom_top_guide.text = this.text?.shortHoldTitle ?: ""
                    AnimHelper.playEnterAnim(layout_bottom_text_guide)
                    // The bottom banner stays for the configured number of seconds, then
                    // startGuideTimer shrinks and hides it.
                    startGuideTimer(shortHoldShowTime)
                }
            }

            3 -> {
                if (isHelpReadMode()) return
                pageConfig?.data?.spotVoice?.apply {
                    if (!showNoVoiceTips) return
                    guide_microphone?.visibility = View.VISIBLE
                    animHelper.showGuide(isPacketMode(), guide_microphone, iv_guide_microphone, null)
                    layout_bottom_text_guide?.visibility = View.VISIBLE
                    tv_bottom_top_guide.text = this.text?.noVoiceTitle ?: ""
                    AnimHelper.playEnterAnim(layout_bottom_text_guide)
                    startGuideTimer(noVoiceShowTime)
                }
            }

            4 -> {
                if (isHelpReadMode()) return
                pageConfig?.data?.spotVoice?.apply {
                    if (!showErrorVoiceTips) return
                }
            }
        }
    }

    private fun hideGuide() {
        animHelper.stopped = true
        animHelper.stop()
        layout_bottom_text_guide?.visibility = View.INVISIBLE
        guide_microphone?.visibility = View.INVISIBLE
        guide_microphone?.clearAnimation()
        iv_guide_microphone?.clearAnimation()
    }

    /**
     * Opens the web landing page with the ad's log id, icon, data and overPageData. On API 29 and
     * later, a call while paused only sets needFinish, and onResume repeats the call and finishes
     * this page.
     */
    fun jumpToWeb(showRootLayout: Boolean = false) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (paused) {
                needFinish = true
                return
            }
        }
        needFinish = false
        adDetail?.let { adData ->
            val webUrl = "https://front.example?sdk=1&versionCode=29#"
            //logo 是 iconUrl
            startActivity(
                Intent(this@SpeechVoiceActivity, SpeechWebLocationActivity::class.java).apply {
                    putExtra("url", webUrl)
                    putExtra("logId", adData.data.logId)
                    putExtra("logoUrl", adData.data.iconUrl)
                    putExtra("WebConfig", null as Serializable?)
                    // The web page is transparent only for ad mode 2.
                    putExtra("transparent", adData.data.mode == 2)
                    putExtra("data", adData)
                    putExtra("overPageData", overPageData)
                    putExtra("showRootLayout", showRootLayout)
                }
            )
        }
    }

    /**
     * Zero or negative seconds hide the banner at once with GONE. Otherwise any running timer is
     * cancelled and a new one runs for time seconds, 3 giving 3000 ms, after which the banner
     * shrinks to zero over 300 ms and its listener hides it.
     */
    private fun startGuideTimer(time: Int) {
        if (time <= 0) {
            layout_bottom_text_guide.visibility = View.GONE
            return
        }
        guideCountDownTimer?.cancel()
        guideCountDownTimer = object : CountDownTimer(time * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                val dismissAnimator =
                    AnimatorSet().apply {
                        val scaleXAnimator =
                            ObjectAnimator.ofFloat(layout_bottom_text_guide, "scaleX", 1f, 0f)
                        val scaleYAnimator =
                            ObjectAnimator.ofFloat(layout_bottom_text_guide, "scaleY", 1f, 0f)
                        duration = 300
                        interpolator = AccelerateInterpolator()
                        play(scaleXAnimator).with(scaleYAnimator)
                        addListener(HideViewAnimatorListener(layout_bottom_text_guide))
                    }
                dismissAnimator.start()
            }
        }.apply {
            start()
        }
    }

    /**
     * 上报语音识别失败
     * */
    private fun reportVoiceClick(code: Int) {
        // Sends at most one failure event per activity instance; handleIntent does not reset the
        // flag, so a later intent to the same instance reports no further failure.
        if (!reportSent) {//上报一次
            //走这儿是失败的
            reportSent = true
            val json = JsonObject().apply {
                addProperty("issuccess", 1)
                addProperty("errorCode", code)
            }
            //上报
            trackEvent("reading_voice_click", json.toString())
        }
    }

    /**
     * 埋点上报
     * */
    private fun trackEvent(eventId: String, privateParams: String) {
        // Reads the ad from SpeechVoice.mCurrentAdDetailBean rather than this page's field and
        // sends nothing when it is null; the timestamp is whole seconds.
        val data = SpeechVoice.mCurrentAdDetailBean?.data ?: return
        val trackId = AppUtils.getSp("speech_track_id", "") as String
        val reportInfo = ReportInfo(
            trackId,
            eventId,
            "1",
            "3.0.1.0",
            data.adId,
            data.sloganId,
            (System.currentTimeMillis() / 1000).toString(),
            privateParams
        )
        AppUtils.post(ApiUrls.TRACK_URL, JsonUtils.toJson(reportInfo), TrackReportCallback())
    }

}
