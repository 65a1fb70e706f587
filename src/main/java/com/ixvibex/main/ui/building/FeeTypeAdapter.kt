/*
 * Shows editable fee items, each row with a name, a fee in yuan with two decimals and a delete
 * icon. The adapter owns mList; callers fill it through either addFeeTypeData overload and read it
 * back with getFeeTypeData. Tapping the icon or the fee opens a dialog. Only after the user
 * confirms or saves does the adapter change mList, tell the listener and refresh every row.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.R

/**
 * 其它费用配置的适配器
 */
class FeeTypeAdapter(onFeeTypeDataItemDeleteListener: OnFeeTypeDataItemDeleteListener) :
    RecyclerView.Adapter<FeeTypeAdapter.ViewHolder>() {
    /**
     * Rows in display order. Only the single-item addFeeTypeData keeps out duplicates, and
     * FeeTypeData equality compares names alone.
     */
    private val mList = ArrayList<FeeTypeData>()
    private var mOnFeeTypeDataItemDeleteListener: OnFeeTypeDataItemDeleteListener = onFeeTypeDataItemDeleteListener

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFeeType: TextView = itemView.findViewById(R.id.tv_fee_type)
        val tvFee: TextView = itemView.findViewById(R.id.tv_fee)
        val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.other_fee_config_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvFeeType.text = mList[position].name
        // A fee of 12.5 shows as ¥12.50.
        holder.tvFee.text = "¥" + String.format("%.2f", mList[position].fee)

        holder.ivDelete.setOnClickListener { view: View? ->
            IxviBexDialogUtils.showTipsDialog(
                view!!.context, "确定删除？", "此收费项是否删除？", "确定", "取消",
                object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        // The listener is told before removal, so it gets the item while it is
                        // still in mList.
                        mOnFeeTypeDataItemDeleteListener.onFeeTypeDataItemDelete(mList[position])
                        mList.removeAt(position)
                        // A full refresh rebinds every row, so each click listener captures its
                        // row's new position after the shift.
                        notifyDataSetChanged()
                    }

                    override fun cancel() {}
                }
            )
        }
        holder.tvFee.setOnClickListener { view: View? ->
            IxviBexDialogUtils.showInputDialog(
                view!!.context,
                "设置每月费用",
                "请输入每月收费金额",
                "在此输入费用",
                "保存",
                object : IxviBexDialogUtils.OnInputContentListener {
                    override fun onInputContent(inputContent: String) {
                        // Input that is not a number, such as "12,5", is ignored and the fee kept.
                        mList[position].fee = inputContent.toFloatOrNull() ?: return
                        mOnFeeTypeDataItemDeleteListener.onFeeDataChange(mList[position])
                        notifyDataSetChanged()
                    }
                }
            )
        }
    }

    // 收费项删除及费用修改的回调
    interface OnFeeTypeDataItemDeleteListener {
        fun onFeeTypeDataItemDelete(feeTypeData: FeeTypeData)
        fun onFeeDataChange(feeTypeData: FeeTypeData)
    }

    /**
     * 添加收费数据
     * @param feeTypeData
     */
    fun addFeeTypeData(feeTypeData: FeeTypeData) {
        // contains uses FeeTypeData.equals, which compares names only. Adding ("Water", 5.0) while
        // ("Water", 3.0) is listed does nothing, and the old fee stays.
        if (!mList.contains(feeTypeData)) {
            mList.add(feeTypeData)
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the whole list instead of appending, and skips the name check of the single-item
     * overload.
     */
    fun addFeeTypeData(list: ArrayList<FeeTypeData>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns mList itself, so changes made through it show only after the next refresh.
     */
    fun getFeeTypeData(): ArrayList<FeeTypeData> {
        return mList
    }
}
