/*
 * Lists the meter-reading records of the current building as a sectioned grid and opens an editor
 * for a tapped record. onStart and building switches call queryRecordList with the feeType extra
 * and the status "all". A successful reply replaces mRecords, and addSection rebuilds one section
 * per record group. A scan over all items then decides whether to warn about rooms still to be
 * read. The section adapter and mRecords are shared state: the span lookup reads the adapter, and
 * item clicks send the whole mRecords list to EditMeterActivity with the tapped position.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.RecordListData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.util.HashMap

/**
 * 抄表记录列表
 */
class MeterReadingRecordActivity : BaseBuildingsActivity(), RecordSettingSection.OnRecordSettingItemClickListener {

    /**
     * Created with the activity so the span lookup and the RecyclerView can use it before any data
     * arrives. Its sections are replaced later, never the adapter itself.
     */
    private val mSectionedRecyclerViewAdapter: SectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()
    /**
     * Kept as an ArrayList because putParcelableArrayList takes an ArrayList of Parcelable items.
     */
    private val mRecords: ArrayList<RecordListData.DataBean> = ArrayList()

    /**
     * Stays null when the intent has no feeType extra, and then no query is ever sent.
     */
    private var mFeeType: String? = null

    companion object {
        private const val TAG = "MRHActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_reading_house)

        mFeeType = intent.getStringExtra("feeType")

        val layoutManager = GridLayoutManager(this@MeterReadingRecordActivity, 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Headers fill all 3 columns, so each group title starts its own row and its items
                // follow three to a row. For example, a group of 4 items takes one header row plus
                // two item rows.
                return when (mSectionedRecyclerViewAdapter.getSectionItemViewType(position)) {
                    SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER -> 3
                    else -> 1
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_households_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_households_list).adapter = this.mSectionedRecyclerViewAdapter
        // Both 10dp values are converted to pixels and cut to whole pixels by toInt.
        findViewById<RecyclerView>(R.id.rv_households_list).addItemDecoration(
            SpacesItemDecoration(
                ScreenUtils.dp2px(10f).toInt(),
                ScreenUtils.dp2px(10f).toInt(),
                0
            )
        )

        findViewById<TextView>(R.id.tv_filter).setOnClickListener {
            IxviBexDialogUtils.showFilterReadingMeterDialog(this)
        }
    }

    override fun switchBuilding(buildingId: Int) {
        if (mFeeType != null) {
            // The status filter resets to "all" on every building change.
            queryRecordList(mFeeType!!, "all")
        }
    }

    override fun onStart() {
        super.onStart()

        if (mFeeType != null) {
            queryRecordList(mFeeType!!, "all")
        }
    }

    private fun queryRecordList(feeType: String, feeStatus: String) {
        // 添加加载进度动画
        IxviBexDialogUtils.showLoadingDialog(this)

        val parameters: MutableMap<String, Any> =
            HashMap()
        // The building sent is LoginUtils.BUILDING_ID, not the switchBuilding argument.
        parameters["buildingId"] = LoginUtils.BUILDING_ID
        parameters["feeType"] = feeType
        parameters["feeStatus"] = feeStatus

        IxviBexHttpRequest.postJson(
            UrlConstants.DATA_RECORD_LIST,
            parameters,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    // Parsing happens before the dialog is dismissed; if fromJson throws, the
                    // error reaches onError, which dismisses it.
                    val data = Gson().fromJson(body, RecordListData::class.java)

                    // 取消加载进度动画
                    IxviBexDialogUtils.dismissLoadingDialog()

                    Log.i(TAG, "queryRecordList = $body")
                    if (data.code == "Success") {
                        // Clearing first makes each reply replace the list instead of adding to
                        // it.
                        mRecords.clear()
                        mRecords.addAll(data.data)
                        addSection(mRecords)

                        // 检查是否有未完成抄表记录
                        var remind = false
                        // The loop variable data shadows the parsed reply inside this loop, so
                        // data.list here is one group's items.
                        for (data in data.data) {
                            val dataList = data.list
                            for (i in dataList) {
                                if (i.ld == "--" && i.last == i.current) {
                                    remind = true
                                    break
                                }
                            }
                            if (remind) {
                                break
                            }
                        }

                        if (remind) {
                            Toast.makeText(
                                this@MeterReadingRecordActivity,
                                "还有未完成抄表/仅首次抄表的房间",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            this@MeterReadingRecordActivity,
                            data.message, Toast.LENGTH_SHORT
                        ).show()
                    }

                }

                override fun onError(throwable: Throwable) {
                    // 取消加载进度动画
                    IxviBexDialogUtils.dismissLoadingDialog()

                    // The failure is only logged, and no message reaches the user.
                    Log.i(
                        TAG,
                        "queryRecordList onError = $throwable"
                    )
                }
            })
    }

    private fun addSection(records: MutableList<RecordListData.DataBean>) {
        // Removing all sections first keeps a reload from stacking duplicate groups.
        mSectionedRecyclerViewAdapter.removeAllSections()

        for (i in records.indices) {
            // Each DataBean becomes one section with fn as its header and list as its rows. Every
            // section uses the same item and header layouts.
            val section = RecordSettingSection(
                onRecordSettingItemClickListener = this@MeterReadingRecordActivity,
                title = records[i].fn,
                list = records[i].list,
                sectionParameters = SectionParameters.builder()
                    .itemResourceId(R.layout.item_record_setting)
                    .headerResourceId(R.layout.house_setting_header)
                    .build()
            )
            mSectionedRecyclerViewAdapter.addSection(section)
        }

        // Called once after all sections are added, so the grid redraws in one pass.
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }

    override fun onRecordSettingItemClick(position: Int, fn: Int) {
        val intent = Intent(this, EditMeterActivity::class.java)
        val bundle = Bundle()
        // The whole record list is sent, not one item, and the tapped position and fn go alongside
        // it as separate extras.
        bundle.putParcelableArrayList("data", mRecords)
        intent.putExtras(bundle)
        intent.putExtra("position", position)
        intent.putExtra("feeType", mFeeType)
        intent.putExtra("fn", fn)
        startActivity(intent)
    }
}
