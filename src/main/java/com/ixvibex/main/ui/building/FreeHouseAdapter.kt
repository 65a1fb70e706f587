/*
 * Feeds the house-type filter list. Its first row is always the "all" entry, followed by the types
 * the activity appends in order. It tracks one selected row and draws it as selected. A tap
 * reports that row's type text to the listener given in the constructor.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R

class FreeHouseAdapter(
    private val mOnHouseSettingItemClickListener: OnHouseSettingItemClickListener
) : RecyclerView.Adapter<FreeHouseAdapter.ViewHolder>() {

    private val mHouseType = arrayListOf<String>("全部")
    /**
     * Reset to 0 by clearHouseType, since a reload shows every type again.
     */
    var selectedPosition = 0
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.setting_households_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mHouseType.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = mHouseType[position]
        holder.textView.isSelected = position == selectedPosition
        holder.textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Uses the position captured at bind time. The full notifyDataSetChanged below
                // rebinds every row, so the previously selected row loses its highlight.
                selectedPosition = position
                mOnHouseSettingItemClickListener.onHouseSettingItemClick(mHouseType[position])
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Appends without notifying; the activity calls notifyDataSetChanged once all types are added.
     */
    fun addHouseType(houseType: String) {
        mHouseType.add(houseType)
    }

    fun clearHouseType() {
        mHouseType.clear()
        // the "all" entry always stays first
        mHouseType.add("全部")
        selectedPosition = 0
    }

    interface OnHouseSettingItemClickListener {
        fun onHouseSettingItemClick(houseType: String)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_house_floor_num)
    }
}
