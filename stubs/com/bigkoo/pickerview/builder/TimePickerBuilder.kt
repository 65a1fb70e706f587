// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves: builds
// a TimePickerView.
@file:Suppress("UNUSED_PARAMETER")

package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var changeListener: OnTimeSelectChangeListener? = null
    private var cancelListener: View.OnClickListener? = null
    private var type = booleanArrayOf(true, true, true, false, false, false)

    fun setTimeSelectChangeListener(listener: OnTimeSelectChangeListener) = apply { changeListener = listener }

    /** Which of year, month, day, hour, minute, second to show. */
    fun setType(type: BooleanArray) = apply { this.type = type }

    fun addOnCancelClickListener(listener: View.OnClickListener) = apply { cancelListener = listener }

    // The picker is always a dialog, and its wheels keep the platform look: these are accepted
    // and not applied.
    fun isDialog(isDialog: Boolean) = this

    fun setItemVisibleCount(count: Int) = this

    fun setLineSpacingMultiplier(multiplier: Float) = this

    fun isAlphaGradient(isAlphaGradient: Boolean) = this

    fun build() = TimePickerView(context, listener, changeListener, cancelListener, type)
}
