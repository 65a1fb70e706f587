/*
 * Lists a building's bills by floor in the same two-pane form as the month-not-received screen,
 * for the billType passed in the intent. switchBuilding sets the title from billType and calls
 * queryBillHouseList, which posts the building id and billType, replaces mHouses and builds the
 * grid through the list form of addSection. Floor labels are filled once per load under
 * mIsInitLeftData, and a label tap redraws the grid from mHouses without a request. Tapping a room
 * opens ReceivableInfoActivity for a result. When that screen returns with house_got set,
 * onActivityResult marks the matching room in mHouses as fully received and redraws the grid.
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
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.BillHouseListSection
import com.ixvibex.main.ui.building.HouseSettingAdapter
import com.ixvibex.main.ui.statistics.data.BillHouseListData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import kotlinx.android.synthetic.main.activity_month_receivable.*

class MonthReceivableActivity : BaseBuildingsActivity(), BillHouseListSection.OnBillHouseItemClickListener {
    // The request reads LoginUtils.BUILDING_ID rather than this argument. billType "all" sets the
    // first title and any other value sets the second. With no billType extra the floor labels are
    // still cleared, but no title is set and no request is made.
    override fun switchBuilding(buildingId: Int) {
        mIsInitLeftData = false
        mHouseSettingAdapter.removeAll()
        intent.getStringExtra("billType")?.let { billType ->
            when (billType) {
                "all" -> tv_title.text = "本月应收"
                else -> tv_title.text = "本月未收"
            }
            queryBillHouseList(billType)
        }
    }

    // Labels are added in the list form of addSection only while this is false; switchBuilding
    // resets it for each load.
    private var mIsInitLeftData = false
    private val mHouses = mutableListOf<BillHouseListData.DataBean>()
    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    // Position 0 shows all floors; position n shows mHouses[n - 1], matching the order in which
    // addSection appended the labels.
    private val mHouseSettingAdapter: HouseSettingAdapter = HouseSettingAdapter(object : HouseSettingAdapter.OnHouseSettingItemClickListener {
        override fun onHouseSettingItemClick(position: Int) {
            if (position == 0) {
                addSection(mHouses)
            } else {
                addSection(mHouses[position - 1])
            }
        }
    })

    /**
     * 所有的账单
     * 未收账单
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_receivable)
        // 左侧楼层列表
        val layoutManager = LinearLayoutManager(this)
        val rvHouseFloor: RecyclerView = findViewById(R.id.rv_house_floor)
        rvHouseFloor.layoutManager = layoutManager
        rvHouseFloor.adapter = mHouseSettingAdapter
        // The first load goes through the same reset, title and request path as a later building
        // switch.
        switchBuilding(LoginUtils.BUILDING_ID)
        // 右侧房间列表
        val manager = GridLayoutManager(this, 2)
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
    }

    // Sends the building id and billType with the login token; the reply is parsed directly as
    // BillHouseListData, whose code, message and data sit at its top level.
    private fun queryBillHouseList(billType: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val data = HashMap<String, Any>()
        data["buildingId"] = LoginUtils.BUILDING_ID
        data["billType"] = billType
        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_HOUSE_BILL_LIST, data,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "queryBillHouseList = $body")
                    val data = Gson().fromJson<BillHouseListData>(body,
                        object : TypeToken<BillHouseListData>() {}.type)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // Only Success replaces mHouses; any other code keeps the previous floors on
                    // screen and shows the server's message.
                    if (data.code == "Success") {
                        mHouses.clear()
                        mHouses.addAll(data.data)
                        addSection(mHouses)
                    } else {
                        Toast.makeText(this@MonthReceivableActivity, data.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "queryBillHouseList onError = $throwable")
                }
            })
    }

    // Rebuilds the grid with one section per floor, first removing old sections so calls replace
    // rather than stack. Labels of fn plus 楼 are appended only while mIsInitLeftData is false, and
    // the flag is set afterwards even for an empty list, so a later all-floors tap redraws the
    // grid without duplicating labels.
    private fun addSection(houses: MutableList<BillHouseListData.DataBean>) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        val size = houses.size
        for (index in 0 until size) {
            val section = BillHouseListSection(
                this,
                houses[index].fn,
                houses[index].list,
                SectionParameters.builder()
                    .itemResourceId(R.layout.item_bill_house)
                    .headerResourceId(R.layout.house_setting_header)
                    .build()
            )
            if (!mIsInitLeftData) {
                mHouseSettingAdapter.addFloors("${houses[index].fn}楼")
            }
            mSectionedRecyclerViewAdapter.addSection(section)
        }
        mIsInitLeftData = true
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()
    }

    // Single-floor view, drawn with the same item_bill_house layout as the all-floors view.
    private fun addSection(housesBean: BillHouseListData.DataBean) {
        // Only the chosen floor stays in the grid; the floor labels are untouched, so only the
        // grid adapter is notified.
        mSectionedRecyclerViewAdapter.removeAllSections()
        val section = BillHouseListSection(
            this,
            housesBean.fn,
            housesBean.list,
            SectionParameters.builder()
                .itemResourceId(R.layout.item_bill_house)
                .headerResourceId(R.layout.house_setting_header)
                .build()
        )
        mSectionedRecyclerViewAdapter.addSection(section)
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val TAG = "MonthReceivableActivity"
    }

    // Request code toBillList lets onActivityResult recognise this return; billId is sent along
    // with the house id and floor.
    override fun onBillHouseItemClick(billId: String, houseId: String, floor: Int) {
        val intent = Intent(this, ReceivableInfoActivity::class.java)
        intent.putExtra("houseId", houseId)
        intent.putExtra("floor", floor)
        intent.putExtra("billId", billId)
        startActivityForResult(intent, TranferBackDefined.toBillList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The request code and the result code must both be toBillList; any other result is
            // ignored.
            TranferBackDefined.toBillList -> {
                when (resultCode) {
                    TranferBackDefined.toBillList -> {
                        // A missing extra gives floor 0; with no data at all house_fn is null, no
                        // floor matches and only the redraw below takes place.
                        val house_fn = data?.getIntExtra("house_fn", 0)
                        val house_id = data?.getStringExtra("house_id")
                        val currentHouse = mHouses.firstOrNull { it.fn == house_fn }
                        val currentRoom = currentHouse?.list?.firstOrNull { it.id == house_id }
                        // Only a true house_got on a room that was found changes the data. For
                        // example, a room with total 1500 and got 500 ends with got 1500. The
                        // redraw below runs in every case for this result code.
                        if (data?.getBooleanExtra("house_got", false) == true && currentRoom != null) {
                            currentRoom.got = currentRoom.total
                        }
                        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
