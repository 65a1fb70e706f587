/*
 * Shows a list of payment-account entries in a RecyclerView, using one inflated row layout per
 * entry, and reports row taps through a listener. setData replaces the whole backing list and
 * redraws every row. onBindViewHolder chooses each row's captions, icon and visible text fields
 * from the entry's paymentType, in three cases: "cash", "alipay", and any other value, which is
 * shown as a bank account. contain lets a caller check whether a payment type is already in the
 * current list.
 */
package com.ixvibex.main.ui.me

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.me.data.PaymentsData

class PayTypeSettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows read from this adapter-owned list, so the caller's list can change later without
     * affecting the rows until setData is called again.
     */
    private val mData = ArrayList<PaymentsData.DataBean.ListBean>()
    /**
     * Taps are ignored while this is null.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses this layout and holder type whatever the viewType, so the holders bound
        // below are always OtherViewHolder.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_other_pay_setting, parent, false)
        return OtherViewHolder(view)
    }

    fun setData(list: List<PaymentsData.DataBean.ListBean>?) {
        // A null list leaves the current rows as they are, while an empty list clears them.
        if (list != null) {
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AliPayViewHolder) {
            holder.tv_name.text = mData[position].name
        } else if (holder is OtherViewHolder) {
            // The remark and its divider image are hidden or shown together. Both branches set
            // each view explicitly because a recycled holder keeps the state of its last binding.
            if (mData[position].remark == null || mData[position].remark.isEmpty()) {
                holder.iv_split.visibility = View.GONE
                holder.tv_remark.visibility = View.GONE
            } else {
                holder.iv_split.visibility = View.VISIBLE
                holder.tv_remark.visibility = View.VISIBLE
                holder.tv_remark.text = mData[position].remark
            }
            // The match is exact and case-sensitive. For example, "cash" gets fixed captions and
            // hides name and account, "alipay" puts the entry's name in tv_open, and any other
            // value such as "bank" shows bankName, openBank, name and account.
            if (mData[position].paymentType == "cash") {
                holder.tv_pay_name.text = "现金收款"
                holder.tv_open.text = "仅以现金结算"
                holder.iv_pay_type.setImageResource(R.mipmap.ic_money_four)
                holder.tv_name.visibility = View.GONE
                holder.tv_account.visibility = View.GONE
            } else if (mData[position].paymentType == "alipay") {
                holder.tv_pay_name.text = "支付宝"
                holder.tv_open.text = mData[position].name
                holder.tv_account.visibility = View.GONE
                holder.tv_name.visibility = View.GONE
                holder.iv_pay_type.setImageResource(R.mipmap.ic_money_three)
            } else {
                // These views are made visible again because a holder last bound to a cash or
                // alipay row arrives with them gone.
                holder.tv_account.visibility = View.VISIBLE
                holder.tv_account.text = mData[position].account
                holder.tv_name.visibility = View.VISIBLE
                holder.tv_name.text = mData[position].name
                holder.tv_pay_name.text = mData[position].bankName
                holder.tv_open.text = mData[position].openBank
                holder.iv_pay_type.setImageResource(R.mipmap.ic_money_one)
            }
        }
        // The listener field is read at tap time, so a listener set after binding still gets taps.
        // The reported entry is the one at the position captured when the row was bound.
        holder.itemView.setOnClickListener {
            if (mOnItemClickListener != null) mOnItemClickListener!!.onItemClick(
                mData[position]
            )
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(data: PaymentsData.DataBean.ListBean)
    }

    class AliPayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
    }

    class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_pay_name = itemView.findViewById<TextView>(R.id.tv_pay_name)
        val tv_open = itemView.findViewById<TextView>(R.id.tv_open)
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        val tv_account = itemView.findViewById<TextView>(R.id.tv_account)
        val iv_split = itemView.findViewById<ImageView>(R.id.iv_split)
        val iv_pay_type = itemView.findViewById<ImageView>(R.id.iv_pay_type)
        val tv_remark = itemView.findViewById<TextView>(R.id.tv_remark)
    }

    /**
     * Scans the list linearly and returns true on the first entry whose paymentType equals
     * payType. An empty list gives false.
     */
    fun contain(payType: String): Boolean {
        val it: Iterator<PaymentsData.DataBean.ListBean> = mData.iterator()
        while (it.hasNext()) {
            if (payType == it.next().paymentType) {
                return true
            }
        }
        return false
    }

    companion object {
        private const val ALIPAY = 0
        private const val OTHER = 1
    }
}
