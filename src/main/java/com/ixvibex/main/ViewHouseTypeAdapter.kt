/*
 * Shows house types as a list of tappable text rows and remembers which row is selected. Tapping a
 * row stores its position, passes that type's floors to the listener given to the constructor, and
 * redraws every row. update() swaps in a new list, and getSelectionHouseType() reads the name of
 * the selected entry.
 */
package com.ixvibex.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.request.HouseTypeListData

class ViewHouseTypeAdapter(private val mOnHouseTypeItemSelectedListener: OnHouseTypeItemSelectedListener) :
        RecyclerView.Adapter<ViewHouseTypeAdapter.ViewHolder>() {

    private val mHouseType = ArrayList<HouseTypeListData.DataBean>()

    /**
     * Index into mHouseType, starting at the first entry; update() keeps it unless the new list is
     * too short for it, when it goes back to the first entry.
     */
    private var mSelectedPosition = 0

    val selectedPosition: Int
        get() = mSelectedPosition

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView =
                itemView.findViewById(R.id.tv_house_floor_num)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.setting_households_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mHouseType.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = mHouseType[position].houseType
        // Only the row at mSelectedPosition is marked selected, so it alone gets the selected
        // style.
        holder.textView.isSelected = position == mSelectedPosition
        holder.textView.setOnClickListener {
            // The position is captured when the row is bound. notifyDataSetChanged then redraws
            // all rows, which removes the mark from the row that was selected before.
            mSelectedPosition = position
            mOnHouseTypeItemSelectedListener.onHouseTypeItemSelected(mHouseType[position].floors)
            notifyDataSetChanged()
        }
    }

    fun update(data: List<HouseTypeListData.DataBean>) {
        mHouseType.clear()
        mHouseType.addAll(data)
        // Example: with position 3 selected and a new list of 2 entries, the position resets to 0.
        // An empty list leaves it at 0 even though there is no entry there.
        if (mSelectedPosition >= data.size) {
            mSelectedPosition = 0
        }
        notifyDataSetChanged()
    }

    /**
     * The list must not be empty, because indexing an empty list throws.
     */
    fun getSelectionHouseType(): String {
        return mHouseType[mSelectedPosition].houseType
    }

    interface OnHouseTypeItemSelectedListener {
        fun onHouseTypeItemSelected(floors: List<HouseTypeListData.DataBean.FloorsBean>)
    }
}
