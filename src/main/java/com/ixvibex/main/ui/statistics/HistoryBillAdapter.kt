/*
 * Lists past bills as rows showing a date and a bill-type label, and reports a tapped row's billId
 * to the listener given at construction. Data arrives through setData, which replaces the whole
 * list and redraws every row.
 */
package com.ixvibex.main.ui.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.HistoryBillData

class HistoryBillAdapter(
    private val mOnHistoryBillItemClickListener: OnHistoryBillItemClickListener
) :
    RecyclerView.Adapter<HistoryBillAdapter.HistoryBillHolder>() {

    private val mList = mutableListOf<HistoryBillData.DataBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryBillHolder {
        return HistoryBillHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.history_bill_item, parent, false)
        )
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: HistoryBillHolder, position: Int) {
        holder.tvDate.text = mList[position].date

        // Only the three known billType values set a label; any other value writes nothing here,
        // so the view keeps whatever text it already held.
        when(mList[position].billType) {
            "normal" -> {
                holder.tvBillType.text = "月账单"
            }
            "end" -> {
                holder.tvBillType.text = "退租账单"
            }
            "start" -> {
                holder.tvBillType.text = "出租账单"
            }
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The position is captured when the row is bound, and the billId is read from
                // mList only when the click happens.
                mOnHistoryBillItemClickListener.onHistoryBillItemClick(mList[position].billId)
            }

        })
    }

    /**
     * A null argument is ignored and the current rows stay; a non-null list, even an empty one,
     * replaces them.
     */
    fun setData(data : List<HistoryBillData.DataBean>?) {
        data?.let { l ->
            mList.clear()
            mList.addAll(l)
            notifyDataSetChanged()
        }
    }

    inner class HistoryBillHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvDate = itemView.findViewById<TextView>(R.id.tv_date)
        var tvBillType = itemView.findViewById<TextView>(R.id.tv_biil_type)
    }

    interface OnHistoryBillItemClickListener {
        fun onHistoryBillItemClick(billId : String)
    }
}
