/*
 * Shows the houses of the current building grouped by floor, beside a list of floors that filters
 * the grid. queryBuilding posts the building id, parses the reply into mHouses and calls
 * addSection, which rebuilds one sectioned-grid section per floor. It fills the floor list only on
 * the first build after a load or a building switch. Tapping a floor rebuilds the grid with all
 * floors or just that one. Tapping a house opens TimeRecordHouseActivity, and the total it returns
 * is written into the matching house's fee before the grid is redrawn.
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
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.TimeRecordDatas
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class TimeRecordActivity : BaseBuildingsActivity(),
    HouseSettingSectionV4.OnHouseSettingItemClickListener {

    companion object {
        private const val TAG = "LCfActivity"
    }

    /**
     * Whether the floor list already holds this load's floors. addSection(list) sets it and
     * switchBuilding clears it, so rebuilding the grid after a floor tap does not add floor rows
     * again.
     */
    private var mIsInit = false
    /**
     * Latest reply from queryBuilding, one entry per floor; floor taps and returned totals both
     * read from it.
     */
    private val mHouses = ArrayList<TimeRecordDatas.DataBean>()
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    // Position 0 shows all floors, any other position shows that single floor
    private val mHouseSettingAdapter =
            HouseSettingAdapter(object : HouseSettingAdapter.OnHouseSettingItemClickListener {
                override fun onHouseSettingItemClick(position: Int) {
                    if (position == 0) {
                        addSection(mHouses)
                    } else {
                        addSection(mHouses.get(position - 1))
                    }
                }
            })

    /**
     * Clears the floor rows and the init flag before querying, so the next reply refills the floor
     * list from scratch.
     */
    override fun switchBuilding(buildingId: Int) {
        mIsInit = false
        mHouseSettingAdapter.removeAll()
        queryBuilding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_record)
        val floorLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_house_floor).layoutManager = floorLayoutManager
        findViewById<RecyclerView>(R.id.rv_house_floor).adapter = mHouseSettingAdapter

        queryBuilding()

        val layoutManager =
                GridLayoutManager(this, 2)
        // The grid has two columns. Section headers take both spans so they sit on their own row,
        // and houses take one. A floor with three houses shows a header row, then two houses, then
        // one.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mSectionedRecyclerViewAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER)
                    2
                else
                    1
            }
        }
        findViewById<RecyclerView>(R.id.rv_households_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_households_list).adapter = mSectionedRecyclerViewAdapter
        findViewById<RecyclerView>(R.id.rv_households_list).addItemDecoration(
                SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(), ScreenUtils.dp2px(10f).toInt(), 0)
        )
    }

    private fun queryBuilding() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, Any>()
        params["buildingId"] = LoginUtils.BUILDING_ID
        // The loading dialog shown above is dismissed in both onSuccess and onError.
        IxviBexHttpRequest.postJson(UrlConstants.DATA_TIME_RECORD, params, LoginUtils.TOKEN, object :
                IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {

                val type =
                        object :
                                TypeToken<TimeRecordDatas?>() {}.type
                val timeRecordDatas =
                        Gson().fromJson<TimeRecordDatas>(body, type)

                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "body = $body")

                // Replaces rather than appends, so a reload after a building switch drops the old
                // building's floors.
                mHouses.clear()
                mHouses.addAll(timeRecordDatas.data)
                addSection(mHouses)
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "onError = $throwable")
            }

        })
    }

    private fun addSection(houses: List<TimeRecordDatas.DataBean>) {
        // Old sections are removed first, so each call shows exactly the floors passed in.
        mSectionedRecyclerViewAdapter.removeAllSections()
        for (i in houses.indices) {
            val floor: Int = houses[i].fn
            val houseList: MutableList<TimeRecordDatas.DataBean.ListBean> = houses[i].list

            val sectionParameters =
                    SectionParameters.builder()
                            .itemResourceId(R.layout.item_time_record)
                            .headerResourceId(R.layout.house_setting_header)
                            .build()

            val section = HouseSettingSectionV4(
                    this, false, floor, houseList,
                    sectionParameters
            )
            // Floor labels are added only while mIsInit is false. Each label is the floor number
            // fn plus a suffix, added in the same order as houses, which keeps floor-list position
            // k matched to mHouses[k - 1].
            if (!mIsInit) {
                mHouseSettingAdapter.addFloors(houses[i].fn.toString() + "楼")
            }
            mSectionedRecyclerViewAdapter.addSection(section)
        }
        mIsInit = true
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()

    }

    /**
     * Single-floor view used for a floor-list tap; unlike the list overload, it leaves the floor
     * list and mIsInit untouched.
     */
    private fun addSection(housesBean: TimeRecordDatas.DataBean) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        val floor: Int = housesBean.fn
        val houseList: MutableList<TimeRecordDatas.DataBean.ListBean> = housesBean.list

        val sectionParameters =
                SectionParameters.builder()
                        .itemResourceId(R.layout.item_time_record)
                        .headerResourceId(R.layout.house_setting_header)
                        .build()

        val section = HouseSettingSectionV4(
                this, false, floor, houseList,
                sectionParameters
        )
        mSectionedRecyclerViewAdapter.addSection(section)
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun onHouseSettingItemClick(
            houseId: String,
            houseNumber: String,
            floor: Int,
            status: String
    ) {

        // A house with status "free" gets a short toast and no navigation; any other status opens
        // the record screen.
        if (status == "free") {
            Toast.makeText(this,"未出租房屋无法记录随手账", Toast.LENGTH_SHORT).show()
        }else{
            val intent = Intent(this, TimeRecordHouseActivity::class.java)
            intent.putExtra("houseId", houseId)
            intent.putExtra("floor", floor)
            intent.putExtra("houseNumber", houseNumber)
            // The result comes back through onActivityResult, which checks this same request code.
            startActivityForResult(
                    intent,
                    TranferBackDefined.toMyBuilding
            )
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when both the request code and the result code equal
        // TranferBackDefined.toMyBuilding.
        if (requestCode == TranferBackDefined.toMyBuilding &&
                resultCode == TranferBackDefined.toMyBuilding
        ) {
            val house_fn: Int? = data?.getIntExtra("house_fn", 0)
            val house_id: String? = data?.getStringExtra("house_id")
            // Finds the house by floor and id. If data is null, or no floor or id matches, item is
            // null and nothing is changed.
            val item = mHouses.firstOrNull {
                it.fn == house_fn
            }?.list?.firstOrNull {
                it.id == house_id
            }
            // When data is present the fee is set even if "total" is absent, and in that case the
            // default 0 is written.
            data?.getFloatExtra("total", 0.toFloat())?.let {
                item?.fee = it

            }
            // Redraws all sections so the updated fee shows.
            mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

}
