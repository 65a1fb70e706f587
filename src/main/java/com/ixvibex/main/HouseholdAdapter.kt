package com.ixvibex.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.request.BuildingFloorData

/**
 * Households per floor on the normal setting page. Holds the caller's list itself, not a copy, so
 * updateItem() changes the floors the caller sends.
 */
class HouseholdAdapter(
    floors: ArrayList<BuildingFloorData>,
    private val mListener: SettingBuildingPageAdapter.SettingHouseholdsHolder.OnItemClickListener
) : RecyclerView.Adapter<HouseholdAdapter.ViewHolder>() {
    //楼层列表
    private val mFloorList: ArrayList<BuildingFloorData> = floors

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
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
        val floor = mFloorList[position]
        // For floor 3 with 12 households the row reads 楼层3共计 and 12.
        holder.tvFloor.text = "楼层" + floor.floorNumber + "共计"
        holder.tvHouseHoldsNum.text = floor.houseCount.toString()
        // Single floors are not edited here, only on the quick setting list.
        holder.tvModify.visibility = View.GONE
        holder.itemView.setOnClickListener {
            // The last argument tells the listener whether this is the bottom row; position is the
            // one captured at bind time.
            mListener.onItemClick(floor.houseCount, floor.floorNumber, position == itemCount - 1)
        }
    }

    /**
     * 更新列表中数据(单个)
     */
    fun updateItem(index: Int, households: Int) {
        // Writes through to the caller's BuildingFloorData, then redraws only that row; index must
        // be within the list.
        mFloorList[index].houseCount = households
        notifyItemChanged(index)
    }
}
