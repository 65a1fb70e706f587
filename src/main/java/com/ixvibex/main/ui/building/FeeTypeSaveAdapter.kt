/*
 * Shows fee items read-only, one row per item with its name and the fee in yuan with two decimals.
 * Unlike FeeTypeAdapter, it has no delete icon and no click handling.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R

/**
 * 其它费用设置保存状态下的列表
 */
class FeeTypeSaveAdapter : RecyclerView.Adapter<FeeTypeSaveAdapter.ViewHolder>() {

    private val mList = ArrayList<FeeTypeData>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFeeType: TextView = itemView.findViewById(R.id.tv_fee_type)
        val tvFee: TextView = itemView.findViewById(R.id.tv_fee)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.other_fee_save_config_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvFeeType.text = mList[position].name
        // A fee of 3.0 shows as ¥3.00.
        holder.tvFee.text = "¥" + String.format("%.2f", mList[position].fee)
    }

    /**
     * Despite its name, this replaces the list. mList keeps its own references, so later adds or
     * removals in the passed list do not show here.
     */
    fun addFeeTypeData(list: ArrayList<FeeTypeData>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }
}
