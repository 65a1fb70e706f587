/*
 * Shows the user's buildings in two tabs and loads them from the server on create and again
 * whenever a launched screen returns. requestMyBuildings posts with LoginUtils.TOKEN, parses
 * MyBuildingData, passes the ok and unfinish lists to the pager adapter, and switches between the
 * empty-state views and the tab views. On return, LoginUtils.buildingSettingFlag chooses which tab
 * to show and is then cleared. Deleting goes through a confirmation dialog and a delete request;
 * on success the list reloads under the loading dialog that is already showing.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_my_building.*

class MyBuildingActivity : ImmersionAppCompatActivity(), BuildingDataAdapter.OnBuildingDeleteListener {

    // One adapter instance is kept for the activity's life; each reload refills it through
    // update() rather than replacing it.
    private val mAddBuildingPageAdapter = AddBuildingPageAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_building)
        mIsNeedUnRegisterWhenStop = false
        view_pager.adapter = mAddBuildingPageAdapter
        // Tab labels come from TAB by position, so position 0 gets the first label and position 1
        // the second; TAB's order must match the adapter's pages.
        TabLayoutMediator(tl_my_building, view_pager) { tab, position -> tab.text = TAB[position] }.attach()
        tv_add_building.setOnClickListener {
            // Both add buttons use request code 2, but onActivityResult checks neither the request
            // code nor the result code.
            startActivityForResult(Intent(this, AddBuildingActivity::class.java), 2)
        }
        btn_add_building.setOnClickListener {
            startActivityForResult(Intent(this, AddBuildingActivity::class.java), 2)
        }
        requestMyBuildings()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // true reloads and moves to tab 0, false reloads and moves to tab 1, and null reloads
        // without changing tabs. The flag is cleared afterwards so a later result cannot reuse it.
        if (LoginUtils.buildingSettingFlag == true) {
            requestMyBuildings(true, false)
        } else if (LoginUtils.buildingSettingFlag == false) {
            requestMyBuildings(true, true)
        } else {
            requestMyBuildings(isJumpToNotFinish = null)
        }
        LoginUtils.buildingSettingFlag = null
    }


    // With the defaults, the loading dialog is shown and the pager moves to tab 0 once the
    // response arrives.
    private fun requestMyBuildings(isShowDialog: Boolean = true, isJumpToNotFinish: Boolean? = false) {
        Log.i("=============", "requestBuildings-----" + isJumpToNotFinish)
        if (isShowDialog) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        IxviBexHttpRequest.postJson(UrlConstants.DATA_MY_BUILDINGS, HashMap(),
            LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "body = " + body)
                    val type = object : TypeToken<MyBuildingData>() {}.type
                    val data = Gson().fromJson<MyBuildingData>(body, type)
                    // null keeps the current tab
                    when (isJumpToNotFinish) {
                        null -> { }
                        true -> {
                            // The tab switch is posted 500 ms later and is scheduled whether or
                            // not the response code is "Success".
                            view_pager.postDelayed({
                                view_pager.currentItem = 1
                            }, 500)
                        }
                        false -> {
                            view_pager.postDelayed({
                                view_pager.setCurrentItem(0, true)
                            }, 500)
                        }
                    }
                    if (data.code == "Success") {
                        // Only the ok and unfinish lists are counted; for example, 2 ok, 1
                        // unfinish and 4 waiting give a total of 3.
                        LoginUtils.BUILDING_TOTAL = data.data.ok.size + data.data.unfinish.size
                        mAddBuildingPageAdapter.update(data.data.ok, data.data.unfinish)
                        // BUILDING_ID is set only when there is exactly one ok building; otherwise
                        // it keeps its previous value.
                        if (data.data.ok.size == 1) {
                            LoginUtils.BUILDING_ID = data.data.ok[0].buildingId
                        }
                        // The empty state appears only when all four lists are empty, so a user
                        // whose buildings are all waiting or zclose still sees the tabs.
                        if (data.data.ok.isEmpty() && data.data.waiting.isEmpty() && data.data.unfinish.isEmpty() && data.data.zclose.isEmpty()) {
                            setNoBuildingVisibility(View.VISIBLE)
                            setHasBuildingVisibility(View.GONE)
                        } else {
                            setNoBuildingVisibility(View.GONE)
                            setHasBuildingVisibility(View.VISIBLE)
                        }
                        mAddBuildingPageAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(this@MyBuildingActivity, data.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Only the dialog is dismissed here; the user sees no message and the views keep
                // their previous state.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i("============", "error")
                }
            })
    }

    /**
     * 设置无房源布局的可见度
     */
    internal fun setNoBuildingVisibility(visibility: Int) {
        iv_no_building.visibility = visibility
        tv_no_building.visibility = visibility
        btn_add_building.visibility = visibility
    }

    /**
     * 设置有房源布局的可见度
     */
    internal fun setHasBuildingVisibility(visibility: Int) {
        tv_add_building.visibility = visibility
        tl_my_building.visibility = visibility
        view_pager.visibility = visibility
    }

    override fun onBuildingDelete(buildingId: Int) {
        // Only ok starts the delete request; cancel leaves everything as it was.
        IxviBexDialogUtils.showTipsDialog(this, "删除楼栋？", "删除后将无法找回", "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
            override fun ok() {
                onDeleteBuilding(buildingId)
            }

            override fun cancel() { }
        })
    }

    private fun onDeleteBuilding(buildingId: Int) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, String>()
        // The id is sent as its decimal string, e.g. 15 becomes "15".
        map["buildingId"] = buildingId.toString()
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_DELETE_BUILDING, map, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {

                override fun onSuccess(body: String) {
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, type)
                    if (result.code == "Success") {
                        // No new dialog is shown here, so the dialog opened at the start of the
                        // delete stays visible until the reload's onSuccess or onError dismisses
                        // it.
                        requestMyBuildings(false)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Toast.makeText(this@MyBuildingActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "error = " + throwable)
                }
            })
    }

    companion object {
        private const val TAG = "MyBuildingActivity"
        /**
         * Indexed by tab position in the TabLayoutMediator callback, so it needs one entry for
         * each adapter page.
         */
        internal val TAB = arrayOf("已添加", "未完成")

    }

}
