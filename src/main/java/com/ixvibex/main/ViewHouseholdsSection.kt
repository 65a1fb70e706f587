/*
 * Shows one floor as a section of a sectioned RecyclerView: a header with the floor number, then
 * one row per household showing its number. The section library asks getContentItemsTotal for the
 * row count, creates holders through getItemViewHolder and getHeaderViewHolder, then calls the
 * bind methods. Tapping a row passes that household's num to the listener given at construction.
 */
package com.ixvibex.main

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.request.HouseTypeListData

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class ViewHouseholdsSection(
    onViewHouseholdsItemClickListener: OnViewHouseholdsItemClickListener,
    val title: Int,
    val list: List<HouseTypeListData.DataBean.FloorsBean.ListBean>,
    sectionParameters: SectionParameters
) : Section(sectionParameters) {

    private val mOnViewHouseholdsItemClickListener: OnViewHouseholdsItemClickListener

    init {
        mOnViewHouseholdsItemClickListener = onViewHouseholdsItemClickListener

    }

    /**
     * The row count is the list size, so an empty list shows only the header.
     */
    override fun getContentItemsTotal(): Int = list.size

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = ItemViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {

            // The library passes a position relative to this section, so it indexes list directly.
            holder.houseNum.text = list[position].num
            holder.rootView.setOnClickListener {
                // The num is read when the row is tapped, using the position captured at bind
                // time.
                val num = list[position].num
                mOnViewHouseholdsItemClickListener.onViewHouseHoldsItemClick(num)
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = HeaderViewHolder(view)

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // The floor number gets a suffix character, so a title of 3 shows as "3楼".
            holder.floorNum.text = "${title}楼"
        }

    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val rootView: RelativeLayout = itemView.findViewById(R.id.rl_view_house_info_root)
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
    }

    /**
     * Implemented by the screen that hosts the sections, to react to a household being chosen.
     */
    interface OnViewHouseholdsItemClickListener {
        fun onViewHouseHoldsItemClick(houseNum:String)
    }
}
