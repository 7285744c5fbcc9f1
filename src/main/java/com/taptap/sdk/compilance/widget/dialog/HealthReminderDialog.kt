/*
 * Shows a health-reminder dialog whose text and main-button action depend on an integer limit
 * type. newInstance puts the type and strings in the arguments Bundle and keeps the callback in a
 * field. handleArgumentsData reads the Bundle back into fields, and initView binds the views,
 * wires both buttons and fills in the text. Limit type 1002 takes its text from the real-name
 * settings instead of the passed strings. Whether the switch-account button is visible decides the
 * main button's style.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.taptap.sdk.compilance.HealthReminderCallback
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.bean.Prompt
import com.taptap.sdk.compilance.internal.TapComplianceInternal
import com.taptap.sdk.compilance.internal.TapComplianceSettings
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import kotlin.system.exitProcess

@SuppressLint("ValidFragment")
class HealthReminderDialog : AbsDialogFragment() {

    private var title: String = ""
    private var description: String = ""
    private var negativeButtonStr: String = ""
    private var positiveButtonStr: String = ""
    private var currentLimitType: Int = 0
    private var reminderCallback: HealthReminderCallback? = null

    private var tvTitle: TextView? = null
    private var tvLimitTips: TextView? = null
    private var tvSwitchAccountButton: TextView? = null
    private var tvFunctionButton: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.compliance_dialog_health_reminder
    }

    /**
     * Reads the keys that newInstance writes; a missing limit type becomes 0 and missing strings
     * become empty.
     */
    override fun handleArgumentsData(bundle: Bundle) {
        currentLimitType = bundle.getInt("key_limit_type")
        title = bundle.getString("key_title", "")
        description = bundle.getString("key_desc", "")
        negativeButtonStr = bundle.getString("key_negative_button", "")
        positiveButtonStr = bundle.getString("key_positive_button", "")
    }

    override fun initView(view: View?) {
        if (view == null) return
        tvTitle = view.findViewById(R.id.tv_title)
        tvLimitTips = view.findViewById(R.id.tv_limit_tips)
        tvSwitchAccountButton = view.findViewById(R.id.tv_switch_account_button)
        tvFunctionButton = view.findViewById(R.id.tv_function_button)

        tvLimitTips?.movementMethod = ScrollingMovementMethod.getInstance()

        // Switch-account asks TapComplianceInternal to switch, then closes the dialog.
        tvSwitchAccountButton?.setOnClickListener {
            TapComplianceInternal.switchAccount()
            dismissAllowingStateLoss()
        }

        // The dialog is dismissed first, then the action depends on the limit type; a type not
        // listed here, such as the default 0, only dismisses.
        tvFunctionButton?.setOnClickListener {
            dismissAllowingStateLoss()
            when (currentLimitType) {
                1001, 1003 -> {
                    // For 1001 and 1003 every activity in the task is finished and the process
                    // exits with status 0, so nothing after this runs.
                    activity!!.finishAffinity()
                    exitProcess(0)
                }

                1002 -> { // 待审核
                    reminderCallback?.checkPending()
                }

                1004 -> {
                    reminderCallback?.enterGame()
                }

                1005 -> {
                    dismissAllowingStateLoss()
                }

            }
        }

        // updateButtonView runs before the showSwitchAccount check, so a false flag hides the
        // switch button even for types that updateButtonView shows it for.
        updateButtonView()

        if (!TapComplianceInternal.showSwitchAccount) {
            tvSwitchAccountButton.gone()
        }

        // When the switch button is missing or hidden, the main button is the only choice and gets
        // the positive background with white text; for example, type 1004 hides the switch button
        // and so takes this branch.
        if (tvSwitchAccountButton == null || tvSwitchAccountButton?.visibility != View.VISIBLE) {
            tvFunctionButton?.setBackgroundResource(R.drawable.compliance_alert_positive_bg)
            tvFunctionButton?.setTextColor(Color.WHITE)
        }

        // If the settings hold no authWaiting prompt, messages is null and the views keep their
        // layout text.
        val messages: Prompt? = if (currentLimitType == 1002) {
            TapComplianceSettings.realNameConfig?.realNameText?.authWaiting
        } else {
            Prompt(title, description, negativeButtonStr, positiveButtonStr)
        }

        messages?.let {
            tvTitle?.text = it.title
            // The description is parsed as HTML, so any markup in it is rendered.
            tvLimitTips?.text = Html.fromHtml(it.description)
            tvFunctionButton?.text = it.positiveButtonText
        }
    }

    /**
     * Types 1004 and 1005 hide the switch-account button and all others show it; the main button
     * is made visible in every case.
     */
    private fun updateButtonView() {
        tvFunctionButton.visible()
        if (currentLimitType == 1004
            || currentLimitType == 1005
        ) {
            tvSwitchAccountButton.gone()
        } else {
            tvSwitchAccountButton.visible()
        }
    }

    companion object {

        /**
         * Only the Bundle values become fragment arguments; the callback is kept solely in the
         * field.
         */
        fun newInstance(
            limitType: Int = 0,
            title: String = "",
            description: String = "",
            positiveText: String = "",
            negativeText: String = "",
            callback: HealthReminderCallback? = null
        ): HealthReminderDialog {
            val dialog = HealthReminderDialog()
            val bundle = Bundle().apply {
                putInt("key_limit_type", limitType)
                putString("key_title", title)
                putString("key_desc", description)
                putString("key_negative_button", negativeText)
                putString("key_positive_button", positiveText)
            }
            dialog.arguments = bundle
            dialog.reminderCallback = callback
            return dialog
        }

    }

}
