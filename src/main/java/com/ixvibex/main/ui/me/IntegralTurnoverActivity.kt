/*
 * Lists records from the WALLTE_SPEND_ORDERS endpoint page by page in an IntegralTurnoverAdapter.
 * Every fetch goes through queryIntegralTurnover. The first load shows a blocking dialog,
 * pull-to-refresh reloads page 1, and pull-up asks for the next page and appends it. Whatever the
 * trigger, the callback first ends the matching indicator. It then parses the body, updates the
 * adapter, toggles the empty-record view and decides whether load more stays enabled.
 */
package com.ixvibex.main.ui.me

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
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.IntegralTurnoverData
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class IntegralTurnoverActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "IntegralTurnoverActivity"
    }

    /**
     * Holds every row fetched so far. Its itemCount sets both the next page number and whether
     * load more is allowed.
     */
    private val mAdapter = IntegralTurnoverAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_integral_turnover)

        this.findViewById<RecyclerView>(R.id.rv_integral_turnover).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_integral_turnover).adapter = mAdapter

        // The initial fetch uses page 1 with neither flag set, so it is the only path that shows
        // the loading dialog.
        queryIntegralTurnover()

        this.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            queryIntegralTurnover(isRefresh = true)
        }
        this.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener{
            // The index is the page number, 10 rows a page: with 10 rows shown it asks for page 2.
            // A short last page counts as a whole one, so it is not asked again.
            queryIntegralTurnover((mAdapter.itemCount + 9) / 10 + 1, isLoadMore = true)
        }
    }

    private fun queryIntegralTurnover(index: Int = 1, isRefresh:Boolean = false, isLoadMore:Boolean = false){
        // Only a plain load shows the dialog, because refresh and load more already show the
        // layout's own indicator. The callbacks close whichever one was started.
        if (!isRefresh && !isLoadMore){
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        val params = HashMap<String, Any>()
        // The server takes the page number under the key index, counting from 1.
        params["index"] = index
        IxviBexHttpRequest.postJson(
            UrlConstants.WALLTE_SPEND_ORDERS,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    // The indicator is closed before the body is parsed, so it stops even when the
                    // response carries a failure code.
                    if (isRefresh){
                        this@IntegralTurnoverActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    } else if (isLoadMore){
                        this@IntegralTurnoverActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    } else{
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                    val type = object : TypeToken<IntegralTurnoverData>() {}.type
                    val queryIntegralTurnoverData = Gson().fromJson<IntegralTurnoverData>(body, type)
                    if (queryIntegralTurnoverData.code == "Success") {
                        // Load more appends the page, while a first load or a refresh replaces the
                        // rows. An empty page leaves the old rows in place.
                        if (isLoadMore){
                            mAdapter.addData(queryIntegralTurnoverData.data?.list)
                        } else {
                            mAdapter.setData(queryIntegralTurnoverData.data?.list)
                        }
                        queryIntegralTurnoverData.data?.list?.let {
                            // The empty view shows only when this page is empty and nothing is
                            // listed yet. For example, an empty page 3 after 20 rows keeps it
                            // hidden. A null list shows it regardless.
                            if (it.isEmpty() && mAdapter.itemCount == 0) {
                                this@IntegralTurnoverActivity.findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                            } else {
                                this@IntegralTurnoverActivity.findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                            }
                        } ?: let {
                            this@IntegralTurnoverActivity.findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                        }
                        // Load more stays on once 10 or more rows are held. A first page of 7 rows
                        // turns it off, and a first page of 10 keeps it on.
                        this@IntegralTurnoverActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(
                            mAdapter.itemCount >= 10)
                    } else {
                        // A code other than Success leaves the list and the load-more state
                        // unchanged and shows the server's message.
                        Toast.makeText(
                            this@IntegralTurnoverActivity,
                            queryIntegralTurnoverData.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    // A failed request still closes the indicator it started, marking it as
                    // failed, and only logs the error. The rows stay as they were.
                    if (isRefresh){
                        this@IntegralTurnoverActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    } else if (isLoadMore){
                        this@IntegralTurnoverActivity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    } else{
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                    Log.e(TAG, "throwable = $throwable")
                }
            })
    }
}
