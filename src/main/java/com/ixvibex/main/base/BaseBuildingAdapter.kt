/*
 * Shows the building list as a RecyclerView of single text rows and forwards taps to the listener
 * given at construction. The row whose buildingId equals LoginUtils.BUILDING_ID is marked as the
 * current one. Rows are filled only through setData. The highlight is read from the global at bind
 * time, so a caller that changes BUILDING_ID must call notifyDataSetChanged for the mark to move.
 */
package com.ixvibex.main.base

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R

class BaseBuildingAdapter(onBuildingItemClickListener: OnBuildingItemClickListener) :
    RecyclerView.Adapter<BaseBuildingAdapter.ViewHolder>() {

    private val mData = mutableListOf<BaseBuildingsData.DataBean>()
    private val mOnBuildingItemClickListener = onBuildingItemClickListener

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_contact)
    }

    interface OnBuildingItemClickListener {
        fun onBuildingItemClick(data: BaseBuildingsData.DataBean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_building, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = mData[position].buildingInfo

        // 高亮当前选中的楼栋
        if (mData[position].buildingId == LoginUtils.BUILDING_ID) {
            holder.textView.setTextColor(Color.parseColor("#3587FE"))
            holder.itemView.setBackgroundColor(Color.parseColor("#F7F9FA"))
        } else {
            holder.textView.setTextColor(Color.parseColor("#333333"))
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The item is looked up in mData when the tap happens, using the position captured
                // at bind time.
                mOnBuildingItemClickListener.onBuildingItemClick(mData[position])
            }
        })
    }

    fun setData(data: MutableList<BaseBuildingsData.DataBean>) {
        // An empty list is ignored, so the previously shown buildings stay in place.
        if (data.isNotEmpty()) {
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }
}
