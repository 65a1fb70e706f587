// Stand-in for com.tuo.customview.VerificationCodeView, which no registry here serves: a row of
// code boxes fed by one transparent EditText laid over them.
package com.tuo.customview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface InputCompleteListener {
        fun inputComplete()
        fun deleteContent()
    }

    private val codeLength = 6
    private var listener: InputCompleteListener? = null
    private val density = resources.displayMetrics.density

    private val boxes = List(codeLength) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 22f
            setTextColor(Color.parseColor("#333333"))
            background = GradientDrawable().apply {
                setStroke(density.toInt().coerceAtLeast(1), Color.parseColor("#CCCCCC"))
                cornerRadius = 4 * density
            }
        }
    }

    private val editText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(codeLength))
        setTextColor(Color.TRANSPARENT)
        setBackgroundColor(Color.TRANSPARENT)
        isCursorVisible = false
        isLongClickable = false
    }

    init {
        val row = LinearLayout(context)
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        minimumHeight = (44 * density).toInt()
        boxes.forEachIndexed { i, box ->
            row.addView(box, LinearLayout.LayoutParams(0, match, 1f).apply {
                if (i > 0) marginStart = (8 * density).toInt()
            })
        }
        addView(row, LayoutParams(match, match))
        addView(editText, LayoutParams(match, match))
        editText.addTextChangedListener(object : TextWatcher {
            private var before = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                before = s.length
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                boxes.forEachIndexed { i, box -> box.text = if (i < s.length) s[i].toString() else "" }
                when {
                    s.length < before -> listener?.deleteContent()
                    s.length == codeLength && before < codeLength -> listener?.inputComplete()
                }
            }
        })
    }

    /** The characters typed so far. */
    fun getInputContent(): String = editText.text.toString()

    fun setInputCompleteListener(listener: InputCompleteListener?) {
        this.listener = listener
    }
}
