// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which a Maven build cannot run: one accessor per view of layout xzvoice_activity_speech_voice.
package kotlinx.android.synthetic.main.xzvoice_activity_speech_voice

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.lansalix.ad.R
import com.lansalix.ad.ui.custom.CloseCountDownView
import com.lansalix.ad.ui.custom.HelpReadTextView
import com.lansalix.ad.ui.custom.RecordButton
import com.lansalix.ad.ui.custom.XfermodeTextView

/**
 * Each accessor calls findViewById on every read in this stub, whereas the plugin's accessors keep
 * found views in a per-activity cache.
 */
val Activity.rootLayout: ConstraintLayout get() = findViewById(R.id.rootLayout)
val Activity.content: ConstraintLayout get() = findViewById(R.id.content)
val Activity.iv_bg: ImageView get() = findViewById(R.id.iv_bg)
val Activity.cl_ad_info: LinearLayout get() = findViewById(R.id.cl_ad_info)
val Activity.detail_ad_icon: ImageView get() = findViewById(R.id.detail_ad_icon)
val Activity.detail_ad_sub_title: LinearLayout get() = findViewById(R.id.detail_ad_sub_title)
val Activity.tv_ad_name: TextView get() = findViewById(R.id.tv_ad_name)
val Activity.tv_ad_name_subtitle: TextView get() = findViewById(R.id.tv_ad_name_subtitle)
val Activity.cd_ad_poster: FrameLayout get() = findViewById(R.id.cd_ad_poster)
val Activity.vp_ad_poster: ViewPager2 get() = findViewById(R.id.vp_ad_poster)
val Activity.detail_ad_poster: View get() = findViewById(R.id.detail_ad_poster)
val Activity.detail_ad_poster_mask: View get() = findViewById(R.id.detail_ad_poster_mask)
val Activity.tv_count_down: TextView get() = findViewById(R.id.tv_count_down)
val Activity.tv_voice_introduce: TextView get() = findViewById(R.id.tv_voice_introduce)
val Activity.detail_ad_banner: ImageView get() = findViewById(R.id.detail_ad_banner)
val Activity.cl_content: FrameLayout get() = findViewById(R.id.cl_content)
val Activity.detail_ad_content: XfermodeTextView get() = findViewById(R.id.detail_ad_content)
val Activity.detail_help_read_anim: HelpReadTextView get() = findViewById(R.id.detail_help_read_anim)
val Activity.layout_read: LinearLayout get() = findViewById(R.id.layout_read)
val Activity.detail_ad_tip: TextView get() = findViewById(R.id.detail_ad_tip)
val Activity.detail_record_btn: RecordButton get() = findViewById(R.id.detail_record_btn)
val Activity.guide_microphone: FrameLayout get() = findViewById(R.id.guide_microphone)
val Activity.iv_guide_microphone: ImageView get() = findViewById(R.id.iv_guide_microphone)
val Activity.iv_guide_long_click: ImageView get() = findViewById(R.id.iv_guide_long_click)
val Activity.ad_tag: ImageView get() = findViewById(R.id.ad_tag)
val Activity.icon_back: CloseCountDownView get() = findViewById(R.id.icon_back)
val Activity.iv_read_success: ImageView get() = findViewById(R.id.iv_read_success)
val Activity.layout_bottom_text_guide: LinearLayout get() = findViewById(R.id.layout_bottom_text_guide)
val Activity.tv_bottom_top_guide: TextView get() = findViewById(R.id.tv_bottom_top_guide)
