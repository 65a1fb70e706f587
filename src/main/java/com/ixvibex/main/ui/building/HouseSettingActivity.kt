/*
 * Lists the current building's houses grouped by floor, with a floor picker on one side and a
 * two-column grid of sections on the other. queryBuilding posts LoginUtils.BUILDING_ID and stores
 * the returned floors in mHouses. addSection then rebuilds the grid and, on the first load only,
 * fills the floor picker. Picking a floor shows just that floor's section. Tapping a house opens
 * SingleHouseSettingActivity, and the fee and number edits it returns are written back into
 * mHouses. Picker positions line up with mHouses shifted by one, because index 0 is the all-floors
 * entry.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class HouseSettingActivity : BaseBuildingsActivity(), HouseSettingSectionV2.OnHouseSettingItemClickListener {
    private val mHouses: MutableList<HouseListData.HousesBean> = ArrayList()
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()
    /**
     * Set once the floor picker has been filled, so later rebuilds of the grid do not append the
     * same floor labels again; cleared when the building changes.
     */
    private var mIsInit = false

    override fun switchBuilding(buildingId: Int) {
        mIsInit = false
        LoginUtils.BUILDING_ID = buildingId
        // Clearing the picker and resetting mIsInit lets the next successful query append the new
        // building's floors to a fresh list that starts with the all entry.
        mHouseSettingAdapter.removeAll()
        queryBuilding()
    }

    private val mHouseSettingAdapter: HouseSettingAdapter = HouseSettingAdapter(object : HouseSettingAdapter.OnHouseSettingItemClickListener {
        override fun onHouseSettingItemClick(position: Int) {
            // Position 0 is the all-floors entry and any other position p maps to mHouses[p - 1];
            // with floors 1, 2 and 3 the picker reads 全部, 1楼, 2楼, 3楼, and tapping 2楼 at position 2
            // shows mHouses[1].
            if (position == 0) {
                addSection(mHouses)
            } else {
                addSection(mHouses[position - 1])
            }
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_setting)
        val linearLayoutManager = LinearLayoutManager(this)
        val houseFloor = findViewById<RecyclerView>(R.id.rv_house_floor)
        houseFloor.layoutManager = linearLayoutManager
        houseFloor.adapter = mHouseSettingAdapter

        queryBuilding()

        val gridLayoutManager: GridLayoutManager = GridLayoutManager(this, 2)

        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType: Int = mSectionedRecyclerViewAdapter.getSectionItemViewType(position)
                // Headers fill both grid columns while each house item takes one, so houses sit
                // two per row under their floor header.
                return if (viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) 2 else 1
            }
        }
        findViewById<RecyclerView>(R.id.rv_households_list).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv_households_list).adapter = mSectionedRecyclerViewAdapter
        findViewById<RecyclerView>(R.id.rv_households_list).addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(),
                ScreenUtils.dp2px(10f).toInt(), 0))
        findViewById<TextView>(R.id.tv_overall_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@HouseSettingActivity, OverallSettingActivity::class.java)
                startActivity(intent)
            }
        })
    }

    private fun queryBuilding() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val data = HashMap<String, Any>()
        data["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_LIST, data, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(res: String) {
                val houseListResult: Result<HouseListData> = Gson().fromJson(res, object : TypeToken<Result<HouseListData>>() {}.type)
                IxviBexDialogUtils.dismissLoadingDialog()
                // An error reply carries no data: its message is shown and the lists are left as
                // they were.
                if (houseListResult.code != "Success") {
                    Toast.makeText(this@HouseSettingActivity, houseListResult.message, Toast.LENGTH_SHORT).show()
                    return
                }
                // Replacing the contents in place keeps mHouses the same list object that the
                // picker's click handler indexes into.
                mHouses.clear()
                mHouses.addAll(houseListResult.data.houses)
                addSection(mHouses)
            }

            override fun onError(e: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                // On a failed request only the dialog is closed and the error logged; the lists
                // keep what they showed before.
                Log.i(TAG, "onError = $e")
            }
        })
    }

    private fun addSection(houses: List<HouseListData.HousesBean>) {
        // Every call rebuilds the grid from scratch, with one section per floor entry in the given
        // order.
        mSectionedRecyclerViewAdapter.removeAllSections()
        for (i in houses.indices) {
            val houseSettingSectionV2 = HouseSettingSectionV2(this,
                    houses[i].fn, houses[i].list, SectionParameters.builder()
                    .itemResourceId(R.layout.item_house_setting)
                    .headerResourceId(R.layout.house_setting_header)
                    .build())
            // Floor labels are appended only before the first full build, so showing all floors
            // again after a floor pick does not duplicate them.
            if (!mIsInit) {
                mHouseSettingAdapter.addFloors(houses[i].fn.toString() + "楼")
            }
            mSectionedRecyclerViewAdapter.addSection(houseSettingSectionV2)
        }
        mIsInit = true
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()
    }

    /**
     * 按楼层分
     *
     */
    private fun addSection(housesBean: HouseListData.HousesBean) {
        // Replaces all sections with the single chosen floor and leaves the picker as it is.
        mSectionedRecyclerViewAdapter.removeAllSections()
        val houseSettingSectionV2 = HouseSettingSectionV2(this, housesBean.fn, housesBean.list, SectionParameters.builder()
                .itemResourceId(R.layout.item_house_setting)
                .headerResourceId(R.layout.house_setting_header)
                .build())
        mSectionedRecyclerViewAdapter.addSection(houseSettingSectionV2)
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * The floor and id travel with the request so that the result can locate the same house in
     * mHouses.
     */
    override fun onHouseSettingItemClick(houseNum: String, id: String, floor: Int) {
        val toSingleHouseSetting = Intent(this, SingleHouseSettingActivity::class.java)
        toSingleHouseSetting.putExtra("houseNum", houseNum)
        toSingleHouseSetting.putExtra("floor", floor)
        toSingleHouseSetting.putExtra("id", id)
        startActivityForResult(toSingleHouseSetting, TranferBackDefined.toBuildingSetting)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The same constant serves as both request code and expected result code, so results sent
        // with any other code are ignored.
        if (requestCode == TranferBackDefined.toBuildingSetting && resultCode == TranferBackDefined.toBuildingSetting) {
            val houseFloor = data?.getIntExtra("house_fn", 0)
            val houseID = data?.getStringExtra("house_id")
            // Finds the floor by fn, then the house by id within it; with no data intent both
            // lookups find nothing and no field changes, while a missing house_fn extra defaults
            // to floor 0.
            val houseFloorBean = mHouses.firstOrNull {
                houseFloor?.let { houseFloor1 ->
                    it.fn == houseFloor1
                } == true
            }
            val houseIDBean = houseFloorBean?.list?.firstOrNull {
                it.id == houseID
            }
            val housePrice = data?.getStringExtra("house_fee")

            if (housePrice != null) {
                // The fee string is parsed with toFloat, so a value such as 1200.5 is stored as
                // 1200.5f.
                houseIDBean?.fee = housePrice.toFloat()
            }
            val houseNum = data?.getStringExtra("house_num")
            if (houseNum != null) {
                houseIDBean?.num = houseNum
            }
            // Refreshes the grid after the in-place edits to mHouses.
            mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        }

    }

    companion object {
        private const val TAG = "HouseSettingActivity"
    }
}
