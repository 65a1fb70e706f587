/*
 * Converts dp and sp to pixels using the application's display metrics, so sp also follows the
 * font scale; results are unrounded floats.
 */
package com.ixvibex.main.utils

import android.util.TypedValue
import com.ixvibex.main.IxviBexApplication

object ScreenUtils {

    fun dp2px(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        IxviBexApplication.getApplicationContext().resources.displayMetrics)

    fun sp2px(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
        IxviBexApplication.getApplicationContext().resources.displayMetrics)
}
