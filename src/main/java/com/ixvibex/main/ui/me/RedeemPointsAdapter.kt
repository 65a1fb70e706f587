/*
 * Shows a list of charge options, each with a CNY amount to two decimals, the points it gives and,
 * when nonzero, a bonus amount. The owner fills it through setData and registers a listener with
 * setOnRedeemPointsItemClickListener. Tapping a row hands that row's ChargeConfigsBean to the
 * listener, or does nothing if no listener is set.
 */
package com.ixvibex.main.ui.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.me.data.SystemServiceData

class RedeemPointsAdapter : RecyclerView.Adapter<RedeemPointsAdapter.RedeemPointsViewHolder>() {
    private var mOnRedeemPointsItemClickListener: OnRedeemPointsItemClickListener? = null
    /**
     * Backing list for every row; setData is the only place that changes it, and it always
     * replaces the whole list.
     */
    private val mData = mutableListOf<SystemServiceData.DataBean.ChargeConfigsBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RedeemPointsViewHolder =
        RedeemPointsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_integral, parent, false)
        )

    override fun getItemCount(): Int = mData.size

    override fun onBindViewHolder(holder: RedeemPointsViewHolder, position: Int) {
        holder.tv_cny.text = String.format("%.2f", mData[position].cny)
        holder.tv_got.text = "积分 ${mData[position].got}"
        // An extra of 0 hides the bonus label and any other value shows it; both branches set
        // visibility because a recycled row may still carry the state of an earlier one.
        if (mData[position].extra == 0) {
            holder.tv_extra.visibility = View.GONE
        } else {
            holder.tv_extra.visibility = View.VISIBLE
            holder.tv_extra.text = "含赠 ${mData[position].extra}"
        }

        holder.itemView.setOnClickListener {
            mOnRedeemPointsItemClickListener?.onRedeemPointsItemClick(mData[position])
        }
    }

    fun setData(data: ArrayList<SystemServiceData.DataBean.ChargeConfigsBean>?) {
        // A null or empty list keeps the current rows and skips the redraw, so this call can never
        // clear the adapter.
        if (!data.isNullOrEmpty()) {
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }
    }

    fun setOnRedeemPointsItemClickListener(onRedeemPointsItemClickListener: OnRedeemPointsItemClickListener) {
        this.mOnRedeemPointsItemClickListener = onRedeemPointsItemClickListener
    }

    class RedeemPointsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_cny = itemView.findViewById<TextView>(R.id.tv_cny)
        val tv_got = itemView.findViewById<TextView>(R.id.tv_got)
        val tv_extra = itemView.findViewById<TextView>(R.id.tv_extra)
    }

    interface OnRedeemPointsItemClickListener {
        fun onRedeemPointsItemClick(data: SystemServiceData.DataBean.ChargeConfigsBean)
    }
}
