package com.ixvibex.main.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps an amount typed into an EditText to at most the given number of decimals (2 unless
 * setDigits says otherwise): input that would give more is dropped.
 */
class MoneyValueFilter : InputFilter {

    private var mDigits = 2

    fun setDigits(digits: Int): MoneyValueFilter {
        mDigits = digits
        return this
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // This is the text as it would read after the edit: dest before dstart, then the inserted
        // text, then dest after dend.
        val result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) +
                dest.subSequence(dend, dest.length)
        val dot = result.indexOf('.')
        // For example, dest "12.3" with "45" typed at the end gives "12.345". That has 3 decimals,
        // more than 2, so the input is dropped.
        if (dot >= 0 && result.length - dot - 1 > mDigits) {
            // Returning "" rejects the input; null (below) keeps it as typed.
            return ""
        }
        return null
    }
}
