// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves: the
// callbacks of OptionsPickerView and TimePickerView.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

/** Called on confirm with the chosen index of each column (0 for a column not shown). */
fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}

/** Called on confirm with the chosen date; [v] is the confirm button. */
fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View)
}

/** Called whenever a wheel of a TimePickerView moves. */
fun interface OnTimeSelectChangeListener {
    fun onTimeSelectChanged(date: Date?)
}
