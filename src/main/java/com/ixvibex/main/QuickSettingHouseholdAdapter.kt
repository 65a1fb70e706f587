/*
 * Shows one row per floor with its household count and lets the user change a count through a
 * numeric input dialog. The adapter keeps the list it was constructed with, not a copy. update
 * writes the new count into that list's element and redraws, so the caller's objects change too.
 * Rows are labelled from the position, not from any field of the floor data.
 */
package com.ixvibex.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.request.BuildingFloorData
import com.ixvibex.main.utils.Toast

/**
 * The row count equals the list size, and each position maps straight to mFloorList[position].
 */
class QuickSettingHouseholdAdapter(floorList: ArrayList<BuildingFloorData>) : RecyclerView.Adapter<QuickSettingHouseholdAdapter.ViewHolder>() {
    //楼层列表
    private var mFloorList: ArrayList<BuildingFloorData> = floorList

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tvFloor: TextView = itemView.findViewById(R.id.tv_floor)
        val tvModify: TextView = itemView.findViewById(R.id.tv_modify)
        val tvHouseHoldsNum: TextView = itemView.findViewById(R.id.tv_households_num)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_quick_setting_households, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mFloorList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The floor number is position plus one, so position 0 is labelled floor 1.
        holder.tvFloor.text = "楼层" + (position + 1) + "共计"
        holder.tvHouseHoldsNum.text = mFloorList[position].houseCount.toString()
        // The click listener captures the position at bind time. Each bind replaces the previous
        // listener on the reused view.
        holder.tvModify.setOnClickListener {
            IxviBexDialogUtils.showInputDialogOnlyNumber(
                holder.itemView.context,
                "修改住户",
                "修改楼层户数",
                "在此输入数量",
                true,
                "保存",
                2,
                object : IxviBexDialogUtils.OnInputContentListener{
                    override fun onInputContent(inputContent: String) {
                        // toInt throws for empty text, non-digits or values outside Int range. For
                        // example, "" or "abc" falls to the catch block.
                        try {
                            update(position, inputContent.toInt())
                        } catch (e: Exception) {
                            Toast.makeText(holder.itemView.context, "请输入", Toast.LENGTH_SHORT).show()
                            // Bad input writes the unchanged count back, so the row is simply
                            // redrawn with its old number.
                            update(position, mFloorList[position].houseCount)
                        }
                    }
                }
            )
        }
    }

    /**
     * 更新列表中数据(单个)
     */
    fun update(position: Int, houseCount: Int){
        // This edits the shared BuildingFloorData in place. position must lie within the list or
        // indexing throws. The following notifyDataSetChanged rebinds every row, not only the
        // changed one.
        mFloorList[position].houseCount = houseCount
        // 刷新适配器
        notifyDataSetChanged()
    }
}
