/*
 * Collects a real name and an identity number, checks that both are non-empty, and submits them
 * through IdentityVerifyApi, then reacts to a pass, waiting or other result. newInstance stores
 * the arguments and the callback. initView picks the title and tips from the real-name settings
 * based on hasAuthRecord, shortens long tips, and routes all clicks to onClick. onClick first
 * closes an open detail panel and then dispatches by the clicked view; the function button
 * validates with checkIdentityInfo before calling requestIdentityVerifyInfo. The
 * isIdentificationInfoVerifying flag, set when the server answers waiting, turns the function
 * button into a plain close button.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.method.ScrollingMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.RealNameVerifyCallback
import com.taptap.sdk.compilance.api.IdentityVerifyApi
import com.taptap.sdk.compilance.bean.IdentityVerifyInfo
import com.taptap.sdk.compilance.bean.IdentityVerifyState
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.internal.logInfo
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.compilance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible

@SuppressLint("ValidFragment")
class RealNameVerifyDialog : AbsDialogFragment(), View.OnClickListener {

    private var realNameCallback: RealNameVerifyCallback? = null
    private var userIdentifier: String? = null

    // 是否有认证记录，有则显示认证失败文案，否则显示手动认证文案
    private var hasAuthRecord = false

    // 是否正在校验的信息，如果是的话则点击 tvFunctionButton 只会关闭弹窗
    private var isIdentificationInfoVerifying = false

    /**
     * Holds the name and ID number copied in by checkIdentityInfo; requestIdentityVerifyInfo reads
     * them from here rather than from the EditTexts.
     */
    private val userEditIdentificationInfo = IdentityVerifyInfo()

    private var tvTitle: TextView? = null
    private var ivClose: ImageView? = null
    private var tvRealNameTips: TextView? = null
    private var etUserRealName: EditText? = null
    private var etUserIdentification: EditText? = null
    private var tvFunctionButton: TextView? = null

    // "等待验证"UI
    private var tvUserAuthorizationVerifyingTips: TextView? = null

    // "实名提示详情内容"UI
    private var llDetailTips: LinearLayout? = null
    private var tvDetailInformationTips: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.compliance_dialog_real_name
    }

    /**
     * A missing has-auth-record flag reads as false, which selects the manual-auth text.
     */
    override fun handleArgumentsData(bundle: Bundle) {
        userIdentifier = bundle.getString("user_identifier")
        hasAuthRecord = bundle.getBoolean("key_has_auth_record")
    }

    override fun initView(view: View?) {
        if (view == null) return
        tvTitle = view.findViewById(R.id.tv_title)
        ivClose = view.findViewById(R.id.iv_close)
        tvRealNameTips = view.findViewById(R.id.tv_real_name_tips)
        etUserRealName = view.findViewById(R.id.et_user_real_name)
        etUserIdentification = view.findViewById(R.id.et_user_identification)
        tvFunctionButton = view.findViewById(R.id.tv_function_button)

        tvUserAuthorizationVerifyingTips = view.findViewById(R.id.tv_user_authorization_verifying_tips)

        llDetailTips = view.findViewById(R.id.ll_detail_tips)
        tvDetailInformationTips = view.findViewById(R.id.tv_detail_information_tips)
        tvDetailInformationTips?.movementMethod = ScrollingMovementMethod.getInstance()

        // 根据是否有认证记录显示不同的提示内容
        val showTips = if (hasAuthRecord) {
            TapComplianceSettings.realNameConfig?.realNameText?.authFailed
        } else {
            TapComplianceSettings.realNameConfig?.realNameText?.manualAuth
        }

        // The same description fills both the short tips and the scrollable detail panel; if the
        // settings lack the chosen prompt, all four views keep their layout text.
        showTips?.let {
            tvTitle?.text = it.title
            tvRealNameTips?.text = Html.fromHtml(it.description)
            tvDetailInformationTips?.text = Html.fromHtml(it.description)
            tvFunctionButton?.text = it.positiveButtonText
        }

        runOnMain {
            // 没有认证记录时，提示文本超过三行则截断并追加“详细内容”
            if (!hasAuthRecord) {
                // The elvis binds before the comparison, so a null tips view counts as 0 lines and
                // is never shortened.
                if (tvRealNameTips?.lineCount ?: 0 > DETAIL_TIPS_MAX_LINE) {
                    // getLineEnd(2) is the end of the third line, matching DETAIL_TIPS_MAX_LINE of
                    // 3; a null layout gives 0. Example: if the third line ends at character 60,
                    // the 5-character suffix gives lastCharIndex 55, and the text keeps characters
                    // 0 to 51, then "..." and the suffix. The new text is again 60 long and ends
                    // where the third line did.
                    val lineEnd = tvRealNameTips?.layout?.getLineEnd(2) ?: 0
                    val lastCharIndex = lineEnd - TIPS_SUFFIX.length

                    val tipsShow = "${tvRealNameTips?.text.toString().substring(0, lastCharIndex - 3)}...$TIPS_SUFFIX"
                    val spannableString = SpannableString(tipsShow)
                    // The suffix gets a colour span and a bold span so it stands out; tapping the
                    // tips view opens the detail panel through onClick.
                    val tipsSuffixStartIndex = tipsShow.indexOf(TIPS_SUFFIX)
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#00D9C5")),
                        tipsSuffixStartIndex,
                        tipsSuffixStartIndex + TIPS_SUFFIX.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        tipsSuffixStartIndex,
                        tipsSuffixStartIndex + TIPS_SUFFIX.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvRealNameTips?.text = spannableString
                }
            }
        }

        ivClose.visible()
        // The close icon, the tips text and the function button all share this fragment's onClick.
        ivClose?.setOnClickListener(this)
        tvRealNameTips?.setOnClickListener(this)
        tvFunctionButton?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // 正在显示“详细内容”时先关闭它
        if (isDetailTipsShowing()) {
            return
        }

        // Branches that return keep the dialog open; only the close icon, and a function-button
        // click while verifying, fall through to dismissAllowingStateLoss.
        if (v == ivClose) {
            realNameCallback?.onCloseRealName()
        } else if (v == tvRealNameTips) {
            // With an auth record the tips were never shortened, so no detail panel is offered.
            if (!hasAuthRecord) {
                llDetailTips.visible()
            }
            return
        } else if (v == tvFunctionButton) {
            // Before verification starts, a click validates and submits but keeps the dialog open;
            // only a pass result closes it afterwards.
            if (!isIdentificationInfoVerifying) {
                if (checkIdentityInfo()) {
                    requestIdentityVerifyInfo()
                }
                return
            }
        } else {
            return
        }

        dismissAllowingStateLoss()
    }

    /**
     * Checks the name first, then the ID number, showing a toast and returning false at the first
     * empty field; only when both are present are they stored for the request.
     */
    private fun checkIdentityInfo(): Boolean {
        val userRealName = etUserRealName?.editableText?.toString()
        if (userRealName.isNullOrEmpty()) {
            ComplianceUIHelper.showToast(TapTapKit.context, "姓名不能为空")
            return false
        }

        val userIdentification = etUserIdentification?.editableText?.toString()
        if (userIdentification.isNullOrEmpty()) {
            ComplianceUIHelper.showToast(TapTapKit.context, "身份信息不能为空")
            return false
        }

        userEditIdentificationInfo.name = userRealName
        userEditIdentificationInfo.idCard = userIdentification

        return true
    }

    private fun requestIdentityVerifyInfo() {
        val identifyName: String = userEditIdentificationInfo.name
        val idCard: String? = userEditIdentificationInfo.idCard
        // Returns without a request if either stored value is empty, so calling this before a
        // successful checkIdentityInfo does nothing.
        if (identifyName.isEmpty() || idCard.isNullOrEmpty()) return

        IdentityVerifyApi.requestIdentityVerifyInfoManually(identifyName, idCard,
            object : TapTapCallback<IdentityVerifyState> {

                override fun onSuccess(result: IdentityVerifyState) {
                    logInfo("requestIdentityVerifyInfoManually success: result=$result")
                    // Any verifyState other than pass or waiting counts as a failure and clears
                    // the waiting flag, so the next click submits again.
                    when (result.verifyState) {
                        "pass" -> {
                            ComplianceUIHelper.showToast(TapTapKit.context, "提交成功")
                            realNameCallback?.onRealNameResult(result)
                            dismissAllowingStateLoss()
                        }

                        "waiting" -> { // 等待验证中，显示等待验证文案和功能
                            // Setting the flag makes the next function-button click dismiss the
                            // dialog instead of resubmitting.
                            isIdentificationInfoVerifying = true

                            tvUserAuthorizationVerifyingTips.visible()

                            tvRealNameTips.gone()
                            etUserRealName.gone()
                            etUserIdentification.gone()

                            TapComplianceSettings.realNameConfig?.realNameText?.authWaiting?.let {
                                tvUserAuthorizationVerifyingTips?.text = Html.fromHtml(it.description)
                                tvFunctionButton?.text = it.positiveButtonText
                            }
                        }

                        else -> {
                            isIdentificationInfoVerifying = false
                            ComplianceUIHelper.showToast(TapTapKit.context, "认证未通过，请提交真实信息")
                        }
                    }
                }

                // A failed request only logs and shows a toast; the flag and inputs stay as they
                // were, so the user can submit again.
                override fun onFail(exception: TapTapException) {
                    logInfo("requestIdentityVerifyInfoManually failed: cause=${exception.message}")
                    ComplianceUIHelper.showToast(TapTapKit.context, "认证未通过，请提交真实信息")
                }

            })
    }

    /**
     * When the panel is visible this hides it before returning true, so callers both test and
     * close it in one call.
     */
    private fun isDetailTipsShowing(): Boolean {
        if (llDetailTips?.visibility == View.VISIBLE) {
            llDetailTips.gone()
            return true
        }
        return false
    }

    companion object {
        private const val DETAIL_TIPS_MAX_LINE = 3

        private const val TIPS_SUFFIX = " 详细内容"

        /**
         * The defaults give an empty identifier and no auth record; the callback is kept only in
         * the field, not in the Bundle.
         */
        fun newInstance(
            userIdentity: String = "",
            hasAuthRecord: Boolean = false,
            callback: RealNameVerifyCallback? = null
        ): RealNameVerifyDialog {
            val dialog = RealNameVerifyDialog()
            val bundle = Bundle().apply {
                putString("user_identifier", userIdentity)
                putBoolean("key_has_auth_record", hasAuthRecord)
            }
            dialog.arguments = bundle
            dialog.realNameCallback = callback
            return dialog
        }

    }
}
