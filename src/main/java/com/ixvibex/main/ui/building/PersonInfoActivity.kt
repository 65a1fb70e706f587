/*
 * Shows a building's houses grouped by floor, with a floor list in rv_house_floor and a two-column
 * sectioned grid of units in rv_households_list. queryBuilding posts the current building id and
 * caches the returned houses in mHouses. It then rebuilds the grid through addSection. The first
 * full build also fills the floor list, and mIsInit guards that step. Tapping a unit opens
 * PersonMessageActivity for a result, and the returned renter count is written into the cached
 * unit before the grid is redrawn.
 */
package com.ixvibex.main.ui.building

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
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class PersonInfoActivity : BaseBuildingsActivity(), PersonInfoSection.OnHouseSettingItemClickListener{
    /**
     * Cache of the last successful query; the floor-click handler and onActivityResult both look
     * units up here, and it is only replaced when a reply has code "Success".
     */
    private val mHouses: ArrayList<HouseListData.HousesBean> = arrayListOf()
    private val mSectionedRecyclerViewAdapter: SectionedRecyclerViewAdapter =
        SectionedRecyclerViewAdapter()

    companion object {
        private const val TAG = "PersonInfoActivity"
    }

    /**
     * Clearing the floor list and resetting mIsInit lets the next full addSection add floor labels
     * for the new building; BUILDING_ID must be set before queryBuilding, which reads it.
     */
    override fun switchBuilding(buildingId: Int) {
        mIsInit = false
        mHouseSettingAdapter.removeAll()
        LoginUtils.BUILDING_ID = buildingId
        queryBuilding()
    }

    private val mHouseSettingAdapter: HouseSettingAdapter = HouseSettingAdapter(
        object : HouseSettingAdapter.OnHouseSettingItemClickListener {
            // Entry 0 redraws every floor from mHouses, and entry n shows mHouses[n - 1], so
            // position 2 maps to mHouses[1]; this relies on the floor labels having been added in
            // mHouses order.
            override fun onHouseSettingItemClick(position: Int) {
                if (position == 0){
                    addSection(mHouses)
                }else{
                    addSection(mHouses[position - 1])
                }
            }
        })
    /**
     * Once true, later full rebuilds such as tapping entry 0 do not append the floor labels a
     * second time.
     */
    private var mIsInit = false  // 是否初始化完毕

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_info)

        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_house_floor).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_house_floor).adapter = mHouseSettingAdapter
        
        queryBuilding()

        val gridLayoutManager = GridLayoutManager(this, 2)
        // 针对RV的item设置GridLayoutManager占用的空间大小
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For example, a floor with 3 units takes one full-width header row plus two grid
                // rows, filled as 2 and then 1.
                return when (mSectionedRecyclerViewAdapter.getSectionItemViewType(position)) {
                    SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER -> 2 //header视图 占用2格
                    else -> 1  //内容视图 占用1个格子
                }
            }
        }

        // 设置布局
        findViewById<RecyclerView>(R.id.rv_households_list).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv_households_list).adapter = mSectionedRecyclerViewAdapter
        val itemDecoration: SpacesItemDecoration = SpacesItemDecoration(ScreenUtils.dp2px(10F).toInt(),ScreenUtils.dp2px(10F).toInt(),0)

        findViewById<RecyclerView>(R.id.rv_households_list).addItemDecoration(itemDecoration)
    }


    /**
     * 获取楼栋数据
     */
    private fun queryBuilding() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val parameters = mutableMapOf<String, Any>()
        // Read from the shared LoginUtils value at call time, which is why switchBuilding assigns
        // it first.
        parameters["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(
            UrlConstants.DATA_HOUSE_LIST,
            parameters,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    val typeToken = object :
                        TypeToken<Result<HouseListData>>() {}.type
                    val result =
                        Gson().fromJson<Result<HouseListData>>(body, typeToken)
                    // Dismissed before the code check, so the loading dialog closes for error
                    // replies as well as for success.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "body = $body")
                    // An error reply carries no data: its message is shown and the cache kept.
                    if (result.code != "Success") {
                        Toast.makeText(this@PersonInfoActivity, result.message, Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The cache is replaced as a whole and the grid is rebuilt from it, so stale
                    // floors do not survive a reload.
                    mHouses.clear()
                    mHouses.addAll(result.data.houses)
                    addSection(mHouses)
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "onError = $throwable")
                }
            }
        )
    }


    /**
     * 添加项
     */
    private fun addSection(houses: List<HouseListData.HousesBean>) {
        // Existing sections are removed first, so repeated calls replace the grid instead of
        // appending to it.
        mSectionedRecyclerViewAdapter.removeAllSections()
        for (i in houses.indices) {
            val section = PersonInfoSection(
                this@PersonInfoActivity,
                true,
                houses[i].fn,
                houses[i].list,
                SectionParameters.builder()
                    .itemResourceId(R.layout.item_house_setting)
                    .headerResourceId(R.layout.house_setting_header)
                    .build()
            )
            // Floor labels are added only on the first build after init or a building switch.
            if (!mIsInit) {
                mHouseSettingAdapter.addFloors(houses[i].fn.toString() + "楼")
            }
            mSectionedRecyclerViewAdapter.addSection(section)
        }
        // Set even when houses is empty, in which case the grid and the floor list both stay
        // empty.
        mIsInit = true
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()
    }

    /**
     * Single-floor view; it leaves the floor list and mIsInit untouched.
     */
    private fun addSection(housesBean: HouseListData.HousesBean) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        val section =  PersonInfoSection(
            this@PersonInfoActivity,
            true,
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


    /**
     * The floor passed here is the section title, which is the house fn, and PersonMessageActivity
     * is expected to return it as house_fn.
     */
    override fun onHouseSettingItemClick(id: String, houseNum: String, floor: Int) {
        Log.i("-----------", houseNum)
        val intent = Intent(this, PersonMessageActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("houseNum", houseNum)
        intent.putExtra("floor", floor)
        startActivityForResult(intent, TranferBackDefined.toMyRenter)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both the request code and the result code must equal toMyRenter.
        if (requestCode == TranferBackDefined.toMyRenter && resultCode == TranferBackDefined.toMyRenter) {

            // A missing extra gives 0, and a null intent gives null; neither matches a cached fn,
            // so nothing is updated.
            val houseFn = data?.getIntExtra("house_fn", 0)
            val houseId = data?.getStringExtra("house_id")

            val houseBean = mHouses.find {
                it.fn == houseFn
            }
            val listBean = houseBean?.list?.find {
                it.id == houseId
            }
            val houseRenter = data?.getStringExtra("house_renter")

            // The string extra is parsed into the unit's r, which PersonInfoSection shows as the
            // person count.
            if (houseRenter != null) {
                listBean?.r = houseRenter.toInt()
            }
            // Only the grid is redrawn, and this happens even when no unit matched.
            mSectionedRecyclerViewAdapter.notifyDataSetChanged()

        }
    }



}
