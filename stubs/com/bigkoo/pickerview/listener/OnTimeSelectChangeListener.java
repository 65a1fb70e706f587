// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves.
package com.bigkoo.pickerview.listener;

import java.util.Date;

/** Called whenever a wheel of a TimePickerView moves. */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
