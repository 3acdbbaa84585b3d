/*
 * Shows a consent screen before the main game activity starts. The agreement text becomes a
 * SpannableString in which two fixed character ranges are clickable links. The links open the user
 * agreement and the privacy policy in WebViewActivity, tinted red and styled with
 * user_agreement_text. Refusing finishes the screen and ends the process. Agreeing starts
 * AppActivity and closes this screen.
 */
package org.cocos2dx.javascript.check

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dranero.tea.R

import org.cocos2dx.javascript.AppActivity

class AgreeActivity : AppCompatActivity() {
    /**
     * URL opened by the 《隐私政策》 link; CLOUD_AGREEMENT below is the one opened by 《用户协议》.
     */
    val USER_PRIVACY = "https://agreements.example/#/BBQ/privacyAgreementcostKXNCD"

    val CLOUD_AGREEMENT = "https://agreements.example/#/BBQ/CostAgreementKXNCD"

    /**
     * The span offsets in onCreate are hard-coded against this string, so any edit before or
     * inside the bracketed titles must move them too.
     */
    private val agreementText = "欢迎使用我们的产品和服务！\n\n我们非常重视您的个人信息安全和隐私保护，请您在使用前务必认真且仔细阅读\n《用户协议》和《隐私政策》的全部内容。\n\n点击同意按钮，即表示您已阅读并同意相关内容，方可继续使用。"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agree)

        val spannableString = SpannableString(agreementText)
        val userAgreementSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                WebViewActivity.open(this@AgreeActivity, CLOUD_AGREEMENT, "用户协议")
            }

            // Keeps the link color and drops the underline that ClickableSpan draws by default.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor // you can use custom color
                ds.isUnderlineText = false // this remove the underline
            }
        }
        val privacyPolicySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                WebViewActivity.open(this@AgreeActivity, USER_PRIVACY, "隐私政策")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor // you can use custom color
                ds.isUnderlineText = false // this remove the underline
            }
        }

        // 51..57 covers 《用户协议》, 58..64 covers 《隐私政策》
        spannableString.setSpan(
            userAgreementSpan, 51, 57,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // End offsets are exclusive: 13 characters of greeting, two newlines, a 35-character
        // sentence and one newline put 《 at index 51, so [51, 57) is exactly the six characters
        // 《用户协议》, and after 和 at 57 the range [58, 64) is 《隐私政策》.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#E90230")), 51, 57,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            TextAppearanceSpan(
                this,
                R.style.user_agreement_text
            ), 51, 57,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )


        spannableString.setSpan(
            privacyPolicySpan, 58, 64,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#E90230")), 58, 64,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            TextAppearanceSpan(
                this,
                R.style.user_agreement_text
            ), 58, 64,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        // append adds the styled text after any text the layout already gives tv_content.
        findViewById<TextView>(R.id.tv_content).append(spannableString)

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, so
        // neither link would open.
        findViewById<TextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_content).isLongClickable = false


        findViewById<TextView>(R.id.tv_refuse).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
                // finish alone would only close this screen; System.exit(0) then ends the whole
                // process.
                System.exit(0)
            }
        })
        findViewById<TextView>(R.id.tv_agree).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity( Intent(this@AgreeActivity, AppActivity::class.java))
                // Finishing after starting AppActivity means pressing back from the game does not
                // return to this screen.
                finish()
            }
        })
    }

}
