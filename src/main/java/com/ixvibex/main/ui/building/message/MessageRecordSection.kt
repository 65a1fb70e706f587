/*
 * Renders one message record as a section with a header row and an optional content row holding
 * the message body. Tapping the header flips the section's own expanded flag and the arrow icon,
 * then asks the listener to redraw. The library then reads the content count again and binds or
 * drops the body row.
 */
package com.ixvibex.main.ui.building.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.building.message.data.MessageRecordData
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * The header and content layouts are fixed for every section; the record passed in supplies the
 * time, title, channel and body.
 */
class MessageRecordSection(val messageRecordData: MessageRecordData.DataBean.ListBean) :
    Section(
        SectionParameters.builder()
            .itemResourceId(R.layout.item_message_content)
            .headerResourceId(R.layout.item_message_header_title)
            .build()
    ) {

    /**
     * Kept on the section rather than on a holder, so the state survives recycling and rebinds;
     * every section starts collapsed.
     */
    private var isExpanded = false
    /**
     * Stays null until setOnNotifyListener is called; without it a tap flips the state but nothing
     * redraws.
     */
    private var mOnNotifyListener: OnNotifyListener? = null

    /**
     * Collapsed sections contribute only their header, so the adapter's item count changes as
     * sections expand; the activity pages by section count instead.
     */
    override fun getContentItemsTotal(): Int {
        // One content item when expanded, none when collapsed
        return if (isExpanded)
            1
        else
            0
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.tvMessageContent.text = messageRecordData.body
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            holder.tvTime.text = messageRecordData.setupTime
            holder.tvType.text = messageRecordData.title
            // Only "min" and "sms" set a channel icon; any other value leaves the image view as it
            // was.
            when (messageRecordData.terminalType) {
                "min" -> {
                    holder.iv_type.setImageResource(R.mipmap.ic_channel_one)
                }
                "sms" -> {
                    holder.iv_type.setImageResource(R.mipmap.ic_channel_two)
                }
            }

            // Selected means collapsed, the opposite of isExpanded.
            holder.iv_expand.isSelected = !isExpanded

            holder.itemView.setOnClickListener {
                // The icon is flipped directly so the tap shows at once; the redraw that follows
                // rebinds the header and sets it again from isExpanded, which gives the same
                // result.
                holder.iv_expand.isSelected = !holder.iv_expand.isSelected
                isExpanded = !isExpanded
                if (mOnNotifyListener != null) {
                    mOnNotifyListener!!.onNotify()
                }
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    fun setOnNotifyListener(onNotifyListener: OnNotifyListener) {
        mOnNotifyListener = onNotifyListener
    }

    inner class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        val tvType: TextView = itemView.findViewById(R.id.tv_type)
        val iv_type: ImageView = itemView.findViewById(R.id.iv_type)
        val iv_expand: ImageView = itemView.findViewById(R.id.iv_expand)
    }

    interface OnNotifyListener {
        fun onNotify()
    }

    inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvMessageContent: TextView = itemView.findViewById(R.id.tv_message_content)
    }
}
