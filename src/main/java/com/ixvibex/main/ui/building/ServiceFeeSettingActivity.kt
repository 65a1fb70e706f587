/*
 * Shows a building's service-fee settings as swipeable pages with tabs, built from the fee types
 * passed in through the "feeTypes" extra. onCreate turns those types into tab titles and gives
 * them to ServiceFeeSettingAdapter, which backs the ViewPager2. TabLayoutMediator then names each
 * tab from the titles list. Each onStart posts the building id to the service-list endpoint behind
 * a loading dialog and parses the JSON reply with Gson. On success the entries go to the adapter;
 * a network error is only logged.
 */
package com.ixvibex.main.ui.building

import android.os.Bundle
import android.util.Log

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
import com.ixvibex.main.ui.building.data.ServiceFeeData
import com.ixvibex.main.utils.Toast

class ServiceFeeSettingActivity : ImmersionAppCompatActivity() {

    // 服务费设置适配器
    private var mServiceFeeSettingAdapter: ServiceFeeSettingAdapter? = null

    // 费用类型
    private var mFeeType= ArrayList<String>()

    // 服务费设置数据源
    private var mData = ArrayList<ServiceFeeData.DataBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_service_setting)

        val bundle = intent.extras
        // The caller must put feeTypes in the intent as a string list; if it is missing, the
        // non-null cast throws and onCreate stops here.
        val feeTypes = bundle?.get("feeTypes") as ArrayList<String>
        mFeeType.clear()
        mFeeType.addAll(feeTypes)
        val titles = ArrayList<String>()
        // Titles follow this fixed order, not the order of feeTypes, and unknown types get no
        // title; for example, feeTypes ["gas", "electricity"] gives the titles 供电设备 and then 燃气设备.
        if (mFeeType.contains("electricity")) {
            titles.add("供电设备")
        }
        if (mFeeType.contains("cold_water")) {
            titles.add("供水设备")
        }
        if (mFeeType.contains("hot_water")) {
            titles.add("热水设备")
        }
        if (mFeeType.contains("gas")) {
            titles.add("燃气设备")
        }

        // 通过适配器将Fragment加入
        mServiceFeeSettingAdapter = ServiceFeeSettingAdapter(this, mFeeType)
        // viewpager
        val viewPager = findViewById<ViewPager2>(R.id.view_pager)
        // The adapter has to be set before mediator.attach(), which needs the pager's adapter to
        // build the tabs.
        viewPager.adapter = mServiceFeeSettingAdapter
        // tablayout
        val tabLayout = findViewById<TabLayout>(R.id.tl_my_building)
        // 将tablayout和viewpager进行绑定
        val mediator = TabLayoutMediator(tabLayout, viewPager
        ) { tab: TabLayout.Tab, position: Int -> tab.text = titles[position] }
        // 要执行这一句才是关键
        mediator.attach()
    }

    override fun onStart() {
        super.onStart()
        // Because the request runs in onStart, the list is fetched again each time the activity
        // becomes visible, for example after returning from another screen.
        requestServiceFeeList()
    }

    private fun requestServiceFeeList() {
        IxviBexDialogUtils.showLoadingDialog(this@ServiceFeeSettingActivity)
        // 发送请求
        val requestBody: MutableMap<String?, Any?> = HashMap()
        // The building comes from LoginUtils.BUILDING_ID rather than from the intent, and
        // LoginUtils.TOKEN goes with the request.
        requestBody["buildingId"] = LoginUtils.BUILDING_ID // 楼栋ID
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_SERVICE_LIST, requestBody, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    // The dialog is closed first in both callbacks, so it is gone whatever happens
                    // with the reply.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "ServiceFeeSetting body = $body")
                    val baseResponseType = object : TypeToken<ServiceFeeData>() {}.type
                    val baseResponse = Gson().fromJson<ServiceFeeData>(body, baseResponseType)
                    // Only the code "Success" counts as success; otherwise the message is shown to
                    // the user as a toast.
                    if (baseResponse.code == "Success") {
                        // mData is pointed at the list Gson built rather than filled in place, and
                        // the cast requires that list to be an ArrayList.
                        mData = baseResponse.data as ArrayList<ServiceFeeData.DataBean>
                        mServiceFeeSettingAdapter?.setData(mData)
                        Log.i(
                            "--!!!!!--", "---------------------- mData = "
                                    + (mData == null)
                        )
                    } else {
                        Toast.makeText(
                            this@ServiceFeeSettingActivity, baseResponse.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    // On failure, nothing reaches the user or the adapter, so the pages keep
                    // whatever data they had before.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "request ServiceFeeSetting onError = $throwable")
                }
            })
    }

    companion object {
        private const val TAG = "ServiceFeeSetActivity"
    }
}
