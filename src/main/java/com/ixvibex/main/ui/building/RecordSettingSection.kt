/*
 * Renders one floor as a section of a sectioned RecyclerView. The header shows the floor number
 * taken from title, and each item shows one entry of list with its number, a status icon and a
 * reading. Item clicks are passed to the listener along with the section's title, so the receiver
 * can tell which floor and which item was tapped.
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.building.data.RecordListData

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class RecordSettingSection(
    onRecordSettingItemClickListener: OnRecordSettingItemClickListener,
    val title: Int,
    val list: List<RecordListData.DataBean.ListBean>,
    sectionParameters: SectionParameters
) :
    Section(sectionParameters) {
    /**
     * Listener given in the constructor, called once per item click.
     */
    private val mOnViewHouseholdsItemClickListener =
        onRecordSettingItemClickListener

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val tv_degree: TextView = itemView.findViewById(R.id.tv_degree)
        val ivState: ImageView = itemView.findViewById(R.id.iv_state)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    }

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

            holder.itemView.setOnClickListener {
                // position is the index within this section's own list, the same index used to
                // read list here, and title identifies the section.
                mOnViewHouseholdsItemClickListener.onRecordSettingItemClick(position, title)
            }
            // The purple icon is used when s is "no" or ld is "--". Every other entry gets the
            // gray icon.
            if (list[position].s == "no" || list[position].ld == "--") {
                holder.ivState.setImageResource(R.mipmap.ic_status_purple)
            } else {
                holder.ivState.setImageResource(R.mipmap.ic_status_gray)
            }
            // The strings are compared by value. For example, ld "--" with last "120" and current
            // "120" shows the current reading "120" under the 表数 label. If last were "100"
            // instead, the offset is shown under the 使用 label.
            if (list[position].ld == "--" && list[position].last == list[position].current) {
                holder.tvTitle.text = "表数"
                holder.tv_degree.text = list[position].current
                holder.tv_degree.setTextColor(Color.parseColor("#435EED"))
            } else {
                holder.tvTitle.text = "使用"
                holder.tv_degree.text = list[position].offset
                holder.tv_degree.setTextColor(Color.parseColor("#3587FE"))
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        // return a custom instance of ViewHolder for the header of this section
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // Builds the header text from the numeric title plus a fixed suffix, so title 3 gives
            // "3楼".
            holder.floorNum.text = title.toString() + "楼"
        }
    }

    interface OnRecordSettingItemClickListener {
        /**
         * fn receives the section's title value.
         */
        fun onRecordSettingItemClick(position: Int, fn: Int)
    }

}
