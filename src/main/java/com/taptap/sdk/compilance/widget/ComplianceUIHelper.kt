/*
 * Shows the compliance loading dialog and centred toasts, wrapping each piece of work in runOnMain
 * and returning its Job. showLoading and dismissLoading share loadingDialog, which holds at most
 * the most recently shown dialog. showLoading replaces any earlier dialog and schedules its own
 * dismissal after a delay.
 */
package com.taptap.sdk.compilance.widget

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.taptap.sdk.compilance.R
import com.taptap.sdk.compilance.extensions.runOnMain
import com.taptap.sdk.compilance.widget.dialog.ComplianceLoadingDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * 防沉迷提示弹窗使用类
 */
internal object ComplianceUIHelper {
    /**
     * Cleared only by dismissLoading; if dismissAllowingStateLoss throws there, the reference
     * stays set.
     */
    internal var loadingDialog: ComplianceLoadingDialog? = null

    /**
     * Default auto-dismiss delay in milliseconds, that is 15 seconds.
     */
    private const val LOADING_DISMISS_DELAY = 15000L

    fun dismissLoading(): Job {
        return runOnMain {
            try {
                loadingDialog?.dismissAllowingStateLoss()
                loadingDialog = null
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    fun showLoading(activity: Activity, duration: Long = LOADING_DISMISS_DELAY): Job {
        return runOnMain {
            // The replaced dialog's pending timer later finds a different dialog in loadingDialog
            // and does nothing; for example, calls at 0 s and 5 s close the second dialog at 20 s,
            // not 15 s.
            loadingDialog?.dismissAllowingStateLoss()
            val dialog = ComplianceLoadingDialog()
            loadingDialog = dialog
            try {
                loadingDialog?.show(activity.fragmentManager, "ComplianceLoadingDialog")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // A failed show above still leaves loadingDialog pointing at this dialog, so this
            // timer still clears it.
            delay(duration)
            // Only this call's dialog: a newer loading keeps its own timer.
            if (loadingDialog === dialog) dismissLoading()
        }
    }

    fun showToast(context: Context, res: Int): Job {
        return runOnMain {
            // Inflates a custom layout with no parent and shows it short and centred; the overload
            // below differs only in taking the text directly.
            val toast = Toast(context)
            val view =
                LayoutInflater.from(context).inflate(R.layout.compliance_view_toast_message, null)
            view.findViewById<TextView>(R.id.tv_toast_message)?.let {
                it.text = context.resources.getString(res)
            }
            toast.view = view
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }

    fun showToast(context: Context, message: String): Job {
        return runOnMain {
            val toast = Toast(context)
            val view =
                LayoutInflater.from(context).inflate(R.layout.compliance_view_toast_message, null)
            view.findViewById<TextView>(R.id.tv_toast_message)?.let {
                it.text = message
            }
            toast.view = view
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
