/*
 * Base class for the compliance dialogs. A subclass supplies a layout id and sets up the inflated
 * view; it may also override handleArgumentsData. onCreateView feeds the fragment's arguments to
 * handleArgumentsData before it inflates the layout, so initView can already use them.
 */
package com.taptap.sdk.compilance.widget.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.taptap.sdk.compilance.extensions.fixHoloThemeIssue

/** A compliance dialog: its layout, its arguments, then its views. */
@Suppress("DEPRECATION")
abstract class AbsDialogFragment : DialogFragment() {

    abstract fun getLayoutResId(): Int

    open fun handleArgumentsData(bundle: Bundle) {}

    abstract fun initView(contentView: View?)

    /**
     * The dialog has no title, a transparent window background, and does not close on an outside
     * tap; fixHoloThemeIssue runs last, on the built dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
        fixHoloThemeIssue()
    }

    /** The dialog as wide as its layout asks (300dp), capped by the screen. */
    override fun onStart() {
        super.onStart()
        val metrics = resources.displayMetrics
        // At density 2.0 the width is 600 px, or the screen width if narrower; the height follows
        // the content.
        dialog?.window?.setLayout(minOf((300 * metrics.density).toInt(), metrics.widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without arguments nothing is handed over; the view is inflated unattached, since the
        // dialog window hosts it.
        arguments?.let { handleArgumentsData(it) }
        return inflater.inflate(getLayoutResId(), container, false).also { initView(it) }
    }
}
