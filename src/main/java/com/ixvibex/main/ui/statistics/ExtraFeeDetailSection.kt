/*
 * Renders one collapsible group of extra-fee rows inside a sectioned RecyclerView adapter: a
 * header showing the group's name and total, then one row per extras entry. The constructor copies
 * the given list into mList. The row count comes from feeData and the expanded flag, and the
 * adapter then asks for a binding for each position within that count.
 */
package com.ixvibex.main.ui.statistics

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.HistoryBillDetailData

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

class ExtraFeeDetailSection(private val  mFeeName :String,private val  mFee :String, val feeData : List<HistoryBillDetailData.DataBean.ExtrasBean>?)
    : Section(SectionParameters.builder()
    .itemResourceId(R.layout.extra_fee_detail_item)
    .headerResourceId(R.layout.fee_detail_header)
    .build()) {
    /**
     * Starts expanded, so the rows show on first display; when false, the section reports zero
     * items and only the header is drawn.
     */
    private var isExpanded: Boolean = true
    private val mList: ArrayList<HistoryBillDetailData.DataBean.ExtrasBean> = ArrayList()
    init {
        if(null != feeData) {
            mList.clear()
            mList.addAll(feeData)
        }

    }
    /**
     * A null list gives zero rows even when expanded; for example, three extras give 3 rows when
     * expanded and 0 when collapsed.
     */
    override fun getContentItemsTotal(): Int {
        return if(null == feeData) {
            0
        } else  if (isExpanded) {
            //Item总数
             feeData.size
        } else {
            0
        }
    }
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // The position counts only this section's rows, and it stays below mList.size because
            // mList holds the same entries as feeData.
            holder.tv_fee_name.text = mList.get(position).name
            holder.tv_fee.text = mList.get(position).fee.toString()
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
     * Each call flips the flag; the new row count shows only once the adapter re-reads it and
     * redraws.
     */
    fun setExpanded() {
        isExpanded = !isExpanded
    }
    inner  class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)   {
        val tv_fee_name :TextView = itemView.findViewById(R.id.tv_fee_name)
        val tv_fee :TextView = itemView.findViewById(R.id.tv_fee)
    }
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)   {
        val tv_fee_name :TextView = itemView.findViewById(R.id.tv_fee_name)
        val tv_fee :TextView = itemView.findViewById(R.id.tv_fee)
    }

}
