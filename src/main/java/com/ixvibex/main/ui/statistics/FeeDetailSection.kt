/*
 * Builds one collapsible block of a sectioned RecyclerView list: a header row showing a fee name
 * and total, followed by one row per fee basis item. The header text comes from the constructor
 * strings, and the rows come from a copy of feeData taken once at construction. The row count
 * follows feeData and the isExpanded flag, which setExpanded flips. The list redraws only after
 * the caller notifies the adapter that hosts this section.
 */
package com.ixvibex.main.ui.statistics

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.HistoryBillDetailData

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class FeeDetailSection(
    title: String,
    fee: String,
    val feeData: List<HistoryBillDetailData.DataBean.BasesBean>?
) :
    Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.fee_detail_item)
            .headerResourceId(R.layout.fee_detail_header)
            .build()
    ) {
    private val mFeeName: String = title
    private val mFee: String = fee
    /**
     * Snapshot of feeData, filled in init; rows are bound from this copy, while the row count is
     * read from feeData itself.
     */
    private val mList = mutableListOf<HistoryBillDetailData.DataBean.BasesBean>()

    private var isExpanded = true

    init {
        feeData?.let { l ->
            mList.clear()
            mList.addAll(l)
        }
    }

    /**
     * With three items the section reports 3 rows while expanded and 0 after one setExpanded call;
     * a null feeData always gives 0, so only the header shows.
     */
    override fun getContentItemsTotal(): Int = if (feeData == null) 0 else if (isExpanded) feeData.size else 0

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.tv_fee_name.text = mList[position].name
            // A price of 2 with unit "t" shows as "¥2/t".
            holder.tv_fee_unit_price.text = "¥${mList[position].price}/${mList[position].unit}"
            holder.tv_last_degree.text = mList[position].last
            holder.tv_current_degree.text = mList[position].current
            holder.tv_current_use.text = mList[position].offset.toString()
            holder.tv_fee.text = mList[position].fee.toString()
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            holder.tv_fee_name.text = mFeeName
            holder.tv_fee.text = mFee
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    /**
     * Only flips the flag; the adapter holding this section must be notified afterwards for the
     * rows to appear or vanish.
     */
    fun setExpanded() {
        isExpanded = !isExpanded
    }

    inner class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tv_fee_name: TextView = itemView.findViewById(R.id.tv_fee_name)
        val tv_fee : TextView = itemView.findViewById(R.id.tv_fee)
    }

    inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tv_fee_name : TextView = itemView.findViewById(R.id.tv_fee_name)
        val tv_fee_unit_price : TextView = itemView.findViewById(R.id.tv_fee_unit_price)
        val tv_fee : TextView = itemView.findViewById(R.id.tv_fee)
        val tv_last_degree : TextView = itemView.findViewById(R.id.tv_last_degree)
        val tv_current_degree : TextView = itemView.findViewById(R.id.tv_current_degree)
        val tv_current_use : TextView = itemView.findViewById(R.id.tv_current_use)
    }

}
