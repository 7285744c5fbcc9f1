/*
 * Shows a consent dialog that takes its title, HTML body and button labels from the real-name
 * config, and reports the user's choice through a ComplianceAuthorizationCallback. newInstance
 * puts the two flags into the arguments and assigns the callback straight to the field.
 * handleArgumentsData reads the flags back before initView wires up the views. Agreeing disables
 * the agree button and calls TapAuthorizationApi, whose result either dismisses the dialog or
 * re-enables the button. A touch listener on the WebView decides, on each move event, whether the
 * enclosing ScrollView may take over the gesture.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.taptap.sdk.compilance.ComplianceAuthorizationCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.TapAuthorizationCallback
import com.taptap.sdk.compilance.api.TapAuthorizationApi
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible

@SuppressLint("ValidFragment")
class TapAuthorizationDialog : AbsDialogFragment() {

    /**
     * The callback is held only in this field, not in the arguments bundle, so every `?.` call on
     * it is skipped whenever it is null.
     */
    private var authorizationCallback: ComplianceAuthorizationCallback? = null

    private var rootContainer: ScrollView? = null
    private var tvTitle: TextView? = null
    private var ivClose: ImageView? = null
    private var webContent: WebView? = null
    private var tvAgreeUseButton: TextView? = null
    private var tvDisagreeUseButton: TextView? = null

    /**
     * Both flags stay false when a key is missing, because Bundle.getBoolean returns false for
     * absent keys.
     */
    private var isTapUser: Boolean = false
    private var useManual: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.compliance_dialog_tap_authorization
    }

    override fun handleArgumentsData(bundle: Bundle) {
        isTapUser = bundle.getBoolean("key_is_tap_user")
        useManual = bundle.getBoolean("key_use_manual")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(contentView: View?) {
        if (contentView == null) return
        // The parent-scroll checks below only have a target when the inflated root is itself a
        // ScrollView; otherwise rootContainer stays null.
        rootContainer = if (contentView is ScrollView) {
            contentView
        } else {
            null
        }
        tvTitle = contentView.findViewById(R.id.tv_title)
        ivClose = contentView.findViewById(R.id.iv_close)
        webContent = contentView.findViewById(R.id.web_content)
        tvAgreeUseButton = contentView.findViewById(R.id.tv_agree_use_button)
        tvDisagreeUseButton = contentView.findViewById(R.id.tv_disagree_use_button)

        ivClose?.apply {
            visible()
            setOnClickListener {
                // The callback is notified before the dismiss, and dismissAllowingStateLoss avoids
                // throwing if the host state has already been saved.
                authorizationCallback?.onCloseRealName()
                dismissAllowingStateLoss()
            }
        }

        tvAgreeUseButton?.setOnClickListener {
            // The button is disabled before the async check so repeated taps can't start a second
            // request; onCancel and onFail turn it back on.
            setAgreeClickable(false)
            authorizeFromTapTap()
        }

        tvDisagreeUseButton?.setOnClickListener {
            // Passes false here, while the API's redirect path passes true, so the callback can
            // tell a user-chosen manual route from a redirected one.
            authorizationCallback?.goToRealNameManual(false)
            dismissAllowingStateLoss()
        }

        webContent?.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                if (motionEvent.historySize > 0) {
                    // Compares the newest and oldest historical Y in this batch; for example, 300
                    // then 340 gives isScrollDown true and direction 1 for both
                    // canScrollVertically checks.
                    val isScrollDown =
                        motionEvent.getHistoricalY(motionEvent.historySize - 1) > motionEvent.getHistoricalY(
                            0
                        )
                    val contentScroll = webContent?.canScrollVertically(if (isScrollDown) 1 else -1)
                    val rootCanScroll =
                        rootContainer?.canScrollVertically(if (isScrollDown) 1 else -1)

                    if (isScrollDown) {
                        // When moving down with either view at its top, the WebView keeps the
                        // gesture only if it has been scrolled (scrollY != 0); at scrollY 0 the
                        // parent may intercept.
                        if (webContent?.scrollY == 0 || rootContainer!!.scrollY == 0) {
                            webContent?.requestDisallowInterceptTouchEvent(webContent?.scrollY != 0)
                            return@setOnTouchListener false
                        }
                    }
                    // The parent may intercept only when the WebView can't scroll that way but the
                    // root can; contentScroll false and rootCanScroll true give disallow false.
                    webContent?.requestDisallowInterceptTouchEvent(!(contentScroll != true && rootCanScroll == true))
                }
            }
            // Returning false lets the WebView still handle the event itself.
            false
        }

        val prompt = TapComplianceSettings.realNameConfig?.realNameText?.tapAuth
        logInfo("authorization web content: prompt=$prompt")
        // With no prompt, the layout's own texts stay and the disagree button remains visible.
        if (prompt != null) {
            tvTitle?.text = prompt.title
            // A null description loads an empty page.
            val htmlContent = prompt.description ?: ""
            logInfo("authorization web content: $htmlContent")
            webContent?.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null)
            tvAgreeUseButton?.text = prompt.positiveButtonText
            tvDisagreeUseButton?.text = prompt.negativeButtonText

            if (!isManualIdentify()) {
                // 非手动实名模式下隐藏拒绝按钮
                tvDisagreeUseButton.gone()
            }
        }
    }

    /**
     * True only for a non-tap user with manual mode on, for example isTapUser=false and
     * useManual=true.
     */
    private fun isManualIdentify(): Boolean {
        return !isTapUser && useManual
    }

    private fun authorizeFromTapTap() {
        TapAuthorizationApi.checkAuthorizationFromTapTap(activity,
            object : TapAuthorizationCallback {
                override fun onSuccess(identifyState: IdentityVerifyState) {
                    authorizationCallback?.onRealNameSuccess(identifyState)
                    dismissAllowingStateLoss()
                }

                override fun onCancel() {
                    setAgreeClickable(true)
                }

                override fun onFail(throwable: Throwable) {
                    setAgreeClickable(true)
                }

                override fun goToRealNameManual() {
                    authorizationCallback?.goToRealNameManual(true)
                    dismissAllowingStateLoss()
                }

                // Unlike the other outcomes, this neither dismisses the dialog nor re-enables the
                // agree button, so the button stays unclickable while the dialog is shown.
                override fun goToUnderReview() {
                    authorizationCallback?.goToUnderReview()
                }
            })
    }

    /**
     * The WebView is destroyed after super.onDestroy and the reference is dropped; any Throwable
     * is printed and swallowed so teardown continues.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            webContent?.destroy()
            webContent = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Only isClickable changes, and the call does nothing until initView has found the button.
     */
    private fun setAgreeClickable(isClickable: Boolean) {
        tvAgreeUseButton?.run {
            this.isClickable = isClickable
        }
    }

    companion object {
        fun newInstance(
            isTapUser: Boolean, useManual: Boolean,
            callback: ComplianceAuthorizationCallback? = null
        ): TapAuthorizationDialog {
            return TapAuthorizationDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("key_is_tap_user", isTapUser)
                    putBoolean("key_use_manual", useManual)
                }
                authorizationCallback = callback
            }
        }
    }
}
