// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves: a
// dialog with year / month / day / hour / minute / second wheels that reports the Date on confirm.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar
import java.util.Date

/** [type] says which of year, month, day, hour, minute, second are shown; it starts at now. */
class TimePickerView(
    context: Context,
    listener: OnTimeSelectListener,
    private val changeListener: OnTimeSelectChangeListener?,
    cancelListener: View.OnClickListener?,
    type: BooleanArray
) : BasePickerView(context, null) {
    private val calendar = Calendar.getInstance()
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    private val wheels = fields.indices.map { i ->
        addWheel().apply {
            visibility = if (type.getOrElse(i) { false }) View.VISIBLE else View.GONE
            setOnValueChangedListener { _, _, _ -> onWheelChanged() }
        }
    }

    init {
        wheels[0].maxValue = 2100
        wheels[0].minValue = 1900
        for (i in 1 until fields.size) {
            wheels[i].maxValue = calendar.getMaximum(fields[i]) + if (i == 1) 1 else 0
            wheels[i].minValue = if (i == 1) 1 else calendar.getMinimum(fields[i])
        }
        fields.forEachIndexed { i, field -> wheels[i].value = calendar.get(field) + if (i == 1) 1 else 0 }
        fitDays()
        confirmButton.setOnClickListener {
            dismiss()
            listener.onTimeSelect(readDate(), it)
        }
        cancelButton.setOnClickListener {
            dismiss()
            cancelListener?.onClick(it)
        }
    }

    private fun onWheelChanged() {
        fitDays()
        changeListener?.onTimeSelectChanged(readDate())
    }

    /** Keeps the day wheel within the length of the chosen month. */
    private fun fitDays() {
        val month = Calendar.getInstance().apply {
            clear()
            set(wheels[0].value, wheels[1].value - 1, 1)
        }
        wheels[2].maxValue = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        wheels[2].wrapSelectorWheel = false
    }

    private fun readDate(): Date {
        calendar.clear()
        fields.forEachIndexed { i, field ->
            calendar.set(field, wheels[i].value - if (i == 1) 1 else 0)
        }
        return calendar.time
    }
}
