/*
 * Shows a building's houses grouped by floor, with a floor list on the left and a two-column grid
 * of rooms on the right in which each floor is a section with its own header. queryBuilding posts
 * the building id, replaces mHouses with the reply and passes it to the list form of addSection.
 * That call fills the grid and, once per load, the floor labels. Picking a floor label rebuilds
 * the grid from mHouses, showing either every floor or one floor, without another request.
 * switchBuilding clears the labels and resets mIsInit before querying, so labels of an earlier
 * building are not kept alongside the new ones.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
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
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.HouseListData
import com.ixvibex.main.ui.building.HouseSettingAdapter
import com.ixvibex.main.ui.building.HouseSettingSection
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import kotlinx.android.synthetic.main.activity_month_not_received.*

class MonthNotReceivedActivity : BaseBuildingsActivity(), HouseSettingSection.OnHouseSettingItemClickListener {
    // Clearing the floor labels and resetting mIsInit must happen before the query, because
    // addSection adds labels only while mIsInit is false; without the reset the new building's
    // floors would never be listed.
    override fun switchBuilding(buildingId: Int) {
        mIsInit = false
        mHouseSettingAdapter.removeAll()
        queryBuilding(buildingId)
    }

    // False until the first list-form addSection call after a load; it keeps the floor labels from
    // being added a second time.
    private var mIsInit = false
    // Floors of the current building in reply order; floor-list position n, for n of 1 or more,
    // maps to mHouses[n - 1].
    private val mHouses = mutableListOf<HouseListData.HousesBean>()
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    // Position 0 of the floor list stands for every floor, so the other positions are shifted by
    // one: with floors whose fn are 1, 2 and 3 loaded, tapping position 2 shows only mHouses[1].
    private val mHouseSettingAdapter: HouseSettingAdapter = HouseSettingAdapter(object : HouseSettingAdapter.OnHouseSettingItemClickListener {
        override fun onHouseSettingItemClick(position: Int) {
            if (position == 0) {
                addSection(mHouses)
            } else {
                addSection(mHouses[position - 1])
            }
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_not_received)
        // 左侧楼层列表
        val layoutManager = LinearLayoutManager(this)
        val rvHouseFloor: RecyclerView = findViewById(R.id.rv_house_floor)
        rvHouseFloor.layoutManager = layoutManager
        rvHouseFloor.adapter = mHouseSettingAdapter
        // With -1 no request is made here, so both lists stay empty until switchBuilding runs.
        val currentBuildingId = LoginUtils.BUILDING_ID
        if (currentBuildingId != -1) {
            queryBuilding(currentBuildingId)
        }
        // 右侧房间列表
        val manager = GridLayoutManager(this, 2)
        // Headers span both columns so each floor starts on its own row; rooms take one column
        // each, two per row.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val isHeaderOrFooter = mSectionedRecyclerViewAdapter.getSectionItemViewType(position) ==
                    SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER
                return if (isHeaderOrFooter) 2 else 1
            }
        }
        rv_households_list.layoutManager = manager
        rv_households_list.adapter = mSectionedRecyclerViewAdapter
        rv_households_list.addItemDecoration(
            SpacesItemDecoration(
                ScreenUtils.dp2px(10F).toInt(),
                ScreenUtils.dp2px(10F).toInt(), 0
            )
        )
        // 催缴租金
        findViewById<TextView>(R.id.tv_group_message).setOnClickListener {
            startActivity(Intent(this@MonthNotReceivedActivity, RemindRentFeeActivity::class.java))
        }
    }

    // Shows the loading dialog, then posts the building id with the login token; the reply is
    // handled in the callback below.
    private fun queryBuilding(buildingId: Int) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val data = HashMap<String, Any>()
        data["buildingId"] = buildingId
        Log.i(TAG, "buildingId = $buildingId")
        IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_LIST, data,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                // The loading dialog is dismissed only after parsing. If fromJson throws here, the
                // error reaches onError, which dismisses it.
                override fun onSuccess(body: String) {
                    val result = Gson().fromJson<Result<HouseListData>>(body,
                        object : TypeToken<Result<HouseListData>>() {}.type)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "body = $body")
                    // mHouses is replaced rather than appended, which keeps floor-list positions
                    // aligned with the new building's houses. Any code but Success carries no
                    // data and shows the server's message.
                    if (result.code == "Success") {
                        mHouses.clear()
                        mHouses.addAll(result.data.houses)
                        addSection(mHouses)
                    } else {
                        Toast.makeText(this@MonthNotReceivedActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "onError = $throwable")
                }
            })
    }

    // Rebuilds the grid with one section per floor. Sections are removed first so repeated calls
    // replace rather than stack. Labels made of fn plus 楼 are appended only on the first call
    // after a load. mIsInit is then set even for an empty list, so a later all-floors tap redraws
    // only the grid.
    private fun addSection(houses: List<HouseListData.HousesBean>) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        val size = houses.size
        for (index in 0 until size) {
            val section = HouseSettingSection(
                this,
                false,
                houses[index].fn,
                houses[index].list,
                SectionParameters.builder()
                    .itemResourceId(R.layout.item_house_setting)
                    .headerResourceId(R.layout.house_setting_header)
                    .build()
            )
            if (!mIsInit) {
                mHouseSettingAdapter.addFloors("${houses[index].fn}楼")
            }
            mSectionedRecyclerViewAdapter.addSection(section)
        }
        mIsInit = true
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()
    }

    /**
     * 切换左侧item重置右侧列表
     */
    private fun addSection(housesBean: HouseListData.HousesBean) {
        // Only the chosen floor stays in the grid; the floor labels are left as they are, so only
        // the grid adapter is notified.
        mSectionedRecyclerViewAdapter.removeAllSections()
        val section = HouseSettingSection(
            this,
            false,
            housesBean.fn,
            housesBean.list,
            SectionParameters.builder()
                .itemResourceId(R.layout.item_house_setting)
                .headerResourceId(R.layout.house_setting_header)
                .build()
        )
        mSectionedRecyclerViewAdapter.addSection(section)
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "MyBuildingsActivity"
    }

    // state is not passed on; the detail screen receives only the house id and floor and is
    // started without a request code.
    override fun onHouseSettingItemClick(houseId: String, floor: Int, state: String) {
        startActivity(Intent(this, ReceivableInfoActivity::class.java).putExtra("houseId", houseId).putExtra("floor", floor))
    }
}
