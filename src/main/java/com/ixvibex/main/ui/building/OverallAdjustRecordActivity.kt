/*
 * Shows a building's overall fee-adjustment records in a paged list and lets the user delete one.
 * onCreate sets up the adapter, loads the first page, and connects pull-to-refresh and load-more
 * to queryAdjustFeeChange. That method posts the building ID and page index, then either replaces
 * the adapter's rows or appends to them. A delete starts in the adapter's confirm dialog and comes
 * back here through OnItemDeleteListener; the row is removed by position only after the server
 * replies with code "Success".
 */
package com.ixvibex.main.ui.building

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.lang.reflect.Type

class OverallAdjustRecordActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "OARecordActivity"
    }

    /**
     * Holds every loaded row. Its itemCount decides the next page number, whether the empty view
     * shows and whether load-more is enabled.
     */
    private val mOverallAdjustRecordAdapter = OverallAdjustRecordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overall_adjust_record)
        val layoutManager = LinearLayoutManager(this)
        val rvAdjustRecord = findViewById<RecyclerView>(R.id.rv_adjust_record)
        // The adapter only passes back the record ID and list position, and leaves the network
        // call to deleteFeeChange.
        mOverallAdjustRecordAdapter.setOnItemDeleteListener(object : OverallAdjustRecordAdapter.OnItemDeleteListener {
            override fun onItemDelete(id: String, position: Int) {
                deleteFeeChange(id, position)
            }
        })
        rvAdjustRecord.layoutManager = layoutManager
        rvAdjustRecord.adapter = mOverallAdjustRecordAdapter
        // The first load uses the defaults: page 1, with the blocking loading dialog rather than a
        // refresh header.
        queryAdjustFeeChange()
        // A refresh asks for page 1 again and replaces the list, because only load-more appends.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                queryAdjustFeeChange(isRefresh = true)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The index is the page number, 10 rows a page. Starting from the default of 1,
                // ten loaded rows make the next request ask for page 2.
                queryAdjustFeeChange(
                    index = (mOverallAdjustRecordAdapter.itemCount + 9) / 10 + 1,
                    isLoadMore = true
                )
            }
        })
    }

    /**
     * index is the adapter position captured when the row was bound. It is used only after the
     * server confirms, so a failed delete leaves the list unchanged.
     */
    private fun deleteFeeChange(id: String, index: Int) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val paramMap = mutableMapOf<String, Any>()
        paramMap["buildingId"] = LoginUtils.BUILDING_ID
        paramMap["id"] = id
        IxviBexHttpRequest.postJson(
            UrlConstants.SETTING_DELETE_FEE_CHANGE,
            paramMap,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "body = $body")
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // The TypeToken keeps the generic argument, which is erased at runtime, so
                    // Gson can build the nested data type.
                    val type: Type = object : TypeToken<Result<EmptyData?>?>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, type)
                    if (result.code == "Success") {
                        mOverallAdjustRecordAdapter.removeItem(index)
                    } else {
                        Toast.makeText(
                            this@OverallAdjustRecordActivity,
                            result.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError = $throwable")
                }
            })
    }

    /**
     * index is the 1-based page sent to the server. The two flags pick which progress indicator
     * opens and closes, and whether rows are appended or replace the list.
     */
    private fun queryAdjustFeeChange(
        index: Int = 1,
        isRefresh: Boolean = false,
        isLoadMore: Boolean = false
    ) {
        // Refresh and load-more already show the layout's own header or footer, so the dialog is
        // only for the first load.
        if (!isRefresh && !isLoadMore) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        val paramMap = mutableMapOf<String, Any>()
        paramMap["buildingId"] = LoginUtils.BUILDING_ID
        paramMap["index"] = index
        IxviBexHttpRequest.postJson(
            UrlConstants.DATA_FEE_CHANGE_RECORD,
            paramMap,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "body = $body")
                    // Each branch closes the indicator this request opened. It runs before
                    // parsing, so a reply with a non-success code still stops the spinner.
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    } else if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                    val type: Type =
                        object : TypeToken<Result<OverallAdjustRecordData?>?>() {}.type
                    val result = Gson().fromJson<Result<OverallAdjustRecordData>>(body, type)
                    if (result.code == "Success") {
                        // Load-more appends the page, while the first load and a refresh replace
                        // the rows. A null list becomes empty here, and an empty list changes
                        // nothing in the adapter.
                        if (isLoadMore) {
                            mOverallAdjustRecordAdapter.addOverallAdjustRecordData(result.data.list.orEmpty())
                        } else {
                            mOverallAdjustRecordAdapter.setOverallAdjustRecordData(result.data.list.orEmpty())
                        }
                        // 显示无数据
                        if (result.data.list == null || result.data.list.isEmpty() && mOverallAdjustRecordAdapter.itemCount == 0) {
                            // The condition groups as a null list OR (an empty list AND no rows).
                            // A null list always shows the empty view. An empty list shows it only
                            // when nothing is loaded, so an empty page 3 after 25 rows keeps it
                            // hidden.
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                        }
                        // Load-more stays on once ten or more rows are held. For example, 7 rows
                        // disable it, and 25 rows enable it with the next request asking for page
                        // (25+9)/10+1 = 4.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(
                            mOverallAdjustRecordAdapter.itemCount >= 10
                        )
                    } else {
                        Toast.makeText(
                            this@OverallAdjustRecordActivity,
                            result.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A network failure finishes the matching indicator with false and keeps the
                // current rows.
                override fun onError(throwable: Throwable) {
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    } else if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                    Log.e(TAG, "onError = " + throwable)
                }
            })
    }

}
