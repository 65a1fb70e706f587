/*
 * Shows the houses of the current building grouped by floor, with a floor list beside a two-column
 * grid that has one section per floor. queryBuilding posts the building id and any filters, and on
 * success replaces mHouses and rebuilds the grid through addSection. Floor labels are added only
 * while mIsInit is false, so every refetch (filter dialog, switchBuilding) first clears that flag
 * and empties the floor adapter. Tapping a house opens its detail screen, and a matching result
 * writes the returned fee and status back into that house.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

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

import kotlinx.android.synthetic.main.activity_my_buildings.*

class MyBuildingsActivity : BaseBuildingsActivity(), HouseSettingSection.OnHouseSettingItemClickListener {

    companion object {
        private const val TAG = "MyBuildingsActivity"
    }

    private val mHouses = ArrayList<HouseListData.HousesBean>()
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()
    // Position 0 selects every floor, and any other position p selects mHouses[p - 1], so picking
    // position 3 shows only mHouses[2].
    internal val mHouseSettingAdapter = HouseSettingAdapter(object : HouseSettingAdapter.OnHouseSettingItemClickListener {
        override fun onHouseSettingItemClick(position: Int) {
            if (position == 0) addSection(mHouses) else addSection(mHouses[position - 1])
        }
    })
    // Filter values are kept between dialog openings so the dialog can preselect them, and an
    // empty value means no filter.
    internal var mRentLimit = ""
    internal var mHouseType = ""

    // Set to true once floor labels exist for the current data; clearing it without also emptying
    // the floor adapter would add a second set of labels.
    internal var mIsInit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_buildings)
        val layoutManager = LinearLayoutManager(this)
        val rvHouseFloor = findViewById<RecyclerView>(R.id.rv_house_floor)
        rvHouseFloor.layoutManager = layoutManager
        rvHouseFloor.adapter = mHouseSettingAdapter

        queryBuilding()

        val linearLayoutManager = GridLayoutManager(this, 2)
        // Headers take both columns and houses take one, so a floor with three houses lays out as
        // a full-width header followed by rows of two and one.
        linearLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mSectionedRecyclerViewAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                    2
                } else {
                    1
                }
            }
        }
        rv_households_list.layoutManager = linearLayoutManager
        rv_households_list.adapter = mSectionedRecyclerViewAdapter

        // The 10 dp spacing is converted to pixels for the decoration.
        rv_households_list.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(), ScreenUtils.dp2px(10f).toInt(), 0))

        tv_filter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IxviBexDialogUtils.showFilterDialog(this@MyBuildingsActivity, mRentLimit, mHouseType, object : IxviBexDialogUtils.OnFilterTypeSelectedListener{
                    override fun onFilterTypeSelected(rentLimit: String, houseType: String) {
                        mRentLimit = rentLimit
                        mHouseType = houseType

                        // The flag and the floor labels are reset before the request so that the
                        // response rebuilds the floor list for the filtered data.
                        mIsInit = false
                        mHouseSettingAdapter.removeAll()
                        queryBuilding(mRentLimit, mHouseType)
                    }
                })
            }
        })
    }

    // Refetches without filter arguments, so the request drops any filter while mRentLimit and
    // mHouseType keep their old values for the dialog.
    override fun switchBuilding(buildingId: Int) {
        mIsInit = false
        mHouseSettingAdapter.removeAll()
        queryBuilding()
    }

    internal fun queryBuilding(rentLimit : String = "", houseType : String = "") {
        IxviBexDialogUtils.showLoadingDialog(this)

        val map = HashMap<String, Any>()
        // The building id is always sent, while rentLimit and houseType are added only when
        // non-empty.
        map["buildingId"] = LoginUtils.BUILDING_ID
        if (rentLimit.isNotEmpty()) {
            map["rentLimit"] = rentLimit
        }
        if (houseType.isNotEmpty()) {
            map["houseType"] = houseType
        }
        IxviBexHttpRequest.postJson(
                UrlConstants.DATA_HOUSE_LIST,
                map,
                LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        val it = object : TypeToken<Result<HouseListData>>() {}.type
                        val result: Result<HouseListData> = Gson().fromJson(body, it)
                        // The loading dialog is dismissed before the code check, so it also closes
                        // for error replies.
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "body = $body")
                        // An error reply carries no data: its message is shown and the list kept.
                        if (result.code != "Success") {
                            Toast.makeText(this@MyBuildingsActivity, result.message, Toast.LENGTH_SHORT).show()
                            return
                        }

                        // The list is replaced instead of appended, so a refetch never duplicates
                        // houses.
                        mHouses.clear()
                        mHouses.addAll(result.data.houses)
                        addSection(mHouses)

                        // A non-empty tip from a successful reply is shown after the grid has been
                        // rebuilt.
                        if (result.data.tip.isNotEmpty()) {
                            Toast.makeText(this@MyBuildingsActivity, result.data.tip, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // On a request failure the dialog is closed and the failure is logged, and the
                    // current list stays on screen.
                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.i(TAG, "onError = $throwable")
                    }
                }
        )
    }

    // Rebuilds the grid from scratch with one section per floor, headed by the floor number fn and
    // listing that floor's houses.
    private fun addSection(houses: List<HouseListData.HousesBean>) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        for (i in 0 until houses.size) {
            mSectionedRecyclerViewAdapter.addSection(HouseSettingSection(
                    this, false, houses[i].fn, houses[i].list,
                    SectionParameters
                            .builder()
                            .itemResourceId(R.layout.item_house_setting)
                            .headerResourceId(R.layout.house_setting_header)
                            .build()))
            if (!mIsInit)
                // Each label is the floor number followed by 楼, so fn 3 gives "3楼"; this runs only
                // on the first build, so showing all floors again adds no labels.
                mHouseSettingAdapter.addFloors(houses[i].fn.toString() + "楼")
        }
        // Set after the loop so that every floor of this build gets its label before later calls
        // skip labelling.
        mIsInit = true
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()
    }

    // Shows a single floor and leaves the floor list untouched, so the user can pick another floor
    // or all floors.
    private fun addSection(housesBean: HouseListData.HousesBean) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        mSectionedRecyclerViewAdapter.addSection(HouseSettingSection(
                this, false, housesBean.fn, housesBean.list,
                SectionParameters
                        .builder()
                        .itemResourceId(R.layout.item_house_setting)
                        .headerResourceId(R.layout.house_setting_header)
                        .build()))
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    // Opens the house detail screen with the house id and floor, and the request code lets
    // onActivityResult recognise the reply.
    override fun onHouseSettingItemClick(houseId: String, floor: Int, state: String) {
        val intent = Intent(this, HouseMessageActivity::class.java)
        intent.putExtra("houseId", houseId)
        intent.putExtra("floor", floor)
        startActivityForResult(intent, TranferBackDefined.toMyBuilding)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code and the result code must both equal toMyBuilding before anything is
        // updated.
        if (requestCode == TranferBackDefined.toMyBuilding && resultCode == TranferBackDefined.toMyBuilding) {
            // Update the edited house in place with the values returned by the detail screen
            val houseFn = data?.getIntExtra("house_fn", 0)
            val houseId = data?.getStringExtra("house_id")
            // The house is found by floor fn and then by id, and a missing extra or an unmatched
            // floor or house leaves house null, so no field changes. A missing house_fn reads as
            // floor 0.
            val house = mHouses.firstOrNull { houseFn != null && (it.fn == houseFn) }?.list?.firstOrNull { (it.id == houseId) }
            val fee = data?.getStringExtra("house_fee")
            if (fee != null && house != null) {
                house.fee = fee.toFloat()
            }
            val status = data?.getStringExtra("house_status")
            if (status != null && house != null) {
                house.s = status
            }
            // The grid is redrawn even when no house matched.
            mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        }
    }
}
