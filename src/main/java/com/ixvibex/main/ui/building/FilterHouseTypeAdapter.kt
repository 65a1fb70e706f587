/*
 * Presents house types as a single-choice list of radio buttons. mSelectionPosition alone decides
 * which row is checked. Each bind derives isChecked from it, and clicks or the setters change it
 * and refresh every row so the old choice unchecks. Callers load items with setData and read the
 * choice with getSelectedPosition or getSelectedHouseType.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R

/**
 * 房间类型筛选的适配器
 */
class FilterHouseTypeAdapter : RecyclerView.Adapter<FilterHouseTypeAdapter.ViewHolder>() {

    private val mList = mutableListOf<String>()
    /**
     * -1 means nothing is selected.
     */
    private var mSelectionPosition = -1

    inner class ViewHolder(itemView: RadioButton) : RecyclerView.ViewHolder(itemView) {
        val tvHouseType: RadioButton = itemView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The item layout's root must be a RadioButton, or this cast throws ClassCastException.
        val view: RadioButton = LayoutInflater.from(parent.context)
            .inflate(R.layout.filter_house_type_item, parent, false) as RadioButton
        return ViewHolder(view)
    }

    override fun getItemCount() = mList.size

    fun setData(houseTypes: List<String>) {
        mList.clear()
        mList.addAll(houseTypes)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvHouseType.text = mList[position]
        holder.tvHouseType.isChecked = mSelectionPosition == position

        holder.tvHouseType.setOnClickListener {
            mSelectionPosition = position
            // The full refresh clears the previously checked row, because each rebind resets
            // isChecked from mSelectionPosition.
            notifyDataSetChanged()
        }
    }

    /**
     * 获取选择的位置
     * @return 选择的位置
     */
    fun getSelectedPosition() = mSelectionPosition

    /**
     * 获取选择的房间类型
     * @return 选择的房间类型
     */
    fun getSelectedHouseType(): String {
        return if (mSelectionPosition >= 0) {
            mList[mSelectionPosition]
        } else {
            ""
        }
    }

    /**
     * 设置选择的位置
     * @param selectedPosition 选择的位置
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.mSelectionPosition = selectedPosition
        notifyDataSetChanged()
    }

    fun setSelectedItem(houseType: String) {
        // The first matching entry wins. With no match, the selection and rows stay as they were.
        // For ["1 room", "2 rooms"] and "2 rooms", the selection becomes 1.
        for (i in 0 until mList.size) {
            if (mList[i] == houseType) {
                mSelectionPosition = i
                notifyDataSetChanged()
                return
            }
        }
    }

}
