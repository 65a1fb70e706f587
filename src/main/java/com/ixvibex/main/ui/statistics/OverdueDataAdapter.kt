/*
 * Lists houses with overdue or outstanding bills, one row each, from a list fixed at construction.
 * Each bind fills in the room, the amount and a state label taken from the title shared by every
 * row. It also sets optional overdue and extension day counts and a level icon. Tapping a row
 * passes that row's billId to the listener. The adapter never changes its list and keeps no other
 * state.
 */
package com.ixvibex.main.ui.statistics

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.SumDelayHouseListData

/**
 * 名称 ： OverdueDataAdapter
 */
class OverdueDataAdapter(
        title: String,
        arrayList: List<SumDelayHouseListData.DataBean.ListBean>,
        onOverdueItemClickListener: OnOverdueItemClickListener
        ) : RecyclerView.Adapter<OverdueDataAdapter.ViewHolder>() {
    private val mOverdueDataList = arrayList
    private val mOnOverdueItemClickListener = onOverdueItemClickListener
    /**
     * Shown as the state text on every row, and also chooses that text's color.
     */
    private val mTitle = title

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.overdue_detail_item, parent, false))
    }

    override fun getItemCount() = mOverdueDataList.size

    /**
     * Each label is hidden or shown again on every bind, so a recycled holder shows its new row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val overdueData = mOverdueDataList[position]
        holder.tvRoom.text = overdueData.houseNumber
        // The amount is fixed to two decimals, so 1234.5 is shown as ¥1234.50.
        holder.tvMoney.text = "¥${String.format("%.2f", overdueData.total)}"
        // Only this one exact title string gets the first color; any other title uses the second.
        if (mTitle == "未收租金"){
            holder.tvState.setTextColor(Color.parseColor("#F7B500"))
        }else{
            holder.tvState.setTextColor(Color.parseColor("#999999"))
        }
        holder.tvState.text = mTitle
        // A day count of zero hides its label; a delayDays of 3 shows the label with 3 in it.
        if (overdueData.delayDays == 0){
            holder.tvOverdue.visibility = View.GONE
        }else{
            holder.tvOverdue.visibility = View.VISIBLE
            holder.tvOverdue.text = "逾期 ${overdueData.delayDays} 天"
        }
        if (overdueData.applyDays == 0){
            holder.tvExtension.visibility = View.GONE
        }else{
            holder.tvExtension.visibility = View.VISIBLE
            holder.tvExtension.text = "延期 ${overdueData.applyDays} 天"
        }
        // Levels 1 and 2 each map to their own icon; any other level hides the image.
        when (overdueData.houseLevel) {
            1 -> {
                holder.ivState.visibility = View.VISIBLE
                holder.ivState.setImageResource(R.mipmap.ic_user_status_four)
            }
            2 -> {
                holder.ivState.visibility = View.VISIBLE
                holder.ivState.setImageResource(R.mipmap.ic_user_status_five)
            }
            else -> holder.ivState.visibility = View.GONE
        }
        // The listener is set again on each bind, so a click sends the billId of the row now
        // shown.
        holder.itemView.setOnClickListener {
            mOnOverdueItemClickListener.onOverdueItemClick(overdueData.billId)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRoom: TextView = itemView.findViewById(R.id.tv_room)
        val tvMoney: TextView = itemView.findViewById(R.id.tv_money)
        val tvState: TextView = itemView.findViewById(R.id.tv_state)
        val tvOverdue: TextView = itemView.findViewById(R.id.tv_overdue)
        val tvExtension: TextView = itemView.findViewById(R.id.tv_extension)
        val ivState: ImageView = itemView.findViewById(R.id.iv_state)
    }

    /**
     * Receives the billId of the tapped row.
     */
    interface OnOverdueItemClickListener{
        fun onOverdueItemClick(billId : String)
    }
}
