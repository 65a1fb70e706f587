/*
 * Shows one floor's houses as a section of a sectioned RecyclerView adapter, and marks each house
 * as free or as owing a fee. The section library gets the row count from list, creates a holder
 * for each row and for the header, and binds them by position. The header shows the floor number.
 * Each row shows the house number, a green icon when free and otherwise an orange icon with the
 * fee. Tapping a row sends the house id, number, floor and status code to the listener.
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.building.data.TimeRecordDatas

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * The layout matches the other house-setting section, but the items here are time-record entries,
 * and the text shows a fee instead of a contract state.
 */
class HouseSettingSectionV4(
    onHouseSettingItemClickListener: OnHouseSettingItemClickListener,
    var isShowPersonInfo: Boolean = false,
    val title: Int,
    val list: MutableList<TimeRecordDatas.DataBean.ListBean>,
    sectionParameters: SectionParameters

) : Section(sectionParameters) {

    private val mOnViewHouseholdsItemClickListener: OnHouseSettingItemClickListener =
        onHouseSettingItemClickListener


    override fun getContentItemsTotal(): Int {
        return list.size // number of items of this section
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        // return a custom instance of ViewHolder for the items of this section
        return ItemViewHolder(view)
    }


    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.houseNum.text = list[position].num

            // Both id and num are read from list when the tap happens, and title is passed on as
            // the floor.
            holder.itemView.setOnClickListener {
                mOnViewHouseholdsItemClickListener.onHouseSettingItemClick(
                    list[position].id,
                    list[position].num,
                    title,list[position].s
                )
            }

            // Only free is treated on its own. Every other status, including an empty or unknown
            // one, goes to the fee branch.
            if (list[position].s == "free") {//空闲
                holder.tvState.visibility = View.GONE
                holder.ivState.setImageResource(R.mipmap.ic_status_green)
            } else {//欠费
                // A recycled holder may have been hidden by an earlier free row, so the text has
                // to be shown again here.
                holder.tvState.visibility = View.VISIBLE
                // The fee is formatted with two decimals in the default locale, so a fee of 12.5
                // shows as 12.50.
                holder.tvState.text = String.format("%.2f",list[position].fee)//设置文本
                holder.tvState.setTextColor(Color.parseColor("#3587FE")) //设置字体颜色
                holder.ivState.setImageResource(R.mipmap.ic_status_orange)

            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        // return a custom instance of ViewHolder for the header of this section
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            holder.floorNum.text = "$title" + "楼"
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { // 头
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { // 内容
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val ivState: ImageView = itemView.findViewById(R.id.iv_state)
        val tvState: TextView = itemView.findViewById(R.id.tv_state)


    }

    /**
     * This listener differs from the other section's by its extra floor argument, which carries
     * the section's title.
     */
    interface OnHouseSettingItemClickListener {
        fun onHouseSettingItemClick(

            houseId: String,

            houseNumber: String,

            floor:Int,
            status: String
        )
    }
}
