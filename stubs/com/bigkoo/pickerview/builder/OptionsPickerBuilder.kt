// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves: builds
// an OptionsPickerView.
@file:Suppress("UNUSED_PARAMETER")

package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener?) {
    private var title: String? = null

    fun setTitleText(text: String?) = apply { title = text }

    // The wheels keep the platform look: colours and text size are accepted and not applied.
    fun setDividerColor(color: Int) = this

    fun setTextColorCenter(color: Int) = this

    fun setContentTextSize(size: Int) = this

    /** Without a type argument the picker takes options of any type. */
    fun build(): OptionsPickerView<Any?> = OptionsPickerView(context, title, listener)

    @JvmName("buildTyped")
    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, title, listener)
}
