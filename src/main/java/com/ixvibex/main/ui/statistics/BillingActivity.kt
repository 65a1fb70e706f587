/*
 * Shows the houses of the current building as a two-column grid with one section per floor, next
 * to a list of floor tabs that filters the grid. queryBuilding posts the building id, stores the
 * returned floors in mHouses, and addSection rebuilds the sectioned adapter from them. The first
 * build after a load also fills the tabs, and mIsInit guards this. A tab click rebuilds the grid
 * from mHouses, showing either all floors or one, without a new request. switchBuilding clears the
 * tabs and resets mIsInit before querying again, so the tabs are rebuilt for the new building, and
 * tapping a house opens its bill history.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.util.Log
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

class BillingActivity : BaseBuildingsActivity(), HouseSettingSection.OnHouseSettingItemClickListener {

    companion object {
        private const val TAG = "BillingActivity"
    }

    /**
     * False until the first full addSection after a load. While it is false, addSection appends
     * one floor tab per floor, so later rebuilds from tab clicks do not add duplicate tabs.
     */
    private var mIsInit: Boolean = false

    /**
     * Floors from the last successful reply, in server order; tab position n maps to index n - 1
     * here.
     */
    private val mHouses = ArrayList<HouseListData.HousesBean>()

    /**
     * Holds one HouseSettingSection per shown floor, and both addSection overloads clear it before
     * adding.
     */
    private val mSectionedRecyclerViewAdapter: SectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    // Position 0 shows all floors, the rest show a single floor
    private val mHouseSettingAdapter = HouseSettingAdapter(object : HouseSettingAdapter.OnHouseSettingItemClickListener {
        override fun onHouseSettingItemClick(position: Int) {
            if (position == 0) {
                addSection(mHouses)
            } else {
                // Tab positions are shifted by one for the all-floors entry, so tapping position 3
                // shows mHouses[2].
                addSection(mHouses[position - 1])
            }
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing)
        val linearLayoutManager = LinearLayoutManager(this)
        val houseFloorRecyclerView = findViewById<RecyclerView>(R.id.rv_house_floor)
        houseFloorRecyclerView.layoutManager = linearLayoutManager
        houseFloorRecyclerView.adapter = mHouseSettingAdapter
        // The reply is handled later in a callback, which only touches the two adapters, and both
        // already exist as fields.
        queryBuilding()
        val gridLayoutManager = GridLayoutManager(this, 2)
        // Headers span both columns, so each floor starts on its own row, while houses take one
        // column each. A floor with three houses gives a header row, then a row of two, then a row
        // of one.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = mSectionedRecyclerViewAdapter.getSectionItemViewType(position)
                return when (viewType) {
                    SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER -> {
                        2
                    }
                    else -> {
                        1
                    }
                }
            }
        }
        val housesRecyclerView = findViewById<RecyclerView>(R.id.rv_households_list)
        housesRecyclerView.layoutManager = gridLayoutManager
        housesRecyclerView.adapter = mSectionedRecyclerViewAdapter
        housesRecyclerView.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(), ScreenUtils.dp2px(10f).toInt(), 0))
    }

    override fun switchBuilding(buildingId: Int) {
        // Resetting the flag and clearing the tabs lets the next addSection refill the tabs with
        // the new building's floors.
        mIsInit = false
        mHouseSettingAdapter.removeAll()
        // queryBuilding reads the building id from LoginUtils, so it must be set before the call.
        LoginUtils.BUILDING_ID = buildingId
        queryBuilding()
    }

    private fun queryBuilding() {
        // The loading dialog is dismissed on both the success path and the error path.
        IxviBexDialogUtils.showLoadingDialog(this)
        val body: MutableMap<String, Any> = HashMap()
        body["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_LIST, body, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                val type = object : TypeToken<Result<HouseListData>>() {}.type
                // Only a Success reply carries data; any other code, such as an expired session,
                // shows the server's message.
                val result: Result<HouseListData> = Gson().fromJson(body, type)
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "body = $body")
                if (result.code == "Success") {
                    // The stored floors are replaced, not merged, so tab indexes match the latest
                    // reply.
                    mHouses.clear()
                    mHouses.addAll(result.data.houses)
                    addSection(mHouses)
                } else {
                    Toast.makeText(this@BillingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                // Errors are only logged, and the grid and tabs keep what they showed before.
                Log.i(TAG, "onError = $throwable")
            }
        })
    }

    /**
     * Rebuilds the grid with one section per floor, in list order, each section using the same
     * item and header layouts.
     */
    private fun addSection(houses: List<HouseListData.HousesBean>) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        for (i in 0 until houses.size) {
            // The activity itself receives the clicks from every section.
            val listener: HouseSettingSection.OnHouseSettingItemClickListener = this
            val floor = houses[i].fn
            val list = houses[i].list
            val headerParameters: SectionParameters = SectionParameters.builder()
                    .itemResourceId(R.layout.item_house_setting)
                    .headerResourceId(R.layout.house_setting_header)
                    .build()
            val section = HouseSettingSection(listener,
                    false,
                    floor,
                    list,
                    headerParameters)
            // Floor tabs are filled only on the first load
            if (!mIsInit) {
                mHouseSettingAdapter.addFloors("${houses[i].fn}楼")
            }
            mSectionedRecyclerViewAdapter.addSection(section)
        }
        // Set after the loop so every floor of the first load gets a tab.
        mIsInit = true
        // Both adapters are refreshed in full because sections and tabs were replaced as a whole.
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()
    }

    /**
     * Shows a single floor: it clears every section and adds only this one, leaving the tabs
     * unchanged.
     */
    private fun addSection(housesBean: HouseListData.HousesBean) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        val listener: HouseSettingSection.OnHouseSettingItemClickListener = this
        val floor = housesBean.fn
        val list = housesBean.list
        val headerParameters: SectionParameters = SectionParameters.builder()
                .itemResourceId(R.layout.item_house_setting)
                .headerResourceId(R.layout.house_setting_header)
                .build()
        val section: HouseSettingSection = HouseSettingSection(listener,
                false,
                floor,
                list,
                headerParameters)
        mSectionedRecyclerViewAdapter.addSection(section)
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Only houseId is passed on; floor and state are not used here.
     */
    override fun onHouseSettingItemClick(houseId: String, floor: Int, state: String) {
        val intent = Intent(this, HistoryBillActivity::class.java)
        intent.putExtra("houseId", houseId)
        startActivity(intent)
    }
}
