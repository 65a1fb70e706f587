/*
 * Backs a two-page ViewPager2: page 0 lists "pay" rows from mLeft and page 1 lists "unpay" rows
 * from mRight, each in a SmartRefreshLayout around a RecyclerView of OverdueDataAdapter. The
 * hosting activity fills the first page of each list through setLeftData and setRightData. After
 * that, pull-to-refresh and load-more on a page call requestSumDelayHouseList, which replaces or
 * extends the matching list. Each change calls notifyDataSetChanged, which rebinds both pages so
 * their inner adapters, empty-state views and load-more switches follow the lists.
 */
package com.ixvibex.main.ui.statistics

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.statistics.data.SumDelayHouseListData
import com.ixvibex.main.ui.statistics.data.SumDelayHouseListData.DataBean.ListBean
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 欠收明细页面的分页适配器（已收 / 未收）
 */
class OverdueDetailPageAdapter(val activity: Activity, month: String, year: String) :
    RecyclerView.Adapter<OverdueDetailPageAdapter.ViewPagerHolder>(), OverdueDataAdapter.OnOverdueItemClickListener {

    /**
     * Rows with status "pay" for page 0; mRight holds the "unpay" rows for page 1.
     */
    private val mLeft: MutableList<ListBean> = ArrayList()
    private val mRight: MutableList<ListBean> = ArrayList()
    private val mActivity: Activity = activity
    private val mMonth: String = month
    private val mYear: String = year

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerHolder {
        return ViewPagerHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.activity_my_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewPagerHolder, position: Int) {
        // Each bind gives the page a fresh layout manager, inner adapter and listeners, which is
        // how list changes reach the page after notifyDataSetChanged.
        holder.recyclerView.layoutManager = LinearLayoutManager(holder.recyclerView.context)
        when (position) {
            0 -> {
                holder.recyclerView.adapter = OverdueDataAdapter("已收租金", mLeft, this)
                if (mLeft.isNotEmpty()) {
                    holder.ll_no_record.visibility = View.GONE
                } else {
                    holder.ll_no_record.visibility = View.VISIBLE
                }
                // Load-more is offered only once at least 10 rows are present; with 9 or fewer it
                // stays off.
                holder.refreshLayout.setEnableLoadMore(if (mLeft.size < 10) false else true)

                holder.refreshLayout.setOnRefreshListener {
                    // A refresh always asks for page 1 and, on success, clears the list before
                    // adding.
                    requestSumDelayHouseList(1, mMonth, mYear, "pay", true, false, holder.refreshLayout)
                }
                holder.refreshLayout.setOnLoadMoreListener {
                    // The index is the page number, 10 rows a page, starting at 1. With 10 rows
                    // loaded, the next request asks for page 2.
                    requestSumDelayHouseList((mLeft.size + 9) / 10 + 1, mMonth, mYear, "pay", false, true, holder.refreshLayout)
                }
            }

            1 -> {
                holder.recyclerView.adapter = OverdueDataAdapter("未收租金", mRight, this)
                if (mRight.isNotEmpty()) {
                    holder.ll_no_record.visibility = View.GONE
                } else {
                    holder.ll_no_record.visibility = View.VISIBLE
                }
                holder.refreshLayout.setEnableLoadMore(if (mRight.size < 10) false else true)

                holder.refreshLayout.setOnRefreshListener {
                    requestSumDelayHouseList(1, mMonth, mYear, "unpay", true, false, holder.refreshLayout)
                }
                holder.refreshLayout.setOnLoadMoreListener {
                    // Same page arithmetic as the paid tab: with 20 unpaid rows, (20 + 9) / 10 + 1
                    // gives page 3.
                    requestSumDelayHouseList((mRight.size + 9) / 10 + 1, mMonth, mYear, "unpay", false, true, holder.refreshLayout)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return 2
    }

    /**
     * Holds the three views of activity_my_item that each page uses.
     */
    class ViewPagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        var ll_no_record: LinearLayout = itemView.findViewById(R.id.ll_no_record)
        var refreshLayout: SmartRefreshLayout = itemView.findViewById(R.id.refreshLayout)
    }

    /**
     * isRefresh and isLoadMore choose which indicator to finish and whether the list is cleared
     * first. status picks the list: "pay" goes to mLeft and any other value to mRight.
     */
    private fun requestSumDelayHouseList(index: Int = 1, month: String, year: String, status: String,
                                         isRefresh: Boolean, isLoadMore: Boolean, refreshLayout: SmartRefreshLayout) {
        val body = HashMap<String, Any>()
        body["buildingId"] = LoginUtils.BUILDING_ID
        body["month"] = month
        body["year"] = year
        body["status"] = status
        body["index"] = index
        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_DELAY_BILL_LIST, body, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    val type = object : TypeToken<SumDelayHouseListData>() {}.type
                    val bean = Gson().fromJson<SumDelayHouseListData>(body, type)
                    // The indicator is finished before the code is checked, so it stops even when
                    // the server answers with a failing code.
                    if (isRefresh) {
                        refreshLayout.finishRefresh(true)
                    } else if (isLoadMore) {
                        refreshLayout.finishLoadMore(true)
                    }
                    if (bean.code == "Success") {
                        // A refresh replaces the rows even with an empty page; an empty load-more
                        // page changes nothing.
                        if (isRefresh || bean.data.list.isNotEmpty()) {
                            if (status == "pay") {
                                if (isRefresh) {
                                    mLeft.clear()
                                }
                                mLeft.addAll(bean.data.list)
                                // This check uses the total row count, not the size of the page
                                // just received: 10 rows plus a page of 5 gives 15, so load-more
                                // stays on.
                                refreshLayout.setEnableLoadMore(if (mLeft.size < 10) false else true)
                            } else {
                                if (isRefresh) {
                                    mRight.clear()
                                }
                                mRight.addAll(bean.data.list)
                                refreshLayout.setEnableLoadMore(if (mRight.size < 10) false else true)
                            }
                            notifyDataSetChanged()
                        }
                    } else {
                        // A failing code leaves both lists unchanged and only shows the server's
                        // message.
                        Toast.makeText(mActivity, bean.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Errors finish the indicator as failed and change no data.
                override fun onError(throwable: Throwable) {
                    if (isRefresh) {
                        refreshLayout.finishRefresh(false)
                    } else if (isLoadMore) {
                        refreshLayout.finishLoadMore(false)
                    }
                }
            }
        )
    }

    /**
     * Opens ReceivableInfoActivity for the tapped row, passing its bill id under the key billId.
     */
    override fun onOverdueItemClick(billId: String) {
        mActivity.startActivity(
            Intent(mActivity, ReceivableInfoActivity::class.java).apply {
                putExtra("billId", billId)
            }
        )
    }

    /**
     * Replaces the paid list with the first page, even when it is empty.
     */
    fun setLeftData(list: ArrayList<ListBean>) {
        mLeft.clear()
        mLeft.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Same as setLeftData, for the unpaid list on page 1.
     */
    fun setRightData(list: ArrayList<ListBean>) {
        mRight.clear()
        mRight.addAll(list)
        notifyDataSetChanged()
    }
}
