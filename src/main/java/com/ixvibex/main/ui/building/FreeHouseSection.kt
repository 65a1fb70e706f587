/*
 * One floor of the house grid inside a sectioned adapter. It has a header with the floor number,
 * then one cell per house showing its number and fee. Each cell's look is chosen from the house's
 * status string. A tap passes the house id to the listener, which is the hosting activity.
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

class FreeHouseSection(
    private val mOnViewHouseholdsItemClickListener: OnHouseSettingItemClickListener,
    val title: Int,
    val list: List<FreeHouseData.HousesBean.FloorsBean.ListBean>,
    sectionParameters: SectionParameters
) : Section(sectionParameters) {

    /**
     * Counts the house cells only; the Section base class accounts for the header itself.
     */
    override fun getContentItemsTotal(): Int {
        return list.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * position is relative to this section, so it indexes list directly.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.houseNum.text = list[position].num
            holder.tvFee.text = list[position].fee.toString()
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mOnViewHouseholdsItemClickListener.onHouseSettingItemClick(list.get(position).id)
                }
            })
            // Holders are recycled, so each branch sets both visibilities. "end" and "limit" show
            // a status label and hide the fee. "rented" and "free" show the fee and differ only by
            // icon. Any other status string changes nothing, so the cell keeps what the recycled
            // holder last showed.
            when (list[position].s) {
                "rented" //  已出租，未到期
                -> {
                    holder.tvState.visibility = View.GONE
                    holder.llFee.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_gray)
                }
                "end" //  已出租，到期
                -> {
                    holder.tvState.visibility = View.VISIBLE
                    holder.llFee.visibility = View.GONE
                    holder.tvState.text = "租约到期"
                    // The hex literal is a Long above Int.MAX_VALUE, so toInt() turns it into the
                    // signed ARGB int that setTextColor takes; the leading ff alpha byte makes it
                    // opaque.
                    holder.tvState.setTextColor(0xff436bed.toInt())
                    holder.ivState.setImageResource(R.mipmap.ic_status_purple)
                }
                "free" //  空闲
                -> {
                    holder.tvState.visibility = View.GONE
                    holder.llFee.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_green)
                }
                "limit" // 即将到期
                -> {
                    holder.tvState.visibility = View.VISIBLE
                    holder.llFee.visibility = View.GONE
                    holder.tvState.text = "即将到期"
                    holder.tvState.setTextColor(0xfff7b500.toInt())
                    holder.ivState.setImageResource(R.mipmap.ic_status_orange)
                }
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // title holds the floor number fn, so floor 3 shows "3" followed by the floor suffix.
            holder.floorNum.text = title.toString() + "楼"
        }
    }

    /**
     * Differs from the FreeHouseAdapter listener of the same name: this one carries a house id,
     * not a type.
     */
    interface OnHouseSettingItemClickListener {
        fun onHouseSettingItemClick(houseId: String)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val tvFee: TextView = itemView.findViewById(R.id.tv_fee)
        val llFee: LinearLayout = itemView.findViewById(R.id.ll_fee)
        val ivState: ImageView = itemView.findViewById(R.id.iv_state)
        val tvState: TextView = itemView.findViewById(R.id.tv_state)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
    }
}
