/*
 * Turns the overdue rows into list items and reports which row was tapped. The activity fills it
 * through setData for page 1 and addData for later pages. Both methods work on mList, the only
 * copy of the rows that binding reads.
 */
package com.ixvibex.main.ui.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.OverdueTenantData

class OverdueTenantAdapter(private val mOnOverdueItemClickListener: OnOverdueItemClickListener) :
    RecyclerView.Adapter<OverdueTenantAdapter.OverdueTenantHolder>() {

    /**
     * Holds the rows in display order, and getItemCount and binding both read it. It changes only
     * through setData and addData, which tell the view to redraw.
     */
    private var mList = ArrayList<OverdueTenantData.DataBean.ListBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverdueTenantHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.overdue_tenant_item, parent, false)
        return OverdueTenantHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Amounts and day counts are shown through toString, and every row gets the same fixed status
     * label.
     */
    override fun onBindViewHolder(holder: OverdueTenantHolder, position: Int) {
        // The listener reports the bill id of the row bound at this position.
        holder.itemView.setOnClickListener {
            mOnOverdueItemClickListener.onOverdueItemClick(mList[position].billId)
        }

        // 设置数据
        holder.tv_house_number.text = mList[position].houseNumber
        holder.tv_money.text = mList[position].total.toString()
        holder.tv_overdue_time.text = mList[position].limitDate
        holder.tv_day.text = mList[position].delayDays.toString()
        holder.tv_state.text = "未收租"
    }

    /**
     * 设置数据
     */
    fun setData(list: List<OverdueTenantData.DataBean.ListBean?>?) {
        // A null list is ignored, so the previous rows stay. A non-null list, even an empty one,
        // replaces them.
        if (list != null) {
            mList.clear()
            mList.addAll(list as MutableList<OverdueTenantData.DataBean.ListBean>)
            notifyDataSetChanged()
        }
    }

    /**
     * 分页请求，拼接数据
     */
    fun addData(list: List<OverdueTenantData.DataBean.ListBean?>?) {
        // New rows go after the existing ones, so 10 rows plus a page of 5 gives 15. A null list
        // adds nothing.
        if (list != null) {
            mList.addAll(list as MutableList<OverdueTenantData.DataBean.ListBean>)
            notifyDataSetChanged()
        }
    }

    inner class OverdueTenantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_house_number: TextView = itemView.findViewById(R.id.tv_house_number)
        val tv_money: TextView = itemView.findViewById(R.id.tv_money)
        val tv_overdue_time: TextView = itemView.findViewById(R.id.tv_overdue_time)
        val tv_day: TextView = itemView.findViewById(R.id.tv_day)
        val tv_state: TextView = itemView.findViewById(R.id.tv_state)
    }

    /**
     * The activity implements this to open the bill details for a tapped row.
     */
    interface OnOverdueItemClickListener {
        fun onOverdueItemClick(billId: String)
    }

}
