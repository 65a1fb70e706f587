/*
 * Shows the fee change records of the house from the "id" extra as a paged list inside a
 * SmartRefreshLayout. Every load goes through requestHouseFeeChangeRecord. The first load shows a
 * loading dialog, a pull refresh refetches index 1, and load more asks for a later index and
 * appends the result. Each successful reply resets whether load more is enabled and whether the
 * empty view shows.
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
import com.ixvibex.main.ui.building.message.data.HouseFeeChangeRecordData
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SingleHouseAdjustRecordActivity: ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "SHARecordActivity"
    }

    private var mHouseId: String? = null
    /**
     * Its itemCount drives the next page index, whether load more is enabled and the empty view.
     */
    private var mAdapter = SingleHouseAdjustRecordAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overall_adjust_record)
        mHouseId = intent.getStringExtra("id")

        // The request starts before the RecyclerView is set up. The reply still lands in mAdapter,
        // which exists from construction.
        requestHouseFeeChangeRecord()
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_adjust_record).also {
            it.layoutManager = layoutManager
            it.adapter = mAdapter
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            requestHouseFeeChangeRecord(isRefresh = true)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // The index is the page number, 10 rows a page, while the first load uses index 1.
            requestHouseFeeChangeRecord((mAdapter.itemCount + 9) / 10 + 1, isLoadMore = true)
        }
    }

    /**
     * Does nothing when the house id is missing. The flags choose what is closed on reply: the
     * refresh header, the load-more footer, or the first load's dialog.
     */
    private fun requestHouseFeeChangeRecord(index: Int = 1, isRefresh: Boolean = false, isLoadMore: Boolean = false) {
        mHouseId?.let { houseId  ->
            if (!isRefresh && !isLoadMore) {
                IxviBexDialogUtils.showLoadingDialog(this)
            }

            val hashMap = HashMap<String, Any>()
            hashMap["houseId"] = houseId
            hashMap["index"] = index
            hashMap["buildingId"] = LoginUtils.BUILDING_ID
            IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_FEE_CHANGE_RECORD, hashMap, LoginUtils.TOKEN, object :
                IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    } else if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }

                    Log.i(TAG, "requestHouseFeeChangeRecord body = $body")
                    val type = object : TypeToken<Result<HouseFeeChangeRecordData>>(){}.type
                    val result: Result<HouseFeeChangeRecordData> = Gson().fromJson(body, type)
                    // On any other code the list is kept and the server message is toasted.
                    if (result.code == "Success") {
                        // A load more response is added under the list; the others replace it.
                        if (isLoadMore) {
                            mAdapter.addData(result.data.list)
                        } else {
                            mAdapter.setData(result.data.list)
                        }

                        // Counts the whole list: 7 rows turn load more off, while appending 3 to
                        // 10 gives 13 and keeps it on.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(mAdapter.itemCount >= 10)

                        // An empty load-more page after earlier rows keeps the empty view hidden.
                        if (result.data.list == null || (result.data.list.size == 0 && mAdapter.itemCount == 0)) {
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                        }
                    } else {
                        Toast.makeText(this@SingleHouseAdjustRecordActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // The list stays as it was, and the error is only logged.
                override fun onError(throwable: Throwable) {
                    if (isRefresh) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    } else if (isLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                    Log.e(TAG, "requestHouseFeeChangeRecord onError = $throwable")
                }

            })
        }

    }

}
