/*
 * For one building, lists its house types and shows the floors of the selected type as a
 * two-column sectioned grid of households. The building id and the set and total counts come from
 * intent extras. onResume and switchBuilding both call queryHouseSetting, which posts the building
 * id with the login token, parses the reply into HouseTypeListData, refreshes the type list and
 * rebuilds the floor sections. Tapping a type rebuilds the sections through the adapter listener.
 * Tapping a household opens AdjustSingleHouseActivity. Back finishes the screen and returns the
 * launch intent with result code KEYCODE_BACK.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.HouseTypeListData
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.ScreenUtils
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.lang.reflect.Type

class ViewHouseTypeSettingActivity : BaseBuildingsActivity(), ViewHouseholdsSection.OnViewHouseholdsItemClickListener {

	companion object {
		private const val TAG = "VHTSettingActivity"
	}

	/**
	 * This is the list from the "houseTypeList" extra. It is null when the extra is missing and is
	 * only passed on to AdjustSingleHouseActivity.
	 */
	private var mList: ArrayList<HouseTypeSettingData>? = null
	/**
	 * -1 means no "buildingId" extra was given, and in that case onResume makes no query.
	 */
	private var mBuildingId = -1
	private val mSectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()
	private val mViewHouseTypeAdapter = ViewHouseTypeAdapter(
			object : ViewHouseTypeAdapter.OnHouseTypeItemSelectedListener {
				override fun onHouseTypeItemSelected(floors: List<HouseTypeListData.DataBean.FloorsBean>) {
					addSections(floors)
				}
			})

	/**
	 * Old sections are removed first so repeated calls never stack up. Each floor becomes one
	 * section, with fn as its header and its list as the items, and this activity receives the
	 * item clicks.
	 */
	private fun addSections(floors: List<HouseTypeListData.DataBean.FloorsBean>) {
		mSectionedRecyclerViewAdapter.removeAllSections()
		for (bean in floors) {
			val section = ViewHouseholdsSection(
					this@ViewHouseTypeSettingActivity,
					bean.fn, bean.list, SectionParameters.builder().itemResourceId(R.layout.view_house_info_item).headerResourceId(R.layout.view_house_info_header).build())
			mSectionedRecyclerViewAdapter.addSection(section)
		}

		mSectionedRecyclerViewAdapter.notifyDataSetChanged()
	}

	/**
	 * mBuildingId is not changed here, so the next onResume queries the id from the intent again.
	 */
	public override fun switchBuilding(buildingId: Int) {
		queryHouseSetting(buildingId)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_view_house_type_setting)
		mList = intent.extras?.get("houseTypeList") as ArrayList<HouseTypeSettingData>?
		val layoutManager = LinearLayoutManager(this)
		val rvHouseType = findViewById<RecyclerView>(R.id.rv_house_type)
		rvHouseType.layoutManager = layoutManager
		rvHouseType.adapter = mViewHouseTypeAdapter
		mBuildingId = intent.getIntExtra("buildingId", -1)
		val tvTotalHouseCount = findViewById<TextView>(R.id.tv_total_house_type)
		// The total is shown with a leading slash next to the set count; for example, 12 and "/40"
		// read as 12/40.
		tvTotalHouseCount.text = "/" + intent.getIntExtra("mTotalHouseCount", 0)
		val tvHouseTypeSettingNum = findViewById<TextView>(R.id.tv_house_type_setting_num)
		tvHouseTypeSettingNum.text = intent.getIntExtra("mSetHouseCount", 0).toString()
		val gridLayoutManager = GridLayoutManager(this, 2)
		// Headers span both columns, so each floor header sits on its own row and its households
		// fill two per row below it.
		gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int): Int {
				if (mSectionedRecyclerViewAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER)
					return 2
				return 1
			}
		}
		findViewById<RecyclerView>(R.id.rv_households_list).layoutManager = gridLayoutManager
		findViewById<RecyclerView>(R.id.rv_households_list).adapter = mSectionedRecyclerViewAdapter
		findViewById<RecyclerView>(R.id.rv_households_list).addItemDecoration(
				SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(), ScreenUtils.dp2px(10f).toInt(), 0))
	}

	/**
	 * The query runs on every resume, so returning from AdjustSingleHouseActivity reloads the
	 * data.
	 */
	override fun onResume() {
		super.onResume()

		if (-1 != mBuildingId) {
			queryHouseSetting(mBuildingId)
		}
	}

	private fun queryHouseSetting(buildingId: Int) {
		// The loading dialog is dismissed in both onSuccess and onError.
		IxviBexDialogUtils.showLoadingDialog(this)

		val jsonObject = HashMap<String, Any>()
		jsonObject["buildingId"] = buildingId

		IxviBexHttpRequest.postJson(UrlConstants.DATA_BY_HOUSE_TYPE_LIST, jsonObject, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
			override fun onSuccess(body: String) {
				Log.e(TAG, "body = $body")
				IxviBexDialogUtils.dismissLoadingDialog()

				// The TypeToken gives Gson the exact class to build from the JSON body.
				val houseTypeListDataType: Type = object : TypeToken<HouseTypeListData?>() {}.type

				val houseTypeListData = Gson().fromJson<HouseTypeListData>(body, houseTypeListDataType)

				// The update must come before addSections, so that selectedPosition is already
				// reset when the new list is shorter. For example, if 3 was selected and 2 entries
				// arrive, the floors of entry 0 are shown.
				mViewHouseTypeAdapter.update(houseTypeListData.data)

				// Uses the adapter's kept selection so a refresh shows the same house type's
				// floors; an empty data list shows no floors.
				addSections(houseTypeListData.data.getOrNull(mViewHouseTypeAdapter.selectedPosition)?.floors ?: emptyList())
			}

			override fun onError(throwable: Throwable) {
				// On failure, both lists keep whatever they showed before.
				IxviBexDialogUtils.dismissLoadingDialog()
				Log.e(TAG, "throwable = $throwable")
			}
		})
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The launch intent goes back unchanged, with KEYCODE_BACK used as the result code;
			// onBack does the same.
			setResult(KeyEvent.KEYCODE_BACK, intent)
			finish()
		}
		return false
	}

	public override fun onBack() {
		setResult(KeyEvent.KEYCODE_BACK, intent)
		finish()
	}

	/**
	 * Households exist only after a non-empty reply has built sections, so the adapter has an
	 * entry at the selected position for getSelectionHouseType.
	 */
	override fun onViewHouseHoldsItemClick(houseNum: String) {
		val intent = Intent(this, AdjustSingleHouseActivity::class.java)
		val bundle = Bundle()
		bundle.putParcelableArrayList("houseTypeList", mList)
		intent.putExtras(bundle)
		intent.putExtra("houseNum", houseNum)
		intent.putExtra("buildingId", mBuildingId)
		intent.putExtra("houseType", mViewHouseTypeAdapter.getSelectionHouseType())
		startActivity(intent)
	}

}
