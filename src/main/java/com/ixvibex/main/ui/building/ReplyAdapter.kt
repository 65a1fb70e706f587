/*
 * Shows a list of delay-request replies: setData or clearData replace the adapter's own list of
 * rows and redraw the whole list, and onCreateViewHolder inflates item_reply for each row.
 * onBindViewHolder then fills in the house number, the two times, and a status label with an icon.
 * Tapping a row hands that row's bean to the listener passed in at construction.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.building.message.data.DelayMessageData

/**
 * 延期申请批复列表适配器
 */
class ReplyAdapter(
    state: String,
    private val mOnReplyItemClickListener: OnReplyItemClickListener
) : RecyclerView.Adapter<ReplyAdapter.ApprovedViewHolder>() {

    /**
     * 数据源容器
     */
    private val mList = ArrayList<DelayMessageData.DelayMessageDataBean>()

    /**
     * Callback the owner supplies; it receives the bean of the row that was tapped.
     */
    interface OnReplyItemClickListener {
        fun onReplyItemClick(data: DelayMessageData.DelayMessageDataBean)
    }

    //接收数据源的方法
    fun setData(list: List<DelayMessageData.DelayMessageDataBean>) {
        // The items are copied into mList, so later changes to the caller's list are not shown
        // until setData is called again; notifyDataSetChanged then redraws every row.
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun clearData(){
        mList.clear()
        notifyDataSetChanged()
    }

    inner class ApprovedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_house_number: TextView = itemView.findViewById(R.id.tv_house_number)
        val tv_start_time: TextView = itemView.findViewById(R.id.tv_start_time)
        /**
         * The end-time field is looked up under the tv_close_sale_remarks id, so item_reply must
         * contain a view with that id.
         */
        val tv_end_time: TextView = itemView.findViewById(R.id.tv_close_sale_remarks)
        val tv_statue: TextView = itemView.findViewById(R.id.tv_statue)
        val iv_state:ImageView = itemView.findViewById(R.id.iv_state)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ApprovedViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_reply, parent, false)
        return ApprovedViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ApprovedViewHolder, position: Int) {
        holder.tv_house_number.text = mList[position].houseNumber
        holder.tv_start_time.text = mList[position].setupTime
        holder.tv_end_time.text = mList[position].delayTime
        // Four status codes each map to a label and an icon: expried, refuse, agree and apply. Any
        // other value sets neither, so both views keep whatever they already held.
        when (mList[position].status) {
            "expried" -> {
                holder.tv_statue.text = "已超时"
                holder.iv_state.setImageResource(R.mipmap.ic_extension_three)
            }
            "refuse" -> {
                holder.tv_statue.text = "已拒绝"
                holder.iv_state.setImageResource(R.mipmap.ic_extension_two)
            }
            "agree" -> {
                holder.tv_statue.text = "已同意"
                holder.iv_state.setImageResource(R.mipmap.ic_extension_one)
            }
            "apply" -> {
                holder.tv_statue.text = "待批复"
                holder.iv_state.setImageResource(R.mipmap.ic_extension_four)
            }
            else -> {
            }
        }
        holder.itemView.setOnClickListener{
            mOnReplyItemClickListener.onReplyItemClick(mList[position])
        }
    }
}
