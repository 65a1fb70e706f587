/*
 * Holds the turnover rows and draws each one as a type label with an icon, a time string and a fee
 * with two decimals. setData replaces the rows and addData appends a page. Both take a nullable
 * list and do nothing for null or empty, so the rows are never cleared through them.
 */
package com.ixvibex.main.ui.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.me.data.IntegralTurnoverData

class IntegralTurnoverAdapter : RecyclerView.Adapter<IntegralTurnoverAdapter.RedeemPointsViewHolder>() {

    private val mData = ArrayList<IntegralTurnoverData.DataBean.ListBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedeemPointsViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_integral_turnover, parent, false)
        return RedeemPointsViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RedeemPointsViewHolder, position: Int) {
        // Only orderType "basefee" gets the first label and icon. Any other value, including an
        // unknown one, gets the second pair.
        if (mData[position].orderType == "basefee") {
            holder.tv_order_type.text = "月结"
            holder.iv_integral.setImageResource(R.mipmap.ic_integral_three)
        } else {
            holder.tv_order_type.text = "短信"
            holder.iv_integral.setImageResource(R.mipmap.ic_integral_two)
        }
        holder.tv_setup_time.text = mData[position].setupTime
        // Formats with two decimals in the device's default locale, so 3.5 becomes 3.50, and the
        // decimal separator can differ by locale.
        holder.tv_total_fee.text = String.format("%.2f", mData[position].totalFee)
    }

    fun setData(list: List<IntegralTurnoverData.DataBean.ListBean>?) {
        list?.let {
            if (it.isNotEmpty()) {
                mData.clear()
                mData.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    fun addData(list: List<IntegralTurnoverData.DataBean.ListBean>?) {
        list?.let {
            if (it.isNotEmpty()) {
                // Appended rows follow the existing ones in server order, and the whole list is
                // redrawn.
                mData.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Caches the four row views, found by id when the row is inflated.
     */
    class RedeemPointsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_order_type: TextView = itemView.findViewById(R.id.tv_order_type)
        val tv_setup_time: TextView = itemView.findViewById(R.id.tv_setup_time)
        val tv_total_fee: TextView = itemView.findViewById(R.id.tv_total_fee)
        val iv_integral: ImageView = itemView.findViewById(R.id.iv_integral)
    }
}
