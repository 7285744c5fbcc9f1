package com.taptap.sdk.compilance.widget.dialog

import android.view.View
import com.taptap.sdk.compilance.R

/** Shown while the compliance startup waits for the server. */
class ComplianceLoadingDialog : AbsDialogFragment() {
    override fun getLayoutResId(): Int = R.layout.compliance_dialog_loading

    override fun initView(contentView: View?) {
        isCancelable = false
    }
}
