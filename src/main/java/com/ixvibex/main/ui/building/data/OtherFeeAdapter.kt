/*
 * Shows extra fee entries in a RecyclerView, one item_other_fee row each. addOtherFee replaces the
 * held rows and redraws all of them, and binding reads the entry at each position.
 */
package com.ixvibex.main.ui.building.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R

class OtherFeeAdapter : RecyclerView.Adapter<OtherFeeAdapter.ViewHolder>() {

    private val mList: MutableList<HouseDetailData.DataBean.ExtraFeesBean> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_other_fee, parent, false))

    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * A null list leaves the rows as they are; otherwise the items are copied into mList, so later
     * edits to the caller's list need another call.
     */
    fun addOtherFee(list: MutableList<HouseDetailData.DataBean.ExtraFeesBean>?) {
        if (null != list) {
            mList.clear()
            mList.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_fee_name.text = mList[position].feeName
        holder.tv_unit.text = "/" + mList[position].unit
        // Rounds to two decimals in the default locale, so a fee of 12.5 shows as 12.50.
        holder.tv_fee.text = String.format("%.2f", mList[position].fee)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_fee_name = itemView.findViewById<TextView>(R.id.tv_fee_name)
        val tv_unit = itemView.findViewById<TextView>(R.id.tv_unit)
        val tv_fee = itemView.findViewById<TextView>(R.id.tv_fee)
    }

}
