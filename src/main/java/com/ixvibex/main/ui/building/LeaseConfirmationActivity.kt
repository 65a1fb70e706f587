/*
 * Loads the contract list for the current building and shows its households floor by floor, in a
 * two-column sectioned grid next to a floor list. queryBuilding posts LoginUtils.BUILDING_ID with
 * the login token. It parses the reply into ContractData and caches the floors in mHouses, which
 * both the first render and later floor clicks read. addSection rebuilds the grid sections, and on
 * its first run after a load it also fills the floor list with one label per floor. mIsInit
 * records that run so the labels are not added twice. Tapping a household opens its detail screen.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ContractData
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.JumpToActivity
import com.ixvibex.main.JumpToFragment
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.ScreenUtils
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.Type

/**
 * Also serves as the click listener for household cells, passed to each HouseSettingSectionV3 as
 * this.
 */
class LeaseConfirmationActivity : BaseBuildingsActivity(), HouseSettingSectionV3.OnHouseSettingItemClickListener {
    /**
     * False until floor labels exist for the current data; switchBuilding resets it so the next
     * load adds fresh labels.
     */
    private var mIsInit: Boolean = false
    /**
     * Floors from the last successful query, in reply order; floor list position p maps to index p
     * - 1 here.
     */
    private val mHouses: ArrayList<ContractData.DataBean> = ArrayList()


    /**
     * Clears the floor labels, then reloads; the reload reads LoginUtils.BUILDING_ID rather than
     * the buildingId argument.
     */
    override fun switchBuilding(buildingId: Int) {
        mIsInit = false
        mHouseSettingAdapter.removeAll()
        queryBuilding()
    }

    companion object {
        private const val TAG = "LCfActivity"
    }

    private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()
    private val mHouseSettingAdapter = HouseSettingAdapter(object : HouseSettingAdapter.OnHouseSettingItemClickListener {
        override fun onHouseSettingItemClick(position: Int) {
            // Position 0 redraws every cached floor, and any other position shows only
            // mHouses[position - 1], so each floor row sits one place after its index in mHouses.
            if (position==0){
                addSection(mHouses)
            } else {
                addSection(mHouses[position - 1])
            }
        }

    })

    /**
     * Posts the home screen and its me tab as EventBus events for subscribers to act on, then
     * closes this screen.
     */
    override fun onBack() {
        Log.i(TAG, "onBack")
        EventBus.getDefault().post(JumpToActivity("HomeActivity"))
        EventBus.getDefault().post(JumpToFragment("me"))
        finish()
    }

    /**
     * The back key goes through onBack so the same navigation events are posted.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
        }
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_confirmation)
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_house_floor).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_house_floor).adapter = mHouseSettingAdapter

        queryBuilding()
        val gridLayoutManager = GridLayoutManager(this, 2)
        //设置header是否占一行还是一个
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Headers fill both columns and items take one each; for example, a header at 0 takes
            // a whole row and items at 1 and 2 share the next row.
            override fun getSpanSize(position: Int): Int {
                return if (mSectionedRecyclerViewAdapter.getSectionItemViewType(position) ==
                        SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                    2
                } else {
                    1
                }
            }

        })
        findViewById<RecyclerView>(R.id.rv_households_list).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv_households_list).adapter = mSectionedRecyclerViewAdapter
        findViewById<RecyclerView>(R.id.rv_households_list).addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(),ScreenUtils.dp2px(10f).toInt(),0))



    }

    private fun queryBuilding() {
        // The loading dialog is dismissed in both callbacks below.
        IxviBexDialogUtils.showLoadingDialog(this)
        val hashMap = HashMap<String, Any>()
        hashMap.put("buildingId", LoginUtils.BUILDING_ID)
        IxviBexHttpRequest.postJson(UrlConstants.DATA_CONTRACT_LIST, hashMap, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {

            override fun onSuccess(body: String) {
                val beanType: Type = object : TypeToken<ContractData>() {}.type

                val contractData: ContractData = Gson().fromJson(body, beanType)
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "body = $body")
                // Cleared before refilling so a reload after switchBuilding does not append to the
                // previous building's floors.
                mHouses.clear()

                mHouses.addAll(contractData.data)
                addSection(mHouses)

            }

            // On failure only the dialog closes; mHouses and the grid keep what they showed
            // before.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "onError = $throwable")

            }

        })
    }

    /**
     * Rebuilds the grid with one section per floor. Labels are appended only while mIsInit is
     * false, so redrawing all floors from a floor click leaves the floor list as it is. For
     * example, floors with fn 1, 2 and 3 add "1楼", "2楼" and "3楼" once.
     */
    private fun addSection(houses: List<ContractData.DataBean>) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        for (i in houses.indices) {
            val switchSection = HouseSettingSectionV3(this, false, houses[i].fn,houses[i].list,
                    SectionParameters.builder()
                            .itemResourceId(R.layout.item_lease_setting)
                            .headerResourceId(R.layout.house_setting_header)
                            .build())

            if (!mIsInit) {
                mHouseSettingAdapter.addFloors(houses[i].fn.toString() + "楼")
            }
            mSectionedRecyclerViewAdapter.addSection(switchSection)
        }
        mIsInit = true
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        mHouseSettingAdapter.notifyDataSetChanged()
    }
    /**
     * Shows a single floor's section; the floor list is untouched, so only the grid adapter is
     * refreshed.
     */
    private fun addSection(housesBean: ContractData.DataBean) {
        mSectionedRecyclerViewAdapter.removeAllSections()
        val switchSection = HouseSettingSectionV3(this, false, housesBean.fn,housesBean.list,
                SectionParameters.builder()
                        .itemResourceId(R.layout.item_lease_setting)
                        .headerResourceId(R.layout.house_setting_header)
                        .build())

        mSectionedRecyclerViewAdapter.addSection(switchSection)
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Only houseId is forwarded; houseNum and state are not used here.
     */
    override fun onHouseSettingItemClick(houseId: String, houseNum: String, state: String) {
        val intent = Intent(this, HouseMessageActivity::class.java)
        intent.putExtra("houseId", houseId)
        startActivity(intent)
    }

}
