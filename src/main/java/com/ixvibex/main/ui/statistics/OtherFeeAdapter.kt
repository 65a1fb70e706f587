/*
 * Shows a list of named extra fees followed by one footer row, and lets the user edit a fee or add
 * a new one through input dialogs. Tapping a fee row asks for an amount and stores it in that
 * row's OtherFeeData. It then sums all fees, reports the total to the callback and redraws.
 * Tapping the footer asks for a name and appends a fee of zero. mList is the only state, and
 * getData and getTotalFee read it directly.
 */
package com.ixvibex.main.ui.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.R

/**
 * The callback receives the new total after each fee edit made through a row's dialog.
 */
class OtherFeeAdapter(onExtrasFeeCallBack: OnExtrasFeeCallBack) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mList = mutableListOf<OtherFeeData>()
    private val mOnExtrasFeeCallBack = onExtrasFeeCallBack

    companion object {
        private const val NORMAL = 0
        private const val FOOTER = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NORMAL) {
            OtherFeeHolder(LayoutInflater.from(parent.context).inflate(R.layout.other_fee_item, parent, false))
        } else {
            FooterHolder(LayoutInflater.from(parent.context).inflate(R.layout.other_fee_footer, parent, false))
        }
    }

    // One extra row at the end for the "add fee" footer
    override fun getItemCount() = mList.size + 1

    /**
     * The footer sits at index mList.size, one past the last fee: with three fees, positions 0 to
     * 2 are NORMAL and 3 is FOOTER, and an empty list shows only the footer.
     */
    override fun getItemViewType(position: Int) = if (position == mList.size) FOOTER else NORMAL

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == NORMAL) {
            holder as OtherFeeHolder
            holder.itemView.setOnClickListener {
                // The prompt names the fee being edited, taken from the row at this position.
                IxviBexDialogUtils.showInputDialog(it.context, "提示", "请输入${mList[position].name}的费用", "请输入费用", "保存", object : IxviBexDialogUtils.OnInputContentListener{
                    override fun onInputContent(inputContent: String) {
                        mList[position].fee = inputContent.toFloat()
                        // The sum is taken after the new fee is stored, so the reported total
                        // already includes it.
                        calculateTotalExtrasFee()
                        notifyDataSetChanged()
                    }

                })
            }
            holder.tv_title.text = mList[position].name
            holder.tv_money.text = String.format("%.2f", mList[position].fee)
        } else if (getItemViewType(position) == FOOTER) {
            holder as FooterHolder
            holder.itemView.setOnClickListener {
                IxviBexDialogUtils.showInputDialog(it.context, "提示", "请输入临时费用名称", "临时费用名称", true,"保存", object : IxviBexDialogUtils.OnInputContentListener{
                    override fun onInputContent(inputContent: String) {
                        // New entries start at zero, so they add nothing to any total until they
                        // are edited.
                        mList.add(OtherFeeData(inputContent, "0.00".toFloat()))
                        notifyDataSetChanged()
                    }
                })
            }
        }
    }

    /**
     * Returns the backing list itself with a read-only type, so later edits in the adapter show
     * through it.
     */
    fun getData(): List<OtherFeeData> = mList

    inner class OtherFeeHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        val tv_money = itemView.findViewById<TextView>(R.id.tv_money)
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun calculateTotalExtrasFee() {
        var fee = 0.00f
        for (extraFee in mList) {
            fee += extraFee.fee
        }
        mOnExtrasFeeCallBack.onExtrasFeeCallBack(fee)
    }

    /**
     * Runs the same sum as calculateTotalExtrasFee but returns it instead of sending it to the
     * callback; fees of 10.5 and 4.5 give 15.0.
     */
    fun getTotalFee():Float{
        var fee = 0.00f
        for (extraFee in mList) {
            fee += extraFee.fee
        }
        return fee
    }

    /**
     * 回调额外费用
     */
    interface OnExtrasFeeCallBack {
        fun onExtrasFeeCallBack(total: Float)
    }
}
