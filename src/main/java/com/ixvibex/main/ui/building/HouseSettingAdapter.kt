/*
 * Drives the floor picker list, which holds a fixed all entry followed by one label per floor
 * appended through addFloors. A tap records selectedPosition, reports the position to the
 * listener, and redraws so that only that row shows as selected.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R

class HouseSettingAdapter(private val mOnHouseSettingItemClickListener: OnHouseSettingItemClickListener) : RecyclerView.Adapter<HouseSettingAdapter.ViewHolder>() {
    /**
     * The all entry sits at index 0 from construction and removeAll puts it back, so floor labels
     * always start at index 1.
     */
    private val mFloors: ArrayList<String> = arrayListOf("全部")
    var selectedPosition = 0
        private set

    interface OnHouseSettingItemClickListener {
        fun onHouseSettingItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_households_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mFloors.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = mFloors[position]
        holder.textView.isSelected = position == selectedPosition
        holder.textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the position captured at bind time, which stays current because every tap
                // rebinds all rows through notifyDataSetChanged.
                selectedPosition = position
                mOnHouseSettingItemClickListener.onHouseSettingItemClick(position)
                notifyDataSetChanged()
            }
        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById<TextView>(R.id.tv_house_floor_num)
    }

    fun addFloors(floor: String) {
        mFloors.add(floor)
    }
    fun removeAll() {
        mFloors.clear()
        selectedPosition = 0
        mFloors.add("全部")
    }
}
