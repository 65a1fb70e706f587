/*
 * Shows a list of fee adjustment records for one house, each row giving the change amount with an
 * up or down icon, the old and new fee, and two times. Callers fill the backing list through
 * setData, which replaces it, or addData, which appends to it. Both redraw the whole list, and
 * onBindViewHolder reads the row at the bound position.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.building.message.data.HouseFeeChangeRecordData

class SingleHouseAdjustRecordAdapter :
    RecyclerView.Adapter<SingleHouseAdjustRecordAdapter.ViewHolder>() {

    /**
     * Backing rows for the list; getItemCount and onBindViewHolder read it, and only setData and
     * addData change it.
     */
    private val mSingleHouseAdjustRecordDataList =
        ArrayList<HouseFeeChangeRecordData.HouseFeeChangeRecordDataBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.house_adjustment_record_item,
                parent,
                false
            )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mSingleHouseAdjustRecordDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mSingleHouseAdjustRecordDataList[position]
        // changeFee is read as a float only to pick the sign. "50" shows as "+50" with the up
        // icon, while "0" or "-20" show unchanged with the down icon.
        if (data.changeFee.toFloat() > 0) {
            holder.tvAdjustMoney.text = "+" + data.changeFee
            holder.ivTips.setImageResource(R.mipmap.ic_rent_up)
        } else {
            holder.tvAdjustMoney.text = data.changeFee.toString()
            holder.ivTips.setImageResource(R.mipmap.ic_rent_down)
        }
        holder.tvPreFee.text = data.oldFee
        holder.tvCurFee.text = data.newFee
        holder.tvCreateTime.text = data.setupTime
        holder.tvImplementTime.text = data.changeDate
    }

    /**
     * Replaces every row, so passing an empty list clears the display.
     */
    fun setData(list: List<HouseFeeChangeRecordData.HouseFeeChangeRecordDataBean>) {
        mSingleHouseAdjustRecordDataList.clear()
        mSingleHouseAdjustRecordDataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Adds a further page under the rows already shown.
     */
    fun addData(list: List<HouseFeeChangeRecordData.HouseFeeChangeRecordDataBean>) {
        mSingleHouseAdjustRecordDataList.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvPreFee: TextView = itemView.findViewById(R.id.tv_pre_fee)
        val ivTips: ImageView = itemView.findViewById(R.id.iv_tips)
        val tvCurFee: TextView = itemView.findViewById(R.id.tv_cur_fee)
        val tvCreateTime: TextView = itemView.findViewById(R.id.tv_create_time)
        val tvImplementTime: TextView = itemView.findViewById(R.id.tv_implement_time)
        val tvAdjustMoney: TextView = itemView.findViewById(R.id.tv_adjust_money)
    }

}
