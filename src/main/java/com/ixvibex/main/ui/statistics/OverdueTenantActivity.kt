/*
 * Shows the overdue-house statistics list for the current building and fetches it from the server
 * page by page. Every load goes through requestOverdueTenant. The first screen and a building
 * switch show a modal loading dialog, pull-to-refresh reloads page 1, and load-more asks for the
 * page after the rows already shown. Each response is parsed with Gson, the matching indicator is
 * closed, and the rows either replace or extend the adapter's list, which is the only store of
 * loaded rows. Tapping a row opens ReceivableInfoActivity with that row's bill id.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.statistics.data.OverdueTenantData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import java.lang.reflect.Type

/**
 * 统计模块
 * 逾期房源
 */
class OverdueTenantActivity : BaseBuildingsActivity() {

    companion object {
        private const val TAG = "OverdueTenantActivity"
    }

    /**
     * The adapter is built with the activity, before onCreate runs. Its click callback passes the
     * tapped row's billId to ReceivableInfoActivity under the "billId" extra.
     */
    private val mOverdueTenantAdapter = OverdueTenantAdapter(object : OverdueTenantAdapter.OnOverdueItemClickListener{
        override fun onOverdueItemClick(billId: String) {
            val intent = Intent(this@OverdueTenantActivity, ReceivableInfoActivity::class.java)
            intent.putExtra("billId", billId)
            startActivity(intent)
        }
    })

    /**
     * The base class calls this when the building changes, and it reloads page 1 with the loading
     * dialog. The new building reaches the request through LoginUtils.BUILDING_ID, which is read
     * when the request map is built.
     */
    override fun switchBuilding(buildingId: Int) {
        requestOverdueTenant()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overdue_tenant)
        // The layout manager and adapter are set before the first request starts, so rows can
        // appear as soon as setData runs.
        findViewById<RecyclerView>(R.id.rv_overdue).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_overdue).adapter = mOverdueTenantAdapter
        findViewById<RecyclerView>(R.id.rv_overdue).addItemDecoration(
            SpacesItemDecoration(ScreenUtils.dp2px(0f).toInt(), ScreenUtils.dp2px(1f).toInt(), 0))
        // The first load starts before the refresh listeners are attached, and it shows the dialog
        // rather than the refresh header.
        requestOverdueTenant()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always returns to page 1, so its result replaces the list through
                // setData.
                requestOverdueTenant(1, true)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The index is the page number, 10 rows a page: with 20 rows loaded the request
                // asks for page 3. A short last page counts as a whole one.
                requestOverdueTenant((mOverdueTenantAdapter.itemCount + 9) / 10 + 1, false, true)
            }
        })
    }

    /**
     * 请求逾期房源列表
     */
    private fun requestOverdueTenant(index: Int = 1, isRefresh: Boolean = false, isLoadMore: Boolean = false) {
        // Only a plain load shows the dialog, meaning the first screen or a building switch.
        // Refresh and load-more already show the SmartRefreshLayout's own indicator.
        if (!isLoadMore && !isRefresh) {
            IxviBexDialogUtils.showLoadingDialog(this@OverdueTenantActivity)
        }
        // The request body holds the building id and the page index, and it is posted as JSON with
        // the login token.
        val map = HashMap<String, Any>()
        map["buildingId"] = LoginUtils.BUILDING_ID
        map["index"] = index
        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_DELAY_HOUSE_LIST, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback{
            override fun onSuccess(body: String) {
                Log.i(TAG, "requestOverdueTenant body = $body")
                val type: Type = object : TypeToken<OverdueTenantData>() {}.type
                val data: OverdueTenantData = Gson().fromJson(body, type)
                // The indicator is closed before the response code is checked, so it stops for a
                // failed code as well as a successful one.
                if (isRefresh) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                } else if (isLoadMore) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                } else {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
                // Any code other than "Success" leaves the list as it was and shows the server's
                // message in a toast.
                if (data.code == "Success") {
                    if (isLoadMore) {
                        mOverdueTenantAdapter.addData(data.data?.list)
                    } else {
                        mOverdueTenantAdapter.setData(data.data?.list)
                    }
                    // A null list always shows the empty view. An empty page hides it only while
                    // the adapter still holds rows: a load-more that returns 0 rows after 20 are
                    // loaded keeps the list, while a refresh that returns 0 rows clears the
                    // adapter and shows the empty view.
                    val hasRecord = data.data?.list != null &&
                            (data.data!!.list!!.isNotEmpty() || mOverdueTenantAdapter.itemCount != 0)
                    if (!hasRecord) {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                    }
                } else {
                    Toast.makeText(this@OverdueTenantActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            // On failure the same indicator is closed and only a log line is written, so the list
            // keeps its current rows.
            override fun onError(throwable: Throwable) {
                if (isRefresh) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                } else if (isLoadMore) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                } else {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
                Log.e(TAG, "requestOverdueTenant onError $throwable")
            }

        })


    }

}
