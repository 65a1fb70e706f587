/*
 * Shows the building's message records as a paged, pull-to-refresh list of collapsible entries.
 * Each load posts the building id and a page index to the server and parses the reply with Gson.
 * The first load and each refresh replace the sections, while load more appends them, one section
 * per record. Sections call back through onNotify when a header is tapped, so the shared adapter
 * redraws. The flags passed to queryMessageRecord decide which indicator closes afterwards: the
 * refresh spinner, the load-more footer or the loading dialog.
 */
package com.ixvibex.main.ui.building.message

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.message.data.MessageRecordData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import kotlinx.android.synthetic.main.activity_message_record.*

class MessageRecordActivity : ImmersionAppCompatActivity(), MessageRecordSection.OnNotifyListener {

    // A single adapter serves every load; its sections map holds one MessageRecordSection per
    // record received so far and drives both paging and the no-record view.
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_record)
        rv_msg_record.layoutManager = LinearLayoutManager(this)
        rv_msg_record.adapter = mSectionedRecyclerViewAdapter
        rv_msg_record.addItemDecoration(
            SpacesItemDecoration(
                ScreenUtils.dp2px(10f).toInt(),
                ScreenUtils.dp2px(10f).toInt(),
                0
            )
        )

        refreshLayout.setOnRefreshListener {
            queryMessageRecord(isRefresh = true)
        }
        // The index is the page number, 10 records a page, counted by section however many are
        // expanded, so ten loaded records request page 2.
        refreshLayout.setOnLoadMoreListener {
            queryMessageRecord(
                index = (mSectionedRecyclerViewAdapter.copyOfSectionsMap.size + 9) / 10 + 1, isLoadMore = true
            )
        }

        queryMessageRecord()
    }

    // With both flags false this is the first load, shown with a blocking dialog; index defaults
    // to page 1, so a refresh also restarts from the first page.
    private fun queryMessageRecord(index: Int = 1, isRefresh: Boolean = false, isLoadMore: Boolean = false) {
        if (!isRefresh && !isLoadMore) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }

        val map = HashMap<String, Any>()
        map["buildingId"] = LoginUtils.BUILDING_ID
        map["index"] = index

        IxviBexHttpRequest.postJson(
            UrlConstants.DATA_RENTER_MES_LIST, map, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                // The matching indicator closes before the reply is parsed, so it also ends when
                // the server returns a non-success code.
                override fun onSuccess(body: String) {
                    Log.i(TAG, "queryMessageRecord body = $body")

                    when {
                        isRefresh -> {
                            refreshLayout.finishRefresh(true)
                        }
                        isLoadMore -> {
                            refreshLayout.finishLoadMore(true)
                        }
                        else -> {
                            IxviBexDialogUtils.dismissLoadingDialog()
                        }
                    }

                    // Gson 解析
                    val type = object : TypeToken<MessageRecordData?>() {}.type
                    val data = Gson().fromJson<MessageRecordData>(body, type)
                    // Only the exact code "Success" is treated as data. After it, load more is
                    // enabled once the adapter holds ten or more rows, counting headers plus
                    // expanded content rows, so ten collapsed records give ten rows and allow
                    // another page.
                    if (data.code == "Success") {
                        // A missing list always shows the empty view; an empty list shows it only
                        // when nothing is on screen, so an empty load-more page leaves the
                        // existing records in place.
                        if (data.data.list == null || (data.data.list.size == 0 && mSectionedRecyclerViewAdapter.itemCount == 0)) {
                            ll_no_record.visibility = View.VISIBLE
                        } else {
                            ll_no_record.visibility = View.GONE
                            // Load more appends after the current sections; the first load and
                            // refresh rebuild from scratch, which also collapses any expanded
                            // entries.
                            if (isLoadMore) {
                                addSection(data.data.list)
                            } else {
                                setSection(data.data.list)
                            }
                        }

                        //控制加载更多设置
                        refreshLayout.setEnableLoadMore(
                            if (mSectionedRecyclerViewAdapter.itemCount < 10) false
                            else true
                        )
                    } else {
                        // Any other code shows the server's message and leaves the list and the
                        // no-record view untouched.
                        Toast.makeText(this@MessageRecordActivity, data.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Failures close the matching indicator with false and are only logged; the list
                // keeps what it already had.
                override fun onError(throwable: Throwable) {
                    when {
                        isRefresh -> {
                            refreshLayout.finishRefresh(false)
                        }
                        isLoadMore -> {
                            refreshLayout.finishLoadMore(false)
                        }
                        else -> {
                            IxviBexDialogUtils.dismissLoadingDialog()
                        }
                    }
                    Log.e(TAG, "queryMessageRecord onError = $throwable")
                }
            })
    }

    // Clears every section before adding the new ones, then redraws the whole list; each new
    // section starts collapsed and reports taps to this activity.
    private fun setSection(list: ArrayList<MessageRecordData.DataBean.ListBean>) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        for (listBean in list) {
            val messageRecordSection = MessageRecordSection(listBean)
            messageRecordSection.setOnNotifyListener(this)
            mSectionedRecyclerViewAdapter.addSection(messageRecordSection)
        }
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    // Appends without clearing, so sections from earlier pages keep their expanded state.
    private fun addSection(list: ArrayList<MessageRecordData.DataBean.ListBean>) {
        for (listBean in list) {
            val messageRecordSection = MessageRecordSection(listBean)
            messageRecordSection.setOnNotifyListener(this)
            mSectionedRecyclerViewAdapter.addSection(messageRecordSection)
        }
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    // A full redraw is used because a toggled section changes the adapter's item count by one row.
    override fun onNotify() {
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "MessageRecordActivity"
    }
}
