/*
 * Runs a four-page setup flow for one building inside a single RecyclerView, where each position
 * is its own view type and layout from PAGE_LAYOUT. The base page collects building type, lift and
 * floor count into mBaseBuildingInfo and mFloorCount. The households page spreads a household
 * total over mFloorList. The house-type page shows one section per floor in a
 * SectionedRecyclerViewAdapter next to a grid of house types, and the finish page shows totals.
 * Results leave through mOnNextStepListener and through activities mActivity starts for result;
 * new data comes in through the public update and add methods, some of which call
 * notifyDataSetChanged so pages rebind.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.BuildingFloorData
import com.ixvibex.main.utils.ScreenUtils

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * The pages are fixed at four and never scroll to each other here; this adapter only binds them.
 * The state the pages write lives in the fields below rather than in the holders, so it outlasts
 * recycling.
 */
class SettingBuildingPageAdapter(buildingId: Int,
                                 private val mActivity: SettingBuildingActivity,
                                 private val mOnNextStepListener: SettingBuildingActivity.OnNextStepListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mBuildingId = buildingId
    /**
     * Per-floor household count from quick setup; written only by onQuickSetHouseTypeCount.
     */
    private var mHouseCount = 0

    /**
     * Starts at 1 to match the seek bar at progress 0. Written by the seek bar and setFloorCount;
     * read when the households rows are built and by KeyOkClickListener.
     */
    private var mFloorCount = 1
    /**
     * Holds one HouseTypeSection per floor for the house-type page; updateHouseType rebuilds it
     * and the grid's span lookup reads it.
     */
    internal var mSectionedRecyclerViewAdapter: SectionedRecyclerViewAdapter = SectionedRecyclerViewAdapter()

    /**
     * Shown on the finish page and sent to the view-setting screen; set by updateHouseType and
     * updateFinishData.
     */
    private var mTotalHouseCount: Int = 0
    private var mSetHouseCount: Int = 0

    /**
     * Floor rows the households page edits and onEditBuildingFloor sends. It is cleared and
     * refilled in place, never reassigned.
     */
    private val mFloorList = ArrayList<BuildingFloorData>()
    /**
     * Chooses which half of the households page is shown; only onQuickSetHouseTypeCount sets it,
     * and nothing here sets it back to false.
     */
    private var mIsQuickSettingShow: Boolean = false

    private val mQuickSettingHouseholdAdapter = QuickSettingHouseholdAdapter(mFloorList)
    /**
     * Created anew each time the house-type page binds, so it stays null until then; every use
     * goes through a null check.
     */
    private var mHouseTypeAdapter: HouseTypeAdapter? = null
    /**
     * Built with a null listener. It gets every house-type change the page-2 adapter gets, plus
     * those made while page 2 is unbound.
     */
    private val mFinishHouseTypeAdapter = HouseTypeAdapter(null)
    private val mOnSectionDataChangeListener = SectionDataChangeListener(this)

    // The base page's answers, kept across rebinds as its controls are; they start with the
    // defaults the radio groups and seek bar represent, so Next sends complete data even for
    // controls left untouched.
    private val mBaseBuildingInfo = hashMapOf("buildingType" to "住宅", "hasLift" to "false", "floorCount" to "1")

    /**
     * Both flags must be true before the base page's Next acts. Each becomes true on the first
     * check change in its radio group and never turns false.
     */
    private var mHouseTypeChecked: Boolean = false
    private var mHouseChecked: Boolean = false

    /**
     * Last bound house-type page holder; addHouseType uses it to retitle the add button once the
     * list reaches 8.
     */
    internal var mSettingHouseTypeHolder: SettingHouseTypeHolder? = null

    /**
     * viewType equals the position (see getItemViewType), so it indexes PAGE_LAYOUT directly: 0
     * base, 1 households, 2 house type, 3 finish.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            1 -> SettingHouseholdsHolder(LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT[viewType], parent, false))
            2 -> SettingHouseTypeHolder(LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT[viewType], parent, false))
            3 -> FinishSettingHolder(LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT[viewType], parent, false))
            0 -> BaseSettingHolder(LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT[viewType], parent, false))
            else -> BaseSettingHolder(LayoutInflater.from(parent.context).inflate(PAGE_LAYOUT[viewType], parent, false))
        }
    }

    override fun getItemCount(): Int {
        return PAGE_LAYOUT.size
    }

    /**
     * Each page has its own layout, so the position doubles as the view type and pages never share
     * holders.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Every bind sets all listeners on the given holder again. The values they write are adapter
     * fields, so a rebound page keeps them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseSettingHolder) {
            holder.btnNext.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // isSelected serves as the ready state. Only the two radio-group listeners set
                    // it, and only once both groups have had a check change.
                    if (holder.btnNext.isSelected) {
                        mOnNextStepListener.onNext(mBaseBuildingInfo)
                    } else {
                        Toast.makeText(v!!.context, "请完善基础配置信息再重试", Toast.LENGTH_SHORT).show()
                    }
                }
            })

            // The +/- buttons move the seek bar by one floor; the label and mFloorCount then
            // follow through onProgressChanged.
            holder.btnAdd.setOnClickListener(AddButtonClickListener(holder))

            holder.btnChip.setOnClickListener(ChipButtonClickListener(holder))

            // Any check change marks the type as chosen; ids other than the three listed leave the
            // stored type as it was.
            holder.rgHouseType.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when(checkedId) {
                        R.id.rb_residential -> mBaseBuildingInfo["buildingType"] = "住宅"
                        R.id.rb_apartment -> mBaseBuildingInfo["buildingType"] = "公寓"
                        R.id.rb_community -> mBaseBuildingInfo["buildingType"] = "小区"
                    }
                    mHouseTypeChecked = true
                    holder.btnNext.isSelected = (mHouseTypeChecked && mHouseChecked)

                }

            })

            // The lift choice is stored as the string "true" or "false", as mBaseBuildingInfo
            // holds only strings.
            holder.rgHouseSetting.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when(checkedId) {
                        R.id.rb_lift -> mBaseBuildingInfo["hasLift"] = "true"
                        R.id.rb_floor -> mBaseBuildingInfo["hasLift"] = "false"
                    }
                    mHouseChecked = true

                    holder.btnNext.isSelected = (mHouseTypeChecked && mHouseChecked)
                }
            })

            holder.progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress is zero-based and floors one-based: progress 0 shows and stores 1,
                    // progress 98 stores 99.
                    holder.tvHouseFloorNum.text = (progress + 1).toString()
                    mBaseBuildingInfo["floorCount"] = (progress + 1).toString()
                    // mFloorCount decides how many floor rows the households page builds; the +/-
                    // buttons move the seek bar, so they change it too.
                    mFloorCount = progress + 1
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

        } else if (holder is SettingHouseholdsHolder) {
            onBindSettingHouseholdsHolder(holder)
        } else if (holder is SettingHouseTypeHolder) {
            // Kept so addHouseType can retitle this page's button later.
            mSettingHouseTypeHolder = holder
            val layoutManager = GridLayoutManager(holder.rvHouseTypeSetting.context, 4)
            // Headers take all 4 columns, so each floor's header starts its own row and its items
            // follow four to a row.
            layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (mSectionedRecyclerViewAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
                        4
                    } else {
                        1
                    }
                }
            }
            holder.rvHouseTypeSetting.layoutManager = layoutManager
            holder.rvHouseTypeSetting.adapter = mSectionedRecyclerViewAdapter
            // A rebound page keeps its decoration; only a new one gets it.
            if (holder.rvHouseTypeSetting.itemDecorationCount == 0) holder.rvHouseTypeSetting.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(5f).toInt(),
                    ScreenUtils.dp2px(10f).toInt(), 0))

            holder.rvHouseType.layoutManager = GridLayoutManager(holder.rvHouseType.context, 4)
            // A tapped house type is submitted together with the rooms currently selected across
            // all floor sections; a null type sends nothing.
            mHouseTypeAdapter = HouseTypeAdapter(object: HouseTypeAdapter.OnHouseTypeItemClickListener {
                override fun onHouseTypeItemClick(houseType: String?) {
                    houseType?.let {
                        mOnNextStepListener.onSubmitHouseType(it, getSelectedHouse())
                    }
                }
            })
            // The server's answer may come before this page is bound (or it is bound again): start
            // from the types known so far, which the finish page's adapter always keeps.
            mHouseTypeAdapter?.addHouseType(ArrayList(mFinishHouseTypeAdapter.getHouseTypeList()))
            holder.rvHouseType.adapter = mHouseTypeAdapter
            if (holder.rvHouseType.itemDecorationCount == 0) holder.rvHouseType.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10.5f).toInt(),
                    ScreenUtils.dp2px(10f).toInt(), 0))

            // The button text doubles as the mode. addHouseType sets it to "管理户型" once 8 types
            // exist, which opens the manage screen (request 3) instead of the add screen (request
            // 2).
            holder.btnAddHouseType.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if (holder.btnAddHouseType.text == "管理户型") {
                        val intent = Intent(mActivity, ManagerHouseTypeActivity::class.java)
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("houseTypeList", mHouseTypeAdapter?.getHouseTypeList())
                        intent.putExtras(bundle)
                        mActivity.startActivityForResult(intent, 3)
                    } else {
                        val intent = Intent(mActivity, AddHouseTypeActivity::class.java)
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("houseTypeList", mHouseTypeAdapter?.getHouseTypeList())
                        intent.putExtras(bundle)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        mActivity.startActivityForResult(intent, 2)
                    }
                }
            })

            // Request code 4; the screen gets both totals, the building id and the current
            // house-type list.
            holder.btnViewSetting.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(mActivity, ViewHouseTypeSettingActivity::class.java)
                    intent.putExtra("mTotalHouseCount", mTotalHouseCount)
                    intent.putExtra("mSetHouseCount", mSetHouseCount)
                    intent.putExtra("buildingId", mBuildingId)
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("houseTypeList", mHouseTypeAdapter?.getHouseTypeList())
                    intent.putExtras(bundle)
                    mActivity.startActivityForResult(intent, 4)
                }
            })

        } else if (holder is FinishSettingHolder) {
            // The counts are read only when this page binds, so later changes reach the screen
            // after a notifyDataSetChanged.
            holder.tvAllHouseNum.text = mTotalHouseCount.toString()
            holder.tvSetHouseNum.text = mSetHouseCount.toString()

            holder.btnFinish.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A building id already stored is kept; only a non-positive one is replaced
                    // with this building's.
                    if (LoginUtils.BUILDING_ID <= 0) {
                        LoginUtils.BUILDING_ID = mBuildingId
                    }

                    // Marks setup as done, then closes the activity with result code 2.
                    LoginUtils.setBuildingSettingFlag(true)

                    mActivity.setResult(2)
                    mActivity.finish()
                }
            })

            holder.rvFinishHouseType.layoutManager = GridLayoutManager(holder.rvFinishHouseType.context, 4)

            holder.rvFinishHouseType.adapter = mFinishHouseTypeAdapter
            if (holder.rvFinishHouseType.itemDecorationCount == 0) holder.rvFinishHouseType.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10.5f).toInt(),
                    ScreenUtils.dp2px(10.0f).toInt(), 0))
        }
    }

    /**
     * Joins every section's selectedRoom in the map's iteration order, then strips one leading
     * '|'. For sections giving "|101" and "|201" the result is "101|201"; with no sections or no
     * selections it is empty. The cast holds because updateHouseType adds only HouseTypeSection.
     */
    private fun getSelectedHouse(): String {
        var result = ""
        val sections = mSectionedRecyclerViewAdapter.copyOfSectionsMap
        for ((_, value) in sections) {
            result += (value as HouseTypeSection).selectedRoom
        }
        if (result.startsWith('|')) {
            result = result.substring(1, result.length)
        }
        return result
    }

    /**
     * Replaces the house-type page's data: totals, one section per floor, and the house-type set
     * in both adapters.
     */
    fun updateHouseType(data: HouseTypeData) {
        mTotalHouseCount = data.total
        mSetHouseCount = data.setCount
        // Sections are rebuilt from scratch in data.floors order; a null floors list leaves the
        // grid empty.
        mSectionedRecyclerViewAdapter.removeAllSections()
        data.floors?.let {
            val size = it.size
            for (i in 0 until size) {
                val floorNumber = it[i].floorNumber
                val list = it[i].list

                    val section = HouseTypeSection(floorNumber, list, mOnSectionDataChangeListener, SectionParameters.builder()
                        .itemResourceId(R.layout.house_type_setting_item)
                        .headerResourceId(R.layout.house_type_setting_header).build())
                mSectionedRecyclerViewAdapter.addSection(section)
            }
        }
        // The page-2 adapter gets the set only if that page has been bound; the finish adapter
        // always does.
        mHouseTypeAdapter?.updateData(data.set)
        mFinishHouseTypeAdapter.updateData(data.set)
        // Only the sectioned grid is refreshed here; the finish page shows the new totals on its
        // next bind.
        mSectionedRecyclerViewAdapter.notifyDataSetChanged()
    }



    /**
     * Shows the quick-setup view once a quick count has been applied, and the manual per-floor
     * view before that.
     */
    private fun onBindSettingHouseholdsHolder(holder: SettingHouseholdsHolder) {
        if (mIsQuickSettingShow) {
            quickSetting(holder)
        } else {
            normalSetting(holder)
        }


    }

    /**
     * Shows the manual view and wires its list, text field, keypad and buttons.
     */
    private fun normalSetting(holder: SettingHouseholdsHolder) {
        holder.rlNormalSetting.visibility = View.VISIBLE
        holder.rlQuickSetting.visibility = View.GONE

        // Every bind rebuilds the rows from mFloorCount at zero households; mFloorCount 3 gives
        // floors 1, 2, 3 each at 0. Counts entered before a rebind are dropped.
        mFloorList.clear()
        for (i in 0 until mFloorCount) {
            mFloorList.add(BuildingFloorData(i+1, 0))
        }
        holder.etHouseCount.requestFocus()
        val layoutManager = LinearLayoutManager(holder.recyclerView.context)
        holder.recyclerView.layoutManager = layoutManager
        val adapter = HouseholdAdapter(mFloorList, HouseholdItemClickListener(holder))
        holder.recyclerView.adapter = adapter
        holder.tvQuickSetup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Quick setup runs in its own activity under request code 1.
                mActivity.startActivityForResult(Intent(mActivity, QuickSetupActivity::class.java),
                        1
                )

            }
        })

        // Every text change, typed or from the keypad, is spread over the rows at once.
        holder.etHouseCount.addTextChangedListener(HouseCountTextWatcher(adapter))

        holder.etHouseCount.setOnEditorActionListener(HouseCountEditorActionListener(holder, adapter))

        // Sends mFloorList as it stands, like the quick view's OK button.
        holder.btnNext.setOnClickListener(NextStepClickListener(this))

        // The on-screen keypad edits etHouseCount's text directly. All keys but OK share onClick.
        holder.tv_one.setOnClickListener { onClick(it, holder) }
        holder.tv_two.setOnClickListener { onClick(it, holder) }
        holder.tv_three.setOnClickListener { onClick(it, holder) }
        holder.tv_four.setOnClickListener { onClick(it, holder) }
        holder.tv_five.setOnClickListener { onClick(it, holder) }
        holder.tv_six.setOnClickListener { onClick(it, holder) }
        holder.tv_seven.setOnClickListener { onClick(it, holder) }
        holder.tv_eight.setOnClickListener { onClick(it, holder) }
        holder.tv_nine.setOnClickListener { onClick(it, holder) }
        holder.tv_zero.setOnClickListener { onClick(it, holder) }
        holder.tv_key_delete.setOnClickListener { onClick(it, holder) }
        // OK spreads the count like the watcher and also writes each row's houseCount into
        // mFloorList.
        holder.tv_key_ok.setOnClickListener(KeyOkClickListener(this, holder, adapter))

    }

    //数字键盘的点击事件
    private fun onClick(view: View, holder: SettingHouseholdsHolder) {
        // Maps each keypad view id to its digit, and the delete key to removeOne; other ids do
        // nothing.
        when (view.id) {
            R.id.tv_num_one -> showInput("1", holder)
            R.id.tv_num_two -> showInput("2", holder)
            R.id.tv_num_three -> showInput("3", holder)
            R.id.tv_num_four -> showInput("4", holder)
            R.id.tv_num_five -> showInput("5", holder)
            R.id.tv_num_six -> showInput("6", holder)
            R.id.tv_num_seven -> showInput("7", holder)
            R.id.tv_num_eight -> showInput("8", holder)
            R.id.tv_num_nine -> showInput("9", holder)
            R.id.tv_num_zero -> showInput("0", holder)
            R.id.rl_key_delete -> removeOne(holder)
        }
    }

    /**
     * Drops the last character if there is one; empty text stays empty.
     */
    private fun removeOne(holder: SettingHouseholdsHolder) {
        var houseCount = holder.etHouseCount.text.toString()
            if (houseCount.isNotEmpty()){
                houseCount = houseCount.removeRange(houseCount.length - 1, houseCount.length).toString()
        }
        holder.etHouseCount.text = houseCount
    }

    /**
     * Appends the digit: "12" plus "3" gives "123", which the text watcher then spreads over the
     * rows.
     */
    private fun showInput(input:String, holder: SettingHouseholdsHolder) {
            holder.etHouseCount.text = appendText(holder.etHouseCount.text, input)
    }

    private fun appendText(inputText: CharSequence, content: String): String {
        val builder = StringBuilder()
        builder.append(inputText)
        builder.append(content)
        return builder.toString()
    }

    /**
     * Shows the quick view. Its list adapter is the field instance, reused on every bind.
     */
    private fun quickSetting(holder: SettingHouseholdsHolder) {
        holder.rlNormalSetting.visibility = View.GONE
        holder.rlQuickSetting.visibility = View.VISIBLE

        val layoutManager = LinearLayoutManager(holder.quickSettingRecyclerView.context)
        holder.quickSettingRecyclerView.layoutManager = layoutManager
        holder.quickSettingRecyclerView.adapter = mQuickSettingHouseholdAdapter
        
        holder.btnOk.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onEditBuildingFloor()
            }
        })
    }

    /**
     * Puts mFloorList itself, not a copy, under "floors" and hands the map to mOnNextStepListener.
     */
    internal fun onEditBuildingFloor() {
        val map = HashMap<String, Any>()
        map["floors"] = mFloorList
        mOnNextStepListener.onEditBuildingFloor(map)
    }

    /**
     * Gives every floor the same count, e.g. 4 with 3 floors gives 4, 4, 4. It then switches the
     * households page to quick view and rebinds. A null count changes nothing.
     */
    fun onQuickSetHouseTypeCount(count: Int?) {
        count?.let {
            mHouseCount = it

            mFloorList.clear()
            for (i in 0 until mFloorCount) {
                mFloorList.add(BuildingFloorData(i+1, mHouseCount))
            }

            mIsQuickSettingShow = true
            notifyDataSetChanged()
        }
    }

    /**
     * Sets the finish page's totals and house types, then rebinds all pages so they show.
     */
    fun updateFinishData(total: Int, count: Int, list: MutableList<HouseTypeSettingData>) {
        mTotalHouseCount = total
        mSetHouseCount = count
        mFinishHouseTypeAdapter.updateData(list)

        notifyDataSetChanged()
    }

    /**
     * Refuses an 9th type with a toast when page 2's adapter already holds 8; before page 2 is
     * bound that check is skipped. A null type is ignored after the check. Otherwise both adapters
     * get it and the button reads "管理户型" at 8 and "添加房型" below.
     */
    fun addHouseType(houseType: String?) {
        if (mHouseTypeAdapter != null && mHouseTypeAdapter!!.itemCount == 8) {
            Toast.makeText(mActivity, "已经超过可以添加的房型，请对房型进行管理", Toast.LENGTH_SHORT).show()
            return
        }
        houseType?.let {
            mHouseTypeAdapter?.addHouseType(it)

            mFinishHouseTypeAdapter.addHouseType(it)

            if (mHouseTypeAdapter?.itemCount == 8) {
                mSettingHouseTypeHolder?.btnAddHouseType?.text = "管理户型"
            } else {
                mSettingHouseTypeHolder?.btnAddHouseType?.text = "添加房型"
            }
        }
    }

    /**
     * Retitles the button from the list size (8 gives "管理户型"), then passes the list to both
     * adapters; the page-2 adapter only if bound.
     */
    fun addHouseType(list: ArrayList<HouseTypeSettingData>) {
        if (list.size == 8) {
            mSettingHouseTypeHolder?.btnAddHouseType?.text = "管理户型"
        } else {
            mSettingHouseTypeHolder?.btnAddHouseType?.text = "添加房型"
        }
        mHouseTypeAdapter?.addHouseType(list)

        mFinishHouseTypeAdapter.addHouseType(list)
    }

    /**
     * Does not move the seek bar or its label. The households page builds its rows from the new
     * count on the rebind this triggers.
     */
    fun setFloorCount(floorCount: Int) {
        mFloorCount = floorCount
        notifyDataSetChanged()
    }

    /**
     * Refreshes the sectioned grid whenever a section reports a data change.
     */
    private class SectionDataChangeListener(
            val adapter: SettingBuildingPageAdapter
    ) : SettingHouseTypeHolder.OnSectionDataChangeListener {
        override fun onSectionDataChange() {
            adapter.mSectionedRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows the tapped row's floor number; the count and last-item flag are not used.
     */
    private class HouseholdItemClickListener(
            val holder: SettingHouseholdsHolder
    ) : SettingHouseholdsHolder.OnItemClickListener {
        override fun onItemClick(houseCount: Int, floorNumber: Int, lastItem: Boolean) {
            holder.tv_floor.text = floorNumber.toString()
        }
    }

    /**
     * Spreads the typed total over the floors, giving the remainder one extra each to the lowest
     * floors. Empty text counts as 1.
     */
    private class KeyOkClickListener(
            val adapter: SettingBuildingPageAdapter,
            val holder: SettingHouseholdsHolder,
            val householdAdapter: HouseholdAdapter
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
                var houseCount = holder.etHouseCount.text.toString()
                if (houseCount.isEmpty()) {
                    houseCount = "1"
                }
              // Worked example: count 10, 3 floors gives size 3 and mod 1, so floors get 4, 3, 3.
              // Count 1 with 3 floors gives 1, 0, 0.
              val count = Integer.parseInt(houseCount).toFloat()
                val floorCount = adapter.mFloorCount.toFloat()
                val size = (count / floorCount).toInt()
                var mod = count % floorCount
                // Indexes mFloorList by the floor count, so the loop relies on the list holding
                // mFloorCount rows, as normalSetting builds it.
                for (i in 0 until adapter.mFloorCount) {
                    householdAdapter.updateItem(i, if (mod > 0) (size+1) else size)
                    adapter.mFloorList[i].houseCount = if (mod > 0) (size+1) else size
                if (mod > 0) {
                    mod--
              }
                }
        }
    }

    private class NextStepClickListener(
            val adapter: SettingBuildingPageAdapter
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            adapter.onEditBuildingFloor()
        }
    }

    /**
     * Reacts only to the Send action, spreading the count the same way as the text watcher. Empty
     * text counts as 0. It returns false for other actions so they get default handling.
     */
    private class HouseCountEditorActionListener(
            val holder: SettingHouseholdsHolder,
            val adapter: HouseholdAdapter
    ) : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                var houseCount = holder.etHouseCount.text.toString()
                if (houseCount.isEmpty()) {
                    houseCount = "0"
                }
                val count = houseCount.trim().toInt()
                // For 10 over 3 items: avg 3, left 1, so item 0 gets 4 and items 1 and 2 get 3.
                val avg = count / adapter.itemCount
                val left = count % adapter.itemCount
                for (i in 0 until adapter.itemCount) {
                    adapter.updateItem(i, if (left > i) (avg+1) else avg)
                }

                return true
            }

            return false
        }
    }

    /**
     * Redistributes after each change using integer division over the HouseholdAdapter's item
     * count. Extra households go one each to the first items.
     */
    private class HouseCountTextWatcher(
            val adapter: HouseholdAdapter
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
                // Blank text counts as 0, so clearing the field sets every item to 0.
                val houseCount = if (s!!.isNullOrBlank()) "0" else s.toString()
                val count = houseCount.trim().toInt()
                val avg = count / adapter.itemCount
                val left = count % adapter.itemCount
                for (i in 0 until adapter.itemCount) {
                    adapter.updateItem(i, if (left > i) (avg+1) else avg)
                }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Reads the shown floor (empty counts as 1) and sets progress to that value, which
     * onProgressChanged shows as one floor more. "5" becomes progress 5, shown as "6".
     */
    private class AddButtonClickListener(
            val holder: BaseSettingHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val tempFloor = holder.tvHouseFloorNum.text.toString()
            val currentFloor = if (tempFloor.isEmpty()) {
                1
            } else {
                tempFloor.trim().toInt()
            }
            // Stops at 99: a shown 98 becomes 99, a shown 99 stays.
            if (currentFloor < 99) {
                holder.progress.progress = currentFloor.inc() - 1
            }
        }
    }

    /**
     * Mirror of the add button: "5" becomes progress 3, shown as "4". A shown 1 stays, so the
     * floor count never drops below 1.
     */
    private class ChipButtonClickListener(
            val holder: BaseSettingHolder
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val tempFloor = holder.tvHouseFloorNum.text.toString()
            val currentFloor = if (tempFloor.isEmpty()) {
                1
            } else {
                tempFloor.trim().toInt()
            }
            if (currentFloor > 1) {
                holder.progress.progress = currentFloor.dec() - 1
            }
        }
    }

    /**
     * Controls of the base page: building type, lift choice, floor seek bar with its +/- buttons
     * and label, and Next.
     */
    class BaseSettingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val btnNext: Button
        val btnAdd: ImageButton
        val btnChip: ImageButton
        val rgHouseType: RadioGroup
        val rgHouseSetting: RadioGroup
        val progress: AppCompatSeekBar
        val tvHouseFloorNum: TextView

        init {
            btnNext = itemView.findViewById(R.id.btn_base_setting_building_next_step)
            btnAdd = itemView.findViewById(R.id.btn_add)
            btnChip = itemView.findViewById(R.id.btn_chip)
            rgHouseType = itemView.findViewById(R.id.rg_house_type)
            rgHouseSetting = itemView.findViewById(R.id.rg_house_setting)
            progress = itemView.findViewById(R.id.asb_house_floor_progress)
            tvHouseFloorNum = itemView.findViewById(R.id.tv_house_floor_num)
        }
    }

    /**
     * Controls of the households page: the manual view with its list, count field and keypad, and
     * the quick view with its list and OK button.
     */
    class SettingHouseholdsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val recyclerView: RecyclerView
        val tvQuickSetup: TextView
        val tv_floor: TextView
        val quickSettingRecyclerView: RecyclerView
        val btnNext: Button
        val btnOk: Button
        /**
         * Typed as a TextView; the keypad and the editor-action listener both work through its
         * text.
         */
        val etHouseCount: TextView
        val rlNormalSetting: RelativeLayout
        val rlQuickSetting: RelativeLayout
        val ll_households_num: LinearLayout
        var tv_one: TextView
        var tv_two: TextView
        var tv_three: TextView
        var tv_four: TextView
        var tv_five: TextView
        var tv_six: TextView
        var tv_seven: TextView
        var tv_eight: TextView
        var tv_nine: TextView
        var tv_zero: TextView
        var tv_key_delete: RelativeLayout
        var tv_key_ok: TextView

        init {
            recyclerView = itemView.findViewById(R.id.rv_households)
            tvQuickSetup = itemView.findViewById(R.id.tv_quick_setup)
            tv_floor = itemView.findViewById(R.id.tv_floor)
            quickSettingRecyclerView = itemView.findViewById(R.id.rv_quick_setting)
            btnNext = itemView.findViewById(R.id.btn_setting_building_next_step)
            btnOk = itemView.findViewById(R.id.btn_ok)
            etHouseCount = itemView.findViewById(R.id.et_house_count)
            rlNormalSetting = itemView.findViewById(R.id.rl_normal_setting)
            rlQuickSetting = itemView.findViewById(R.id.rl_quick_setting)
            ll_households_num = itemView.findViewById(R.id.ll_households_num)
            tv_one = itemView.findViewById(R.id.tv_num_one)
            tv_two = itemView.findViewById(R.id.tv_num_two)
            tv_three = itemView.findViewById(R.id.tv_num_three)
            tv_four = itemView.findViewById(R.id.tv_num_four)
            tv_five = itemView.findViewById(R.id.tv_num_five)
            tv_six = itemView.findViewById(R.id.tv_num_six)
            tv_seven = itemView.findViewById(R.id.tv_num_seven)
            tv_eight = itemView.findViewById(R.id.tv_num_eight)
            tv_nine = itemView.findViewById(R.id.tv_num_nine)
            tv_zero = itemView.findViewById(R.id.tv_num_zero)
            tv_key_delete = itemView.findViewById(R.id.rl_key_delete)
            tv_key_ok = itemView.findViewById(R.id.tv_key_ok)
        }

        /**
         * Row-tap callback; HouseholdItemClickListener is the implementation here.
         */
        interface OnItemClickListener {
            fun onItemClick(houseCount: Int, floorNumber: Int, lastItem: Boolean)
        }
    }

    /**
     * Controls of the house-type page: the per-floor section grid, the house-type grid and its two
     * buttons.
     */
    class SettingHouseTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rvHouseTypeSetting: RecyclerView
        val rvHouseType: RecyclerView
        val btnAddHouseType: Button
        val btnViewSetting: Button

        init {
            rvHouseTypeSetting = itemView.findViewById(R.id.rv_house_type_setting)
            rvHouseType = itemView.findViewById(R.id.rv_house_type)
            btnAddHouseType = itemView.findViewById(R.id.btn_add_house_type)
            btnViewSetting = itemView.findViewById(R.id.btn_view_setting)
        }
        /**
         * Implemented by SectionDataChangeListener to refresh the section grid.
         */
        interface OnSectionDataChangeListener {
            fun onSectionDataChange()
        }
    }

    /**
     * Controls of the finish page: totals, the house-type grid and the finish button.
     */
    class FinishSettingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val rvFinishHouseType: RecyclerView
        val tvAllHouseNum: TextView
        val tvSetHouseNum: TextView
        val btnFinish: Button

        init {
            // Same view id as the house-type page's grid, but looked up in this page's own layout.
            rvFinishHouseType = itemView.findViewById(R.id.rv_house_type)
            tvAllHouseNum = itemView.findViewById(R.id.tv_all_house_num)
            tvSetHouseNum = itemView.findViewById(R.id.tv_already_set_house_num)
            btnFinish = itemView.findViewById(R.id.btn_finish)
        }
    }

    companion object {
        /**
         * Order sets each page's position and view type, and the size sets the page count.
         */
        private val PAGE_LAYOUT = intArrayOf(R.layout.page_base_setting,
                R.layout.page_setting_households, R.layout.page_setting_house_type,
                R.layout.page_finish_setting)
    }
}
