// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves: the
// bottom dialog both pickers share, a cancel / title / confirm bar over a row of wheels.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

abstract class BasePickerView(private val context: Context, title: String?) {
    val dialog: Dialog = Dialog(context)

    private val container = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
    }

    /** The dialog's content view, whose layout params callers may replace. */
    val dialogContainerLayout: ViewGroup?
        @JvmName("dialogContainer") get() = container

    fun getDialogContainerLayout(): ViewGroup? = container

    private val bar = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    protected val cancelButton = barText("取消", Color.parseColor("#057DFF"))
    private val titleView = barText(title ?: "", Color.BLACK).apply { gravity = Gravity.CENTER }
    protected val confirmButton = barText("确定", Color.parseColor("#057DFF"))
    private val wheelRow = LinearLayout(context).apply { gravity = Gravity.CENTER }

    init {
        val wrap = ViewGroup.LayoutParams.WRAP_CONTENT
        bar.addView(cancelButton)
        bar.addView(titleView, LinearLayout.LayoutParams(0, wrap, 1f))
        bar.addView(confirmButton)
        container.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrap))
        container.addView(wheelRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrap))
        cancelButton.setOnClickListener { dismiss() }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(container)
        dialog.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }

    open fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    private fun barText(text: String, color: Int) = TextView(context).apply {
        this.text = text
        setTextColor(color)
        textSize = 17f
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    /** Adds a wheel to the row. */
    protected fun addWheel(): NumberPicker = NumberPicker(context).apply {
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wheelRow.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /** Shows [labels] on this wheel with [selected] (clamped) chosen; an empty or null list hides it. */
    protected fun NumberPicker.labels(labels: List<String>?, selected: Int) {
        visibility = if (labels.isNullOrEmpty()) View.GONE else View.VISIBLE
        val values = if (labels.isNullOrEmpty()) arrayOf("") else labels.toTypedArray()
        displayedValues = null
        minValue = 0
        maxValue = values.size - 1
        displayedValues = values
        value = selected.coerceIn(0, maxValue)
        wrapSelectorWheel = false
    }

    /** The chosen index of a wheel, 0 when it is hidden. */
    protected val NumberPicker.index: Int get() = if (visibility == View.VISIBLE) value else 0
}
