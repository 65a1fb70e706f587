/*
 * Binds fee-adjustment records to list rows and asks for confirmation before a delete. The rows
 * sit in one list that the activity fills through setOverallAdjustRecordData and
 * addOverallAdjustRecordData, and trims through removeItem. Tapping a row's delete button opens a
 * tips dialog whose ok callback passes the record ID and bound position to the registered
 * OnItemDeleteListener. Every change calls notifyDataSetChanged, so all visible rows are rebound.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.R

class OverallAdjustRecordAdapter : RecyclerView.Adapter<OverallAdjustRecordAdapter.ViewHolder>() {

    private val mOverallAdjustRecordDataList: ArrayList<OverallAdjustRecordData.RecordItemData> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.overall_adjustment_record_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemDeleteListener(onItemDeleteListener: OnItemDeleteListener) {
        mOnItemDeleteListener = onItemDeleteListener
    }

    override fun getItemCount(): Int {
        return mOverallAdjustRecordDataList.size
    }

    /**
     * Both branches set every view explicitly because holders are recycled, and a reused row must
     * not keep an earlier record's delete button.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mOverallAdjustRecordDataList[position]
        // Only a status of exactly "waiting" counts as not yet carried out; any other value gets
        // the carried-out layout.
        if (data.status == "waiting") {
            // 待实施：显示删除按钮和左上角金额
            holder.tvDeleteAdjust.visibility = View.VISIBLE
            holder.tvAdjustState.text = "暂未实施"
            holder.tvImplement.text = "预实施时间"
            holder.tvAdjustMoneyBottom.visibility = View.GONE
            holder.tvAdjustMoneyTop.visibility = View.VISIBLE
        } else {
            // 已实施：隐藏删除按钮，显示右下角金额
            holder.tvDeleteAdjust.visibility = View.GONE
            holder.tvAdjustState.text = "已实施"
            holder.tvImplement.text = "实施时间"
            holder.tvAdjustMoneyBottom.visibility = View.VISIBLE
            holder.tvAdjustMoneyTop.visibility = View.GONE
        }
        // A fee above zero gets the rise title and a '+' prefix. Zero or a negative fee takes the
        // reduction branch and prints as it is, so 50 shows "+50" and -20 shows "-20".
        if (data.changeFee.toFloat() > 0) {
            holder.tvAdjustTitle.text = "整体涨租"
            holder.tvAdjustMoneyTop.text = "+${data.changeFee}"
            holder.tvAdjustMoneyBottom.text = "+${data.changeFee}"
        } else {
            holder.tvAdjustTitle.text = "整体降租"
            holder.tvAdjustMoneyTop.text = "${data.changeFee}"
            holder.tvAdjustMoneyBottom.text = "${data.changeFee}"
        }
        holder.tvCreateTime.text = data.setupTime
        holder.tvImplementTime.text = data.changeDate
        holder.tvDeleteAdjust.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(
                it.context,
                "删除记录？",
                "删除后无法找回",
                "确定",
                "取消",
                object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        // This position comes from this bind. It stays current because removeItem
                        // rebinds every row. Nothing happens if no listener is set.
                        mOnItemDeleteListener?.onItemDelete(data.id, position)
                    }

                    override fun cancel() {

                    }

                })
        }
    }

    /**
     * An empty page is ignored and nothing is redrawn.
     */
    fun addOverallAdjustRecordData(list: List<OverallAdjustRecordData.RecordItemData>) {
        if (list.isNotEmpty()) {
            mOverallAdjustRecordDataList.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * An empty list is ignored and the current rows stay; otherwise the old rows are cleared
     * first.
     */
    fun setOverallAdjustRecordData(list: List<OverallAdjustRecordData.RecordItemData>) {
        if (list.isNotEmpty()) {
            mOverallAdjustRecordDataList.clear()
            mOverallAdjustRecordDataList.addAll(list)
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAdjustTitle = itemView.findViewById<TextView>(R.id.tv_adjust_title)
        val tvAdjustState = itemView.findViewById<TextView>(R.id.tv_adjust_state)
        val tvCreateTime = itemView.findViewById<TextView>(R.id.tv_create_time)
        val tvImplementTime = itemView.findViewById<TextView>(R.id.tv_implement_time)
        val tvAdjustMoneyTop = itemView.findViewById<TextView>(R.id.tv_adjust_money_left_top)
        val tvAdjustMoneyBottom = itemView.findViewById<TextView>(R.id.tv_adjust_money_right_bottom)
        val tvDeleteAdjust = itemView.findViewById<TextView>(R.id.tv_delete_adjust)
        val tvImplement = itemView.findViewById<TextView>(R.id.tv_implement)
    }

    /**
     * Stays null until the activity registers a listener; a confirmed delete does nothing while it
     * is null.
     */
    private var mOnItemDeleteListener: OnItemDeleteListener? = null

    interface OnItemDeleteListener {
        fun onItemDelete(id: String, position: Int)
    }

    /**
     * The position must lie inside the list, since removeAt throws for any other value.
     */
    fun removeItem(position: Int) {
        mOverallAdjustRecordDataList.removeAt(position)
        notifyDataSetChanged()
    }

}
