/*
 * Shows fee entries with a name, a validity label and an amount, reports taps, and sums the
 * amounts. setData replaces the rows. onBindViewHolder binds each row and forwards its click to
 * the listener given in the constructor. totalValue adds up the fees of the current rows.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.building.data.TimeRecordData

class TimeRecordAdapter(private val mOnItemClickListener: OnItemClickListener) : RecyclerView.Adapter<TimeRecordAdapter.TimeRecordHolder>() {

    private val mList = ArrayList<TimeRecordData.DataBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeRecordHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.time_record_activity_item, parent, false)
        return TimeRecordHolder(view)
    }

    /**
     * A null list is ignored and the current rows stay shown.
     */
    fun setData(data: List<TimeRecordData.DataBean>?){
        data?.let {
            mList.clear()
            mList.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Sums fee over all rows: fees 12.5 and 7.5 give 20.0, and an empty list gives 0.
     */
    fun totalValue():Float{
       return mList.map {
            it.fee
        }.sum()

    }

    override fun onBindViewHolder(holder: TimeRecordHolder, position: Int) {
        val item = mList[position]
        holder.tvName.text = item.name
        // Only "once" and "every" set the label; any other type leaves the text as it was.
        if (item.type == "once"){
            holder.tvType.text = "本月有效"
        }else if (item.type == "every"){
            holder.tvType.text = "长期有效"
        }
        // Formatted to two decimals, so a fee of 7.5 shows as ¥7.50.
        holder.tvValue.text ="¥"+ String.format("%.2f", item.fee)

        holder.itemView.setOnClickListener {
            mOnItemClickListener.onItemClick(item)
        }

    }

    inner class TimeRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         val tvName = itemView.findViewById<TextView>(R.id.tv_name)
         val tvValue = itemView.findViewById<TextView>(R.id.tv_value)
         val tvType = itemView.findViewById<TextView>(R.id.tv_fee_type)
    }


    interface OnItemClickListener{
        fun onItemClick(data: TimeRecordData.DataBean)
    }


}
