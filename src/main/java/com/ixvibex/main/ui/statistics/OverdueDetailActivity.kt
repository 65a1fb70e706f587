/*
 * Shows the overdue total for the year and month passed in the intent, above two tabs of rows held
 * by an OverdueDetailPageAdapter. onCreate titles the page and starts requestSumDelayHouseList.
 * That call chains itself: it loads the "pay" list into the adapter's left page, then the "unpay"
 * list into its right page.
 */
package com.ixvibex.main.ui.statistics

import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.statistics.data.SumDelayHouseListData
import com.ixvibex.main.utils.Toast

class OverdueDetailActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "OverdueDetailActivity"
        private val TAB = arrayOf("超时补交", "欠收明细")
    }

    private var mOverdueDetailPageAdapter: OverdueDetailPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overdue_detail)

        val year = intent.getStringExtra("year")
        val month = intent.getStringExtra("month")
        // With either extra missing, no title is set and no request is made, so the tabs start
        // empty.
        if (month != null && year != null) {
            findViewById<TextView>(R.id.tv_date).text = "$year-$month 欠收总额"
            requestSumDelayHouseList(month, year, "pay")
        }

        mOverdueDetailPageAdapter = OverdueDetailPageAdapter(this, month, year)
        val view_pager = findViewById<ViewPager2>(R.id.view_pager)
        view_pager.adapter = mOverdueDetailPageAdapter

        // Tab titles are read from TAB by position, so its two entries must stay in step with the
        // adapter's two pages.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tl_my_building), view_pager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position -> tab.text = TAB[position] }).attach()
    }

    /**
     * isShowDialog marks the first call of the chain. When true, it shows the loading dialog and
     * later fetches the unpaid list; when false, it ends the chain. The dialog stays up across
     * both calls and is dismissed after the second success, on any non-Success code, or on error.
     */
    private fun requestSumDelayHouseList(month: String, year: String, status: String, isShowDialog: Boolean = true) {
        if (isShowDialog) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        val body = HashMap<String, Any>()
        body["buildingId"] = LoginUtils.BUILDING_ID
        body["month"] = month
        body["year"] = year
        body["status"] = status
        // Only page 1 is fetched here; further pages are requested by the adapter.
        body["index"] = 1
        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_DELAY_BILL_LIST, body, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestSumDelayHouseList body = $body")
                    val type = object : TypeToken<SumDelayHouseListData>() {}.type
                    val bean = Gson().fromJson<SumDelayHouseListData>(body, type)
                    if (bean.code == "Success") {
                        // 首次请求（带加载框）为已收数据，随后接着请求未收数据
                        if (isShowDialog) {
                            mOverdueDetailPageAdapter?.setLeftData(bean.data.list)
                            requestSumDelayHouseList(month, year, "unpay", false)
                        } else {
                            IxviBexDialogUtils.dismissLoadingDialog()
                            mOverdueDetailPageAdapter?.setRightData(bean.data.list)
                        }
                        // Both responses write this total, so the sum from the unpaid call is the
                        // one left showing once the chain finishes.
                        findViewById<TextView>(R.id.tv_fee).text = "¥" + String.format("%.2f", bean.data.sum)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Toast.makeText(this@OverdueDetailActivity, bean.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // A failure stops the chain and shows the user nothing; only the log records it.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "requestSumDelayHouseList onError $throwable")
                }
            }
        )
    }
}
