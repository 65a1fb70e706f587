/*
 * Lists charge order records, each with an order type label, its setup time, the CNY paid and the
 * points got, the last two shown to two decimals. The activity calls setData for a first page or a
 * refresh and addData to append further pages. Both calls ignore null or empty input.
 */
package com.ixvibex.main.ui.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.me.data.RedeemRecordData

class RedeemRecordAdapter : RecyclerView.Adapter<RedeemRecordAdapter.RedeemPointsViewHolder>() {
    private val mData = mutableListOf<RedeemRecordData.DataBean.ListBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedeemPointsViewHolder =
        RedeemPointsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_redeem_record, parent, false)
        )

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RedeemPointsViewHolder, position: Int) {
        // Only the "custom" and "fix" order types set a label; for any other type this method does
        // not set the text.
        if (mData[position].orderType == "custom") {
            holder.tv_order_type.text = "自定义兑换"
        } else if (mData[position].orderType == "fix") {
            holder.tv_order_type.text = "定额兑换"
        }
        holder.tv_setup_time.text = mData[position].setupTime
        // For example, a cny of 12.5 is shown as ¥12.50.
        holder.tv_cny.text = "¥${String.format("%.2f",mData[position].cny)}"
        holder.tv_got.text = String.format("%.2f",mData[position].got)
    }

    fun setData(data: List<RedeemRecordData.DataBean.ListBean>?) {
        if (!data.isNullOrEmpty()) {
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun addData(data: List<RedeemRecordData.DataBean.ListBean>?) {
        if (!data.isNullOrEmpty()) {
            // New rows go after the existing ones, yet the whole list is redrawn rather than only
            // the inserted range.
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    class RedeemPointsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_order_type = itemView.findViewById<TextView>(R.id.tv_order_type)
        val tv_setup_time = itemView.findViewById<TextView>(R.id.tv_setup_time)
        val tv_cny = itemView.findViewById<TextView>(R.id.tv_cny)
        val tv_got = itemView.findViewById<TextView>(R.id.tv_got)
    }
}
