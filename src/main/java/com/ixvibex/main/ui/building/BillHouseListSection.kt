/*
 * Builds one floor's block in a sectioned RecyclerView of billed houses. The block is a header
 * naming the floor, then one row per ListBean with the house number, its total to two decimals and
 * whether it has been collected. A row tap goes to the listener with the bill id, the house id and
 * this section's floor number, so the host can tell which bill was picked.
 */
package com.ixvibex.main.ui.building

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.BillHouseListData.DataBean.ListBean
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * title holds the floor number; it labels the header and is passed back as the floor on every row
 * tap.
 */
class BillHouseListSection(
    onBillHouseItemClickListener: OnBillHouseItemClickListener, val title: Int,
    val list: MutableList<ListBean>, sectionParameters: SectionParameters
) :
    Section(sectionParameters) {

    private val mOnBillHouseItemClickListener: OnBillHouseItemClickListener = onBillHouseItemClickListener
    override fun getContentItemsTotal(): Int {
        return list.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.houseNum.text = list[position].num
            // A total of 12.5 shows as "12.50"; String.format uses the default locale, so the
            // decimal separator follows it.
            holder.tvFee.text = String.format("%.2f",list[position].total)
            // The listener reads list[position] when tapped, using the position captured at bind
            // time.
            holder.itemView.setOnClickListener {
                mOnBillHouseItemClickListener.onBillHouseItemClick(
                    list[position].billId,
                    list[position].id,
                    title
                )

            }
            // Any positive got marks the row as collected with the grey icon; zero or less shows
            // the orange uncollected state.
            if (list[position].got > 0) {
                holder.ivState.setImageResource(R.mipmap.ic_status_gray)
                holder.tv_title.text = "已收"
            } else {
                holder.ivState.setImageResource(R.mipmap.ic_status_orange)
                holder.tv_title.text = "未收"

            }

        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // For title 3 the header reads "3楼".
            holder.floorNum.text = "${title}楼"
        }
    }

    class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val tvFee: TextView = itemView.findViewById(R.id.tv_fee)
        val ivState: ImageView = itemView.findViewById(R.id.iv_state)
        val tv_title: TextView = itemView.findViewById(R.id.tv_title)

    }

    class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
    }

    /**
     * Implemented by the host screen; houseId carries the bean's id field and floor carries the
     * section's title.
     */
    interface OnBillHouseItemClickListener {

        fun onBillHouseItemClick(billId: String, houseId: String, floor: Int)
    }
}
