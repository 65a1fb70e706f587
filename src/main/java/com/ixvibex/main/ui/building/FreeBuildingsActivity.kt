/*
 * Shows the houses of the current building as a two-column grid of floor sections, with a vertical
 * list of house-type filters beside it. queryBuilding posts the building id held in LoginUtils and
 * parses the reply into FreeHouseData. It hands the houses to addHouseType, which refills three
 * things: the filter list, the per-type floor map and the flat list of all floors. It then builds
 * one FreeHouseSection per floor. Picking a filter rebuilds the grid from that stored state
 * without a new request, and tapping a house opens HouseMessageActivity with the house's id.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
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
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import kotlinx.android.synthetic.main.activity_free_buildings.*

class FreeBuildingsActivity : BaseBuildingsActivity(), FreeHouseSection.OnHouseSettingItemClickListener {

    // Every floor of every house type, in response order. It backs the "all" filter and is cleared
    // and refilled on each successful load.
    private val mAllSubItems = ArrayList<FreeHouseData.HousesBean.FloorsBean>()
    // Floors keyed by house type, filled by addHouseType and read when a type filter is picked. If
    // two houses share a type, only the floors put last are kept.
    private val mHouseTypeFloors = HashMap<String, List<FreeHouseData.HousesBean.FloorsBean>>()
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()


    // Filter callback: it clears the grid and re-adds sections from the stored floors, so
    // switching filters needs no network call. A type with no map entry yields null, which
    // addSection ignores, leaving the grid empty.
    private val mFreeHouseAdapter =
        FreeHouseAdapter(
            object : FreeHouseAdapter.OnHouseSettingItemClickListener {
                override fun onHouseSettingItemClick(houseType: String) {
                    mSectionedRecyclerViewAdapter.removeAllSections()
                    if (houseType == "全部") {
                        addSection(mAllSubItems)
                    } else {
                        addSection(mHouseTypeFloors.get(houseType))
                    }
                    mSectionedRecyclerViewAdapter.notifyDataSetChanged()
                }

            }
        )

    // The id is stored globally first because queryBuilding reads LoginUtils.BUILDING_ID rather
    // than taking a parameter.
    override fun switchBuilding(buildingId: Int) {
        LoginUtils.BUILDING_ID = buildingId
        queryBuilding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_buildings)

        rv_house_floor.layoutManager = LinearLayoutManager(this)
        rv_house_floor.adapter = mFreeHouseAdapter

        queryBuilding()

        val gridLayoutManager = GridLayoutManager(this, 2)
        // Headers span both columns, so each floor starts on its own row, while houses take one
        // column each. For a floor with three houses this gives a header row, then a row of two
        // houses, then a row of one.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mSectionedRecyclerViewAdapter.getSectionItemViewType(position) ==
                    SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER
                ) {
                    2
                } else {
                    1
                }
            }
        }
        rv_households_list.layoutManager = gridLayoutManager
        rv_households_list.adapter = mSectionedRecyclerViewAdapter
        rv_households_list.addItemDecoration(
            SpacesItemDecoration(
                ScreenUtils.dp2px(10f).toInt(),
                ScreenUtils.dp2px(10f).toInt(),
                0
            )
        )
    }

    private fun queryBuilding() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, Any>()
        map["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(
            UrlConstants.DATA_FREE_HOUSE_LIST,
            map,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    val type = object : TypeToken<Result<FreeHouseData>>() {}.type
                    val result: Result<FreeHouseData> = Gson().fromJson(body, type)
                    // The loading dialog is closed only after the body has been parsed, for both
                    // the success and the failure code.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // Only the code "Success" counts. Any other code shows the server's message as
                    // a toast and leaves the current lists as they were.
                    if ("Success" == result.code) {
                        Log.i(TAG, "body = $body")
                        addHouseType(result.data.houses)
                    } else {
                        Toast.makeText(
                            this@FreeBuildingsActivity,
                            result.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Network errors are only logged; the dialog is closed and the data already shown
                // stays on screen.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "onError = $throwable")
                }
            }
        )
    }

    // The grid, the filter list and the flat floor list are cleared first, so repeated loads
    // (onCreate and then onStart) do not duplicate sections or types. The filter selection also
    // returns to the "all" entry, which matches the grid filled here with every floor.
    private fun addHouseType(houses: List<FreeHouseData.HousesBean>) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        mFreeHouseAdapter.clearHouseType()
        mAllSubItems.clear()
        houses.forEach {
            mHouseTypeFloors.put(it.houseType, it.floors)
            mFreeHouseAdapter.addHouseType(it.houseType)
            mAllSubItems.addAll(it.floors)
            addSection(it.floors)
        }
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mFreeHouseAdapter.notifyDataSetChanged()
    }


    // Adds one section per floor, in list order, with the floor number as header and its houses as
    // items; this activity receives the taps. A null list adds nothing. Callers must call
    // notifyDataSetChanged afterwards.
    private fun addSection(floors: List<FreeHouseData.HousesBean.FloorsBean>?) {
        floors?.let {
            val itemSize = floors.size
            for (i in 0 until itemSize) {
                val freeHouseSection = FreeHouseSection(
                    this,
                    floors[i].fn,
                    floors[i].list,
                    SectionParameters.builder()
                        .itemResourceId(R.layout.item_house_setting)
                        .headerResourceId(R.layout.house_setting_header)
                        .build()
                )
                mSectionedRecyclerViewAdapter.addSection(freeHouseSection)
            }
        }
    }

    // Called by FreeHouseSection when a house cell is tapped; the id travels under the "houseId"
    // extra.
    override fun onHouseSettingItemClick(houseId: String) {
        val intent = Intent(this, HouseMessageActivity::class.java)
        intent.putExtra("houseId", houseId)
        startActivity(intent)
    }

    // Reloads each time the activity becomes visible, for example on return from
    // HouseMessageActivity, so status changes appear. On first launch this runs right after the
    // query started in onCreate.
    override fun onStart() {
        super.onStart()
        queryBuilding()
    }

    companion object {
        private const val TAG = "FreeBuildingsActivity"
    }
}
