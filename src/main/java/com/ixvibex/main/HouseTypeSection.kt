/*
 * One floor of a sectioned RecyclerView: the header shows the floor number and a select-all
 * control, and each item is a room with a checkbox. Per-position check state, a checked count and
 * "|"-prefixed room strings follow each tap. Ticking the last unticked room or tapping the header
 * selects the whole floor. This fills the selection with every room and empties the list, so the
 * section shows no items. Deselecting refills the list from the backup made in init and clears the
 * selection, and each whole-floor change notifies the listener.
 */
package com.ixvibex.main

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.HouseTypeData.FloorsBean.ListBean
import com.ixvibex.main.SettingBuildingPageAdapter.SettingHouseTypeHolder.OnSectionDataChangeListener

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * title is shown as the floor number; list is emptied and refilled by onAllItemSelected.
 */
class HouseTypeSection(
    val title: Int,
    val list: ArrayList<ListBean>,
    val onSectionDataChangeListener: OnSectionDataChangeListener,
    sectionParameters: SectionParameters
) : Section(sectionParameters) {
    /**
     * Keyed by position in list, not by house number.
     */
    private val mCheckState: HashMap<Int, Boolean>
    /**
     * Compared with contentItemsTotal after each tap to detect that every room is checked.
     */
    private var mCheckItemCount = 0
    /**
     * Stays null until getHeaderViewHolder runs, so every use checks it first.
     */
    private var mHeaderViewHolder: HeaderViewHolder? = null
    private val mOnSectionDataChangeListener: OnSectionDataChangeListener
    /**
     * Holds one string per selected room, e.g. house number 101 becomes "|101".
     */
    private val mSelectedRoom = ArrayList<String?>()
    private val mSelectedColor: Int
    private val mNormalColor: Int

    /**
     * Copy of the rooms at construction time, used to restore list after the floor is deselected.
     */
    private val mBackUpList: MutableList<ListBean>

    override fun getContentItemsTotal(): Int {
        return list.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ItemViewHolder(view)
    }

    override fun onBindItemViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is ItemViewHolder) {
            // A null houseNumber is shown as "null".
            holder.houseNum.text = list[position].houseNumber.toString()
            // Reapplies the stored state so a recycled view shows this position's state.
            if (mCheckState[position] != null) {
                holder.checkbox.isChecked = mCheckState[position]!!
            }
            // A tap toggles the checkbox, then mirrors the result into the state map, the count
            // and the selected rooms.
            holder.rlRoot.setOnClickListener {
                holder.checkbox.isChecked = !holder.checkbox.isChecked
                mCheckState[position] = holder.checkbox.isChecked
                if (holder.checkbox.isChecked) {
                    mCheckItemCount++
                    mSelectedRoom.add("|" + list[position].houseNumber)
                } else {
                    mCheckItemCount--
                    mSelectedRoom.remove("|" + list[position].houseNumber)
                }
                // With 3 rooms, the third tick makes the count 3, equal to the total, so the
                // header is checked and the whole floor is selected.
                if (mCheckItemCount == contentItemsTotal) {
                    if (mHeaderViewHolder != null) {
                        mHeaderViewHolder!!.checkbox.isChecked = true
                    }
                    onAllItemSelected(true)
                }
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view).also { mHeaderViewHolder = it }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        if (holder is HeaderViewHolder) {
            // A title of 5 shows as "5楼".
            holder.floorNum.text = "${title}楼"
            holder.root.setOnClickListener {
                holder.checkbox.isChecked = !holder.checkbox.isChecked
                onAllItemSelected(holder.checkbox.isChecked)
            }
        }
    }

    // Selecting the whole floor collapses its rooms; deselecting restores them from the backup
    private fun onAllItemSelected(isChecked: Boolean) {
        // addAllRoom reads list, so it must run before list.clear; after the clear,
        // contentItemsTotal is 0.
        if (isChecked) {
            clearAllRoom()
            addAllRoom()
            list.clear()
        } else {
            // The backup is restored before the selection is cleared, so deselecting leaves no
            // rooms selected.
            list.addAll(mBackUpList)
            clearAllRoom()
        }
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder!!.rlHeaderRoot.isSelected = isChecked
        }
        if (mHeaderViewHolder != null) {
            mHeaderViewHolder!!.tvAllSelected.setTextColor(if (isChecked) mSelectedColor else mNormalColor)
        }
        // Runs after the list change, so it uses the new size. After selecting, the total is 0, so
        // the count becomes 0 and no states are set; after deselecting, the count is 0 and every
        // restored position is false.
        setCheckState(isChecked)
        // The listener hears only whole-floor changes, not single room taps.
        mOnSectionDataChangeListener.onSectionDataChange()
    }

    private fun setCheckState(isAllChecked: Boolean) {
        mCheckItemCount = if (isAllChecked) contentItemsTotal else 0
        for (i in 0 until contentItemsTotal) {
            mCheckState[i] = isAllChecked
        }
    }

    /**
     * Joins entries in selection order, e.g. "|101|102", or gives an empty string when none are
     * selected.
     */
    val selectedRoom: String
        get() {
            var room = ""
            for (r in mSelectedRoom) {
                room += r
            }
            return room
        }

    private fun addAllRoom() {
        for (i in 0 until contentItemsTotal) {
            mSelectedRoom.add("|" + list[i].houseNumber)
        }
    }

    private fun clearAllRoom() {
        mSelectedRoom.clear()
    }

    class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val houseNum: TextView = itemView.findViewById(R.id.tv_house_num)
        val checkbox: CheckBox = itemView.findViewById(R.id.cb_item)
        val rlRoot: RelativeLayout =
            itemView.findViewById(R.id.rl_item_root)

    }

    class HeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val floorNum: TextView = itemView.findViewById(R.id.tv_floor_num)
        val tvAllSelected: TextView = itemView.findViewById(R.id.tv_all_selected)
        val checkbox: CheckBox = itemView.findViewById(R.id.cb_all_select)
        val root: RelativeLayout =
            itemView.findViewById(R.id.rl_all_select)
        val rlHeaderRoot: RelativeLayout =
            itemView.findViewById(R.id.rl_header_root)
    }

    /**
     * Starts with every initial position unchecked and a count of 0, then copies the rooms into
     * the backup.
     */
    init {
        mCheckState = HashMap(list.size)
        setCheckState(false)
        mNormalColor = Color.parseColor("#3587FE")
        mSelectedColor = Color.parseColor("#999999")
        mOnSectionDataChangeListener = onSectionDataChangeListener
        mBackUpList = ArrayList()
        mBackUpList.addAll(list)
    }
}
