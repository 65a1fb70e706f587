/*
 * Two EditText helpers: one sets a hint whose size comes from its own span, and one makes a field
 * focusable and raises the soft keyboard for it.
 */
package com.ixvibex.main.utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object EditTextUtils {

    /**
     * Sets a hint drawn at its own size, independent of the text's.
     */
    fun setHint(editText: EditText, hint: String, textSizePx: Int) {
        val span = SpannableString(hint)
        // The span covers the whole hint, so an empty hint gets a zero-length span.
        span.setSpan(AbsoluteSizeSpan(textSizePx), 0, hint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.hint = span
    }

    fun showSoftInputFromWindow(editText: EditText) {
        // Both focus flags are set first because requestFocus fails on a view that cannot take
        // focus.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, 0)
    }
}
