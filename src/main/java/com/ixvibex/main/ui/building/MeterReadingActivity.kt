/*
 * Shows a two-tab pager of meter-reading pages and loads the data for them from the server. The
 * adapter is built in onCreate with the buildingId extra. requestMeterReadingData runs in onStart
 * and whenever the base class switches building, so the data is fetched again each time the screen
 * becomes visible. Each request shows a loading dialog that both callbacks dismiss, and a
 * successful reply is passed to the adapter through setData. A tips link shows on the first tab
 * only and opens a help page in WebActivity.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.message.MeterReadingData
import com.ixvibex.main.utils.Toast
import java.util.HashMap

/**
 * 抄表
 */
class MeterReadingActivity : BaseBuildingsActivity() {

    /**
     * Null only until onCreate assigns it, and the request callback reaches it through a safe
     * call.
     */
    private var mMeterReadingPageAdapter: MeterReadingPageAdapter? = null

    companion object {
        private const val TAG = "MeterReadingActivity"
        /**
         * The mediator reads TAB by page position, so it needs one title per page, in page order.
         */
        @JvmStatic
        private val TAB = arrayOf("手动抄表", "自动抄表")
    }

    override fun switchBuilding(buildingId: Int) {
        requestMeterReadingData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_reading)

        // Defaults to -1 when the caller sends no buildingId extra.
        val buildingId = intent.getIntExtra("buildingId", -1)

        mMeterReadingPageAdapter = MeterReadingPageAdapter(this, buildingId)
        val viewpager = findViewById<ViewPager2>(R.id.view_pager)
        viewpager.adapter = mMeterReadingPageAdapter
        val tabLayoutMediator =
            TabLayoutMediator(
                findViewById(R.id.tl_my_building),
                findViewById(R.id.view_pager)
            ) { tab: TabLayout.Tab, position: Int ->
                tab.text = TAB[position]
            }
        // attach throws if the pager has no adapter yet, so the adapter is set before this call.
        tabLayoutMediator.attach()

        findViewById<ViewPager2>(R.id.view_pager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val tips = findViewById<TextView>(R.id.tv_meter_tips)
                // Position 1 is the second tab. The tips link is hidden there and shown on any
                // other page.
                tips.visibility = if (position == 1) View.GONE else View.VISIBLE
            }
        })

        findViewById<TextView>(R.id.tv_meter_tips).setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", "https://app.example/h5/link?type=recordHelp")
            intent.putExtra("title", "抄表说明")
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start, so returning from another screen reloads the data.
        requestMeterReadingData()
    }

    private fun requestMeterReadingData() {
        // 添加加载进度动画
        IxviBexDialogUtils.showLoadingDialog(this)

        val parameters: MutableMap<String, Any> =
            HashMap()
        // The building comes from LoginUtils.BUILDING_ID, not from the intent extra or the
        // switchBuilding argument.
        parameters["buildingId"] = LoginUtils.BUILDING_ID

        IxviBexHttpRequest.postJson(
            UrlConstants.DATA_RECORD_REMIND,
            parameters,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    // 取消加载进度动画
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "requestMeterReadingData body = $body")
                    // The anonymous TypeToken subclass keeps the generic argument
                    // MeterReadingData, which erasure would drop from a plain class literal.
                    val data: Result<MeterReadingData> = Gson().fromJson(
                        body, object :
                            TypeToken<Result<MeterReadingData>>() {}.type
                    )
                    // Success is judged by the code "Success"; otherwise the message is shown to
                    // the user as a toast.
                    if (data.code == "Success") {
                        mMeterReadingPageAdapter?.setData(data.data)
                    } else {
                        Toast.makeText(
                            this@MeterReadingActivity,
                            data.message, Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    // 取消加载进度动画
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // The failure is only logged, and the user sees no message.
                    Log.e(TAG, "requestMeterReadingData onError = $throwable")
                }
            })
    }
}
