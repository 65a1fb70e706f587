// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves.
package com.bigkoo.pickerview.listener;

import android.view.View;
import java.util.Date;

/** Called on confirm with the chosen date; v is the confirm button. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
