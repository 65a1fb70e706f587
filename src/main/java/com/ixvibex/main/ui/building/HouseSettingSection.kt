/*
 * Renders one floor of rooms as a section for the sectionedrecyclerviewadapter library, with a
 * header holding the floor label and one row per entry of list. The library takes the row count
 * from getContentItemsTotal, builds holders through getItemViewHolder and getHeaderViewHolder,
 * then calls the two bind methods with a row position. Binding a row reads list[position] for the
 * room number, the fee, the r count and the state string s, and s decides which views show and
 * which icon is set. A row click passes the entry's id, the floor title and s to the
 * OnHouseSettingItemClickListener given at construction.
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * title is both the floor number in the header text and the floor argument of clicks; list is read
 * by position, so its order is the row order on screen.
 */
class HouseSettingSection(onHouseSettingItemClickListener: OnHouseSettingItemClickListener, var isShowPersonInfo: Boolean = false, val title: Int, val list: List<HouseListData.HousesBean.ListBean>, sectionParameters: SectionParameters) : Section(sectionParameters) {
    private val mOnViewHouseholdsItemClickListener: OnHouseSettingItemClickListener = onHouseSettingItemClickListener
    private val mIsShowPersonInfo: Boolean = isShowPersonInfo

    /**
     * An empty list gives a section with no item rows.
     */
    override fun getContentItemsTotal(): Int = list.size

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder= ItemViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left untouched.
        if (holder is ItemViewHolder) {
            holder.houseNum.text = list[position].num

            val fee = list[position].fee
            // Very large fees are cut to their first five characters
            if(fee>99999){
                holder.tvFee.text =fee.toString().substring(0,5)+"..."

            }else{
                // Two decimals, so 12.5 shows as "12.50".
                holder.tvFee.text = String.format("%.2f", fee)

            }
            // The listener captures position from this bind and indexes list again when the click
            // happens, so it sends the values at that index at click time.
            holder.itemView.setOnClickListener {
                mOnViewHouseholdsItemClickListener.onHouseSettingItemClick(list[position].id,title,list[position].s)
            }
            holder.tvPersonNum.text = list[position].r.toString()
            // rented and free show tvTitle and the fee row and hide the state label; the other six
            // states hide tvTitle and the fee row and show the state label with its own text and
            // color. A state that matches no branch sets none of these views, so a reused holder
            // keeps the look of the row it last showed.
            when (list[position].s) {
                "apply_go_on" -> {
                    holder.tvTitle.visibility = View.GONE
                    holder.llFee.visibility = View.GONE
                    holder.tvState.text = "续租申请中"
                    holder.tvState.setTextColor(Color.parseColor("#ABB3CA"))
                    holder.tvState.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_purple)
                }
                "rented" -> {
                    holder.tvTitle.visibility = View.VISIBLE
                    holder.tvState.visibility = View.GONE
                    holder.llFee.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_gray)
                }
                "end" -> {
                    holder.tvTitle.visibility = View.GONE
                    holder.llFee.visibility = View.GONE
                    holder.tvState.text = "已到期"
                    holder.tvState.setTextColor(Color.parseColor("#436BED"))
                    holder.tvState.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_purple)
                }
                "free" -> {
                    holder.tvTitle.visibility = View.VISIBLE
                    holder.tvState.visibility = View.GONE
                    holder.llFee.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_green)
                }
                "apply_back" -> {
                    holder.tvTitle.visibility = View.GONE
                    holder.llFee.visibility = View.GONE
                    holder.tvState.text = "退租申请中"
                    holder.tvState.setTextColor(Color.parseColor("#333333"))
                    holder.tvState.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_purple)
                }
                "limit" -> {
                    holder.tvTitle.visibility = View.GONE
                    holder.llFee.visibility = View.GONE
                    holder.tvState.text = "即将到期"
                    holder.tvState.setTextColor(Color.parseColor("#F7B500"))
                    holder.tvState.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_orange)
                }
                "go_on_ing" -> {
                    holder.tvTitle.visibility = View.GONE
                    holder.tvState.visibility = View.VISIBLE
                    holder.tvState.text = "续租办理中"
                    holder.tvState.setTextColor(Color.parseColor("#ABB3CA"))
                    holder.llFee.visibility = View.GONE
                    holder.ivState.setImageResource(R.mipmap.ic_status_purple)
                }
                "back_ing" -> {
                    holder.tvTitle.visibility = View.GONE
                    holder.llFee.visibility = View.GONE
                    holder.tvState.text = "退租办理中"
                    holder.tvState.setTextColor(Color.parseColor("#333333"))
                    holder.tvState.visibility = View.VISIBLE
                    holder.ivState.setImageResource(R.mipmap.ic_status_purple)
                }
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder =HeaderViewHolder(view)


    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // For a title of 3 the header reads "3楼".
            holder.floorNum.text = "$title" + "楼"
        }
    }

    /**
     * Child views are found once, when the holder is created, so each bind only sets values on
     * them.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val tvFee: TextView = itemView.findViewById(R.id.tv_fee)
        val llFee:LinearLayout=itemView.findViewById(R.id.ll_fee)
        val ivState: ImageView = itemView.findViewById(R.id.iv_state)
        val tvState: TextView = itemView.findViewById(R.id.tv_state)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvPersonNum: TextView = itemView.findViewById(R.id.tv_person_num)
        val llPerson: LinearLayout = itemView.findViewById(R.id.ll_person)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
    }

    /**
     * houseId comes from the entry's id, floor from the section's title and state from the entry's
     * s, in the order the row click sends them.
     */
    interface OnHouseSettingItemClickListener{
        fun onHouseSettingItemClick(houseId:String,floor:Int,state: String)
    }
}
