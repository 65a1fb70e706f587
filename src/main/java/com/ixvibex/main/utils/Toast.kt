package com.ixvibex.main.utils

import android.content.Context
import com.ixvibex.main.IxviBexApplication

/**
 * android.widget.Toast that also takes a missing context (a fragment no longer attached), falling
 * back to the application's.
 */
object Toast {
    /**
     * The constants are re-exported here, so callers need only this object's import.
     */
    const val LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT
    const val LENGTH_LONG = android.widget.Toast.LENGTH_LONG

    fun makeText(context: Context?, text: CharSequence?, duration: Int): android.widget.Toast =
        android.widget.Toast.makeText(context ?: IxviBexApplication.getApplicationContext(), text, duration)
}
