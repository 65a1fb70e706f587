// Stand-in for com.bigkoo.pickerview (Android-PickerView), which no registry here serves: a
// dialog with up to three wheels of options that reports the chosen indexes on confirm.
package com.bigkoo.pickerview.view

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

/** Options are shown by their toString(). */
class OptionsPickerView<in T>(context: Context, title: String?, listener: OnOptionsSelectListener?) :
    BasePickerView(context, title) {
    private var items1: List<String> = emptyList()
    private var items2: List<String>? = null
    private var items3: List<String>? = null
    // Set by setPicker: the second column depends on the first, the third on both.
    private var linked2: List<List<String>>? = null
    private var linked3: List<List<List<String>>>? = null

    private val wheel1 = addWheel()
    private val wheel2 = addWheel()
    private val wheel3 = addWheel()

    init {
        wheel1.setOnValueChangedListener { _, _, _ -> if (linked2 != null) fill(wheel1.value, wheel2.value, wheel3.value) }
        wheel2.setOnValueChangedListener { _, _, _ -> if (linked3 != null) fill(wheel1.value, wheel2.value, wheel3.value) }
        confirmButton.setOnClickListener {
            dismiss()
            listener?.onOptionsSelect(wheel1.index, wheel2.index, wheel3.index, it)
        }
        fill(0, 0, 0)
    }

    /** Linked columns: [options2Items] holds the second column for each first option, and so on. */
    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>? = null, options3Items: List<List<List<T>>>? = null) {
        items1 = options1Items.map { it.toString() }
        items2 = null
        items3 = null
        linked2 = options2Items?.map { l -> l.map { it.toString() } }
        linked3 = options3Items?.map { l -> l.map { m -> m.map { it.toString() } } }
        fill(0, 0, 0)
    }

    /** Independent columns; a null list leaves its column out. */
    fun setNPicker(options1Items: List<T>?, options2Items: List<T>?, options3Items: List<T>?) {
        items1 = options1Items.orEmpty().map { it.toString() }
        items2 = options2Items?.map { it.toString() }
        items3 = options3Items?.map { it.toString() }
        linked2 = null
        linked3 = null
        fill(0, 0, 0)
    }

    fun setSelectOptions(option1: Int, option2: Int = 0, option3: Int = 0) = fill(option1, option2, option3)

    private fun fill(option1: Int, option2: Int, option3: Int) {
        wheel1.labels(items1, option1)
        wheel2.labels(if (linked2 != null) linked2?.getOrNull(wheel1.value) else items2, option2)
        val column3 = if (linked2 != null) linked3?.getOrNull(wheel1.value)?.getOrNull(wheel2.value) else items3
        wheel3.labels(column3, option3)
    }
}
