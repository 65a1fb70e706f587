/*
 * Shows one floor's houses as a section of a sectioned RecyclerView adapter. The header holds the
 * floor number, and each item row holds a house number, a status icon and a status text that may
 * be hidden. The section library asks getContentItemsTotal how many rows there are, then creates
 * and binds a holder for each row and one for the header. All row data comes from list by
 * position, and tapping a row passes that house's id, number and status code to the listener given
 * at construction.
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.ContractData
import com.ixvibex.main.R

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * The list is read directly on every count, bind and click, so changes to it appear only after the
 * adapter is notified and the rows are rebound.
 */
class HouseSettingSectionV3(
    onHouseSettingItemClickListener: OnHouseSettingItemClickListener,
    var isShowPersonInfo: Boolean=false,
    val title: Int,
    val list: MutableList<ContractData.DataBean.ListBean>,
    sectionParameters: SectionParameters

) : Section(sectionParameters) {

    private val mOnViewHouseholdsItemClickListener: OnHouseSettingItemClickListener =
        onHouseSettingItemClickListener

    private val mIsShowPersonInfo = isShowPersonInfo


    override fun getContentItemsTotal(): Int {
        return list.size // number of items of this section
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        // return a custom instance of ViewHolder for the items of this section
        return ItemViewHolder(view)
    }


    /**
     * Sets the house number, the click handler and the status views for one row. Holders are
     * recycled, so each known status branch sets its own icon, and where text is shown, its text
     * and color too, so the new row does not keep values from the row this holder showed before.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.houseNum.text = list[position].num

            // The lambda reads id, num and s from list when the tap happens, using the position
            // this row was bound with, not the values as they were at bind time.
            holder.itemView.setOnClickListener {
                mOnViewHouseholdsItemClickListener.onHouseSettingItemClick(
                    list[position].id,
                    list[position].num,
                    list[position].s
                )
            }

            // Only these five status codes change the views. Any other code leaves the icon and
            // text as they were before this bind; the text shows unless the house is free.
            holder.tvState.visibility = View.VISIBLE
            when (list[position].s) {
                "free" -> {//空闲
                    // Hiding the text is enough for free, so no text or color is set in this
                    // branch.
                    holder.tvState.visibility = View.GONE
                    holder.ivState.setImageResource(R.mipmap.ic_status_green)

                }
                "sign" -> {//签约
                    // Only sign takes its text from the item's t field; the other visible states
                    // use fixed strings.
                    holder.tvState.text = list[position].t //设置文本
                    holder.tvState.setTextColor(Color.parseColor("#3587FE")) //设置字体颜色
                    holder.ivState.setImageResource(R.mipmap.ic_status_gray)

                }
                "end" -> {//到期
                    holder.tvState.text = "租约到期"
                    holder.tvState.setTextColor(Color.parseColor("#436BED"))
                    holder.ivState.setImageResource(R.mipmap.ic_status_purple)

                }
                "waiting" -> {//等待签约
                    holder.tvState.text = "等待签约"
                    holder.tvState.setTextColor(Color.parseColor("#F7B500"))
                    holder.ivState.setImageResource(R.mipmap.ic_status_orange)

                }
                "no_sign" -> {//暂未签订
                    holder.tvState.text = "暂未签订"
                    holder.tvState.setTextColor(Color.parseColor("#F7B500"))
                    holder.ivState.setImageResource(R.mipmap.ic_status_orange)

                }
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        // return a custom instance of ViewHolder for the header of this section
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // The floor number is followed by a fixed suffix, so a title of 3 is shown as 3 with
            // that suffix after it.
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
     * The state argument is the raw status code, such as free or sign, not the text shown in the
     * row.
     */
    interface OnHouseSettingItemClickListener {
        fun onHouseSettingItemClick(

            houseId: String,

            houseNum: String,

            state: String
        )
    }
}
