/*
 * Renders one floor's units as a section of the sectioned adapter. The header shows the floor
 * number with 楼 appended. Each item shows the unit's number, fee, renter count and a status icon
 * chosen from its state string. Tapping an item reports the unit's id, its number and this
 * section's floor to the listener. A flag read at construction decides whether the person row or
 * the fee row is visible.
 */
package com.ixvibex.main.ui.building

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class PersonInfoSection(
    onHouseSettingItemClickListener: OnHouseSettingItemClickListener,
    var isShowPersonInfo: Boolean = false,
    val title: Int,
    val list: List<HouseListData.HousesBean.ListBean>,
    sectionParameters: SectionParameters
) : Section(sectionParameters) {
    private val mOnViewHouseholdsItemClickListener = onHouseSettingItemClickListener
    /**
     * The flag is copied once, so later assignments to the public isShowPersonInfo do not change
     * how items bind.
     */
    private val mIsShowPersonInfo = isShowPersonInfo

    /**
     * An empty list gives a section with only its header and no items.
     */
    override fun getContentItemsTotal(): Int {
        return list.size
    }


    /**
     * position indexes list directly, so it counts items within this section only.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.houseNum.text = list[position].num
            holder.tvFee.text = list[position].fee.toString()

            // The lambda captures the position from the current bind, so a recycled view is
            // rebound with the unit it now shows.
            holder.itemView.setOnClickListener {
                mOnViewHouseholdsItemClickListener.onHouseSettingItemClick(
                    list[position].id,
                    list[position].num,
                    title
                )
            }

            holder.tvPersonNum.text = list[position].r.toString()
            // Renewal, expiry, return and related pending states share the purple icon; any other
            // value sets no image, so the view keeps the one it had.
            when (list[position].s) {
                "apply_go_on" -> holder.ivState.setImageResource(R.mipmap.ic_status_purple)// 申请续租
                "rented" -> holder.ivState.setImageResource(R.mipmap.ic_status_gray)// 已出租
                "end" -> holder.ivState.setImageResource(R.mipmap.ic_status_purple)// 房源到期
                "free" -> holder.ivState.setImageResource(R.mipmap.ic_status_green)// 空闲中
                "apply_back" -> holder.ivState.setImageResource(R.mipmap.ic_status_purple)// 申请退房
                "limit" -> holder.ivState.setImageResource(R.mipmap.ic_status_orange)// 上限中
                "go_on_ing" -> holder.ivState.setImageResource(R.mipmap.ic_status_purple)// 续租中
                "back_ing" -> holder.ivState.setImageResource(R.mipmap.ic_status_purple)// 退房中
            }

            // Both visibilities are set on every bind, because recycled holders may carry the
            // other state.
            if (mIsShowPersonInfo) {
                holder.llPerson.visibility = View.VISIBLE
                holder.llFee.visibility = View.GONE
            } else {
                holder.llPerson.visibility = View.GONE
                holder.llFee.visibility = View.VISIBLE
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // For example, a title of 3 shows "3楼".
            holder.floorNum.text = title.toString() + "楼"
        }
    }


    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val tvFee: TextView = itemView.findViewById(R.id.tv_fee)
        val llFee: LinearLayout = itemView.findViewById(R.id.ll_fee)
        val ivState: ImageView = itemView.findViewById(R.id.iv_state)
        val tvState: TextView = itemView.findViewById(R.id.tv_state)
        val tvPersonNum: TextView = itemView.findViewById(R.id.tv_person_num)
        val llPerson: LinearLayout = itemView.findViewById(R.id.ll_person)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
    }


    /**
     * PersonInfoActivity implements this and opens the unit detail screen with the three values.
     */
    interface OnHouseSettingItemClickListener {
        fun onHouseSettingItemClick(id: String, houseNum: String, floor: Int)
    }
}
