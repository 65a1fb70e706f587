/*
 * Shows one row per extra charge of a bill in a RecyclerView. setData copies the given entries
 * into mList and redraws the list, and onBindViewHolder reads the entry at each position from
 * mList to fill the row's four TextViews.
 */
package com.ixvibex.main.ui.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.SumBillData

import java.util.ArrayList

class SumBillAdapter : RecyclerView.Adapter<SumBillAdapter.SumBillViewHolder>() {

    /**
     * Holds the adapter's own list, which is filled by addAll in setData and is never the caller's
     * list, so the adapter's rows change only when setData is called.
     */
    private val mList = ArrayList<SumBillData.DataBean.BillBean.ExtrasBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SumBillViewHolder {
        return SumBillViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.sum_bill_item,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: SumBillViewHolder, position: Int) {
        holder.tv_title.text = mList[position].name
        // Rows are recycled, so each branch sets visibility both ways. Without the VISIBLE branch,
        // a row that once had no unit would keep the count and price hidden after it is reused.
        if (mList[position].unit.isEmpty()) {
            holder.tv_count.visibility = View.GONE
            holder.tv_unit_price.visibility = View.GONE
        } else {
            holder.tv_count.visibility = View.VISIBLE
            holder.tv_unit_price.visibility = View.VISIBLE
            holder.tv_count.text = "${mList[position].offset.toInt()}"
            holder.tv_unit_price.text =
                "¥${String.format("%.2f", mList[position].price)}/${mList[position].unit}"
        }
        holder.tv_fee.text = "¥${String.format("%.2f", mList[position].fee)}"
    }

    fun setData(extras: ArrayList<SumBillData.DataBean.BillBean.ExtrasBean>) {
        // An empty list clears the previous month's rows.
        mList.clear()
        mList.addAll(extras)
        // The whole list may change, so every row is rebound rather than only the changed
        // positions.
        notifyDataSetChanged()
    }

    /**
     * Each row's views are looked up once, when it is inflated, so binding does no findViewById
     * calls.
     */
    class SumBillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        val tv_count = itemView.findViewById<TextView>(R.id.tv_count)
        val tv_unit_price = itemView.findViewById<TextView>(R.id.tv_unit_price)
        val tv_fee = itemView.findViewById<TextView>(R.id.tv_fee)
    }
}
