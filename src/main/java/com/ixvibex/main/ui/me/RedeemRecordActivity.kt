/*
 * Shows the user's charge order history in a paged list with pull-to-refresh and load-more. Every
 * load goes through queryRedeemRecord, which posts the page index with the login token, parses the
 * reply with Gson and then either replaces or appends the adapter's rows. Its two flags pick which
 * progress indicator is ended on success or error: the loading dialog for the first load,
 * otherwise the refresh header or the load-more footer.
 */
package com.ixvibex.main.ui.me

import android.os.Bundle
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
import com.ixvibex.main.ui.me.data.RedeemRecordData
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class RedeemRecordActivity : ImmersionAppCompatActivity() {
    private val mAdapter = RedeemRecordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem_record)
        findViewById<RecyclerView>(R.id.rv_redeem_record).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_redeem_record).adapter = mAdapter

        // The first load asks for index 1 with neither flag set, so it shows the blocking loading
        // dialog instead of a refresh header.
        queryRedeemRecord()

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            queryRedeemRecord(isRefresh = true)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The index is the page number, 10 rows a page: with 10 rows loaded the request asks
            // for index 2. A short last page counts as a whole one, so it is not asked again.
            queryRedeemRecord((mAdapter.itemCount + 9) / 10 + 1, isLoadMore = true)
        }
    }

    /**
     * Callers set at most one of isRefresh and isLoadMore; isRefresh is checked first when ending
     * an indicator, while isLoadMore alone decides whether rows are appended or replaced.
     */
    private fun queryRedeemRecord(index: Int = 1, isRefresh: Boolean = false, isLoadMore: Boolean = false) {
        if (!isRefresh && !isLoadMore) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        val map = HashMap<String, Any?>()
        map["index"] = index
        IxviBexHttpRequest.postJson(
            UrlConstants.WALLTE_CHARGE_ORDERS,
            map,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    if (isRefresh) {
                        // Indicators are ended before the body is parsed, so each one stops
                        // whatever the parse later yields.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    } else if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }

                    val type = object : TypeToken<RedeemRecordData>() {}.type
                    val data = Gson().fromJson<RedeemRecordData>(body, type)
                    if (data.code == "Success") {
                        // The empty-state view is hidden when the reply has a list and either that
                        // list has rows or earlier rows are already shown. For example, a
                        // load-more that returns an empty list while 20 rows are loaded keeps it
                        // hidden, and a null list always shows it.
                        if (data.data?.list != null && (data.data?.list!!.isNotEmpty() ||
                            mAdapter.itemCount != 0)
                        ) {
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                        }
                        if (isLoadMore) {
                            mAdapter.addData(data.data?.list)
                        } else {
                            mAdapter.setData(data.data?.list)
                        }
                        // The test uses the total row count, not this page's size: 7 rows after a
                        // first load turn load-more off, while 23 rows keep it on.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(
                            if (mAdapter.itemCount < 10) false else true
                        )
                    } else {
                        // Any code other than "Success" shows the server's message and leaves the
                        // rows and the empty-state view as they were.
                        Toast.makeText(
                            this@RedeemRecordActivity,
                            data.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    } else if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                }
            })
    }
}
