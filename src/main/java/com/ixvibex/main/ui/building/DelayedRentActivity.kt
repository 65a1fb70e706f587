/*
 * Lists delayed-rent messages for the current building in two tabs, unapproved and approved,
 * backed by DelayedRentPageAdapter. Each onStart, and each building switch after clearing the
 * adapter, posts an "apply" request behind a loading dialog. A successful reply to that request
 * chains a "handle" request without a new dialog. Each reply fills the adapter's apply or handle
 * list, chosen by msgType.
 */
package com.ixvibex.main.ui.building

import android.os.Bundle
import android.util.Log
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.message.data.DelayMessageData
import com.ixvibex.main.utils.Toast

class DelayedRentActivity : BaseBuildingsActivity() {
    /**
     * Built with this activity, which the adapter uses to launch ApplyDetailActivity from either
     * list.
     */
    private val mDelayedRentPageAdapter: DelayedRentPageAdapter = DelayedRentPageAdapter(this)

    companion object {
        private const val TAG = "DelayedRentActivity"
        // Tab titles in page order. DelayedRentPageAdapter also uses this array's size as its page
        // count, so position 0 is the apply list and position 1 is the handle list.
        val TAB = arrayOf("未批复", "已批复")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delayed_rent)

        val viewPager2 = findViewById<ViewPager2>(R.id.view_pager)
        viewPager2.adapter = mDelayedRentPageAdapter
        TabLayoutMediator(findViewById<TabLayout>(R.id.tl_my_building),
            findViewById<ViewPager2>(R.id.view_pager),
            { tab, position ->
                tab.text = TAB[position]
            }).attach()
    }

    override fun switchBuilding(buildingId: Int) {
        // DelayedRentPageAdapter.clear calls no notify itself, so the pager is refreshed only when
        // the reload's setApplyData notifies.
        mDelayedRentPageAdapter.clear()
        requestDelayedRent("apply", true)
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the screen becomes visible again, so both lists reload, for example
        // after returning from ApplyDetailActivity.
        requestDelayedRent("apply", true)
    }

    //apply-递延申请消息列表 handle-递延已处理消息列表
    private fun requestDelayedRent(msgType: String, isShowDialog: Boolean) {
        // isShowDialog also marks the stage: it is true only for the apply call, whose success
        // later triggers the handle call.
        if (isShowDialog) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        val json = HashMap<String, Any>()
        json["buildingId"] = LoginUtils.BUILDING_ID
        // Only the first page is requested, because index is fixed at 1.
        json["index"] = 1
        json["msgType"] = msgType
        IxviBexHttpRequest.postJson(UrlConstants.DATA_DELAY_MSG_LIST, json,
            LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestDelayedRent body = $body")
                    val type = object : TypeToken<Result<DelayMessageData>>() {}.type
                    val result = Gson().fromJson<Result<DelayMessageData>>(body, type)
                    // Any code other than "Success" shows the message to the user and leaves the
                    // current list unchanged.
                    if (result.code == "Success") {
                        if (msgType == "apply") {
                            mDelayedRentPageAdapter.setApplyData(result.data.list)
                        } else {
                            mDelayedRentPageAdapter.setHandleData(result.data.list)
                        }
                    } else {
                        Toast.makeText(this@DelayedRentActivity, result.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                    // The first (apply) request chains the handle request, which closes the dialog
                    if (isShowDialog) {
                        requestDelayedRent("handle", false)
                    }
                    if (!isShowDialog) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                }

                override fun onError(throwable: Throwable) {
                    // A failure at either stage dismisses the dialog. A failed apply call never
                    // triggers the handle call, so the approved list keeps its previous contents.
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            })
    }
}
