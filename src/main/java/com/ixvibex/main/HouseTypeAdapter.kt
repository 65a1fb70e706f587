/*
 * Shows house type entries as RecyclerView rows, each with its name and, while no filter is set,
 * its count followed by "户". A tap on a row passes that row's houseType to the optional listener.
 * Entries come in four ways: updateData merges by name, addHouseType(String) adds one entry under
 * a cap of eight, addHouseType(list) replaces everything, and addHouseTypeByFilter replaces
 * everything after dropping the filter's entry. HouseTypeSettingData equality compares houseType
 * alone, so indexOf, contains and remove match entries by name only.
 */
package com.ixvibex.main

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Starts with three default entries; the list is owned here and exposed by reference through
 * getHouseTypeList(), so outside edits show up without a notify.
 */
class HouseTypeAdapter(private val mOnHouseTypeItemClickListener: OnHouseTypeItemClickListener?) : RecyclerView.Adapter<HouseTypeAdapter.HouseTypeViewHolder>() {
    /**
     * Filled with the three default entries in init and changed in place by every add and update
     * method.
     */
    private var mHouseTypeList: ArrayList<HouseTypeSettingData>
    /**
     * Set only by addHouseTypeByFilter; while it is non-null, bound rows hide their count view.
     */
    private var mFilter: String? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): HouseTypeViewHolder {
        return HouseTypeViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.house_type_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mHouseTypeList.size
    }

    /**
     * Merges by houseType without removing anything: a matching entry gets only its count
     * overwritten, and an unknown entry is appended in input order. For example, current [A:0,
     * B:0] and input [B:5, C:2] become [A:0, B:5, C:2]; appends here do not check the cap of
     * eight.
     */
    fun updateData(list: List<HouseTypeSettingData>) {
        val size = list.size
        for (i in 0 until size) {
            val index = mHouseTypeList.indexOf(list[i])
            if (index >= 0) {
                mHouseTypeList[index].count = list[i].count
            } else {
                mHouseTypeList.add(list[i])
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: HouseTypeViewHolder,
        position: Int
    ) {
        holder.tvHouseType.text = mHouseTypeList[position].houseType
        if (mFilter == null) {
            // A count of 3 shows as "3户".
            holder.tvHouseTypeCount.text = mHouseTypeList[position].count.toString() + "户"
        } else {
            holder.tvHouseTypeCount.visibility = View.GONE
        }
        // The lambda captures the position as it was at bind time and reads the entry at that
        // index when the row is tapped.
        holder.itemView.setOnClickListener {
            if (mOnHouseTypeItemClickListener != null) {
                mOnHouseTypeItemClickListener.onHouseTypeItemClick(
                    mHouseTypeList[position].houseType
                )
            }
        }
    }

    /**
     * Adds an entry with count 0 only while fewer than eight entries exist and no entry already
     * has this houseType; otherwise it does nothing.
     */
    fun addHouseType(houseType: String) {
        Log.e("lichaojian", "addHouseType houseType = $houseType")
        if (mHouseTypeList.size < 8) {
            val houseTypeSettingData = HouseTypeSettingData(0, houseType)
            if (mHouseTypeList.indexOf(houseTypeSettingData) < 0) {
                mHouseTypeList.add(houseTypeSettingData)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    fun getHouseTypeList(): ArrayList<HouseTypeSettingData> = mHouseTypeList

    fun addHouseType(list: ArrayList<HouseTypeSettingData>) {
        for (houseTypeSettingData in list) {
            Log.e("lichaojian", "addHouseType = " + houseTypeSettingData.houseType)
        }
        // Clearing first also drops the default entries; the new entries are added in input order.
        mHouseTypeList.clear()
        mHouseTypeList.addAll(list)
        notifyDataSetChanged()
        Log.e("lichaojian", "addHouseType itemcount = $itemCount")
    }

    /**
     * Changes the caller's list: the entry whose houseType equals the filter is removed before the
     * rest replaces the adapter's contents.
     */
    fun addHouseTypeByFilter(
        list: ArrayList<HouseTypeSettingData>,
        filter: String?
    ) {
        mFilter = filter
        Log.e("lichaojian", "addHouseType filter = $filter")
        val houseTypeSettingData = HouseTypeSettingData(0, filter)
        // remove takes out only the first entry with a matching houseType.
        if (list.contains(houseTypeSettingData)) {
            list.remove(houseTypeSettingData)
        }
        addHouseType(list)
    }

    interface OnHouseTypeItemClickListener {
        fun onHouseTypeItemClick(houseType: String?)
    }

    class HouseTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHouseType: TextView = itemView.findViewById(R.id.tv_house_type)
        val tvHouseTypeCount: TextView = itemView.findViewById(R.id.tv_house_type_count)

    }

    /**
     * The defaults start with count 0 and the default flag set to true.
     */
    init {
        mHouseTypeList = arrayListOf<HouseTypeSettingData>()
        mHouseTypeList.add(HouseTypeSettingData(0, "单间", true))
        mHouseTypeList.add(HouseTypeSettingData(0, "1房1厅", true))
        mHouseTypeList.add(HouseTypeSettingData(0, "2房1厅", true))
    }
}
