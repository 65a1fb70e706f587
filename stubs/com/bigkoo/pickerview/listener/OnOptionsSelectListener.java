// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves. Java, as
// the library's callbacks are, so callers may declare the view nullable or not.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called on confirm with the chosen index of each column (0 for a column not shown). */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
