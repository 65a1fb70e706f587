/*
 * Binds base fee beans into rows that show the fee name, a "/unit" suffix and the fee to two
 * decimals. addBaseFee replaces the whole list at once.
 */
package com.ixvibex.main.ui.building.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R

class BaseFeeAdapter : RecyclerView.Adapter<BaseFeeAdapter.ViewHolder>() {
    private val mList = ArrayList<HouseDetailData.DataBean.BaseFeesBean>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_base_fee, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * A null list is ignored and the current rows stay. A non-null list, even an empty one,
     * replaces them and redraws everything.
     */
    fun addBaseFee(list:List<HouseDetailData.DataBean.BaseFeesBean>?){
        if (list != null){
            mList.clear()
            mList.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_fee_name.text = mList[position].feeName
        holder.tv_unit.text = "/" + mList[position].unit
        // For example, a fee of 12.5 is shown as "12.50", using the default locale's decimal
        // separator.
        holder.tv_fee.text = String.format("%.2f",mList[position].fee)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_fee_name:TextView = itemView.findViewById(R.id.tv_fee_name)
        val tv_unit:TextView = itemView.findViewById(R.id.tv_unit)
        val tv_fee:TextView = itemView.findViewById(R.id.tv_fee)
    }
}
