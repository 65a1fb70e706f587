/*
 * Serves as the ViewPager2 adapter for the two delayed-rent tabs; each page is a RecyclerView
 * holding one of two ReplyAdapter instances. Page 0 shows the unapproved list and page 1 the
 * approved list. DelayedRentActivity pushes data in through setApplyData and setHandleData, which
 * replace the inner list and rebind the pages so the empty-state view is recomputed. Tapping a row
 * in either list opens ApplyDetailActivity with that row as a Parcelable "data" extra.
 */
package com.ixvibex.main.ui.building

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.building.message.data.DelayMessageData

/**
 * 递延申请
 */
class DelayedRentPageAdapter(private val mActivity: Activity) :
    RecyclerView.Adapter<DelayedRentPageAdapter.ViewPagerHolder>() {
    /**
     * Holds the handle results shown on page 1. Its listener, like the one on mNotApproved, routes
     * taps to startApplyDetailActivity.
     */
    private var mApproved: ReplyAdapter = ReplyAdapter("已批复",
            object : ReplyAdapter.OnReplyItemClickListener {
                override fun onReplyItemClick(data: DelayMessageData.DelayMessageDataBean) {
                    startApplyDetailActivity(data)
                }
            })
    private var mNotApproved: ReplyAdapter = ReplyAdapter("未批复",
            object : ReplyAdapter.OnReplyItemClickListener {
                override fun onReplyItemClick(data: DelayMessageData.DelayMessageDataBean) {
                    startApplyDetailActivity(data)
                }
            })

    class ViewPagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        var ll_no_record: LinearLayout = itemView.findViewById(R.id.ll_no_record)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_my_item,
            parent, false)
        view.setBackgroundColor(Color.parseColor("#f9f9f9"))
        return ViewPagerHolder(view)
    }

    override fun getItemCount(): Int {
        // The page count follows the tab titles, but onBindViewHolder only fills positions 0 and
        // 1.
        return DelayedRentActivity.TAB.size
    }

    private fun startApplyDetailActivity(data: DelayMessageData.DelayMessageDataBean) {
        val intent = Intent(mActivity, ApplyDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("data", data)
        intent.putExtras(bundle)
        mActivity.startActivity(intent)
    }

    override fun onBindViewHolder(holder: ViewPagerHolder, position: Int) {
        val recyclerView = holder.recyclerView
        // A fresh LinearLayoutManager is created on every bind, because a layout manager can be
        // attached to only one RecyclerView at a time.
        val layoutManager = LinearLayoutManager(recyclerView.context)
        when (position) {
            0 -> {
                // The empty-state view is decided from itemCount at bind time, so it changes only
                // when this outer adapter is notified and rebinds.
                if (mNotApproved.itemCount == 0) holder.ll_no_record.visibility =
                    View.VISIBLE else holder.ll_no_record.visibility = View.GONE
                holder.recyclerView.adapter = mNotApproved
            }

            1 -> {
                if (mApproved.itemCount == 0) holder.ll_no_record.visibility =
                    View.VISIBLE else holder.ll_no_record.visibility = View.GONE
                holder.recyclerView.adapter = mApproved
            }
        }
        holder.recyclerView.layoutManager = layoutManager
    }

    fun setApplyData(list: List<DelayMessageData.DelayMessageDataBean>) {
        mNotApproved.setData(list)
        // Notifies the pager adapter so both pages rebind and re-evaluate ll_no_record against the
        // new list.
        notifyDataSetChanged()
    }

    /**
     * No notify happens here, so pages keep their current empty-state visibility until a later set
     * call rebinds them.
     */
    fun clear() {
        mNotApproved.clearData()
        mApproved.clearData()
    }

    fun setHandleData(list: List<DelayMessageData.DelayMessageDataBean>) {
        mApproved.setData(list)
        notifyDataSetChanged()
    }
}
