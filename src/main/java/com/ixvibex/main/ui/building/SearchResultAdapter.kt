/*
 * Lists search results as rows showing building info, house number and renter name, and a tap on a
 * row opens HouseMessageActivity for that house. The adapter keeps its own copy of the results,
 * filled only through setData, which replaces the whole list and redraws every row.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.building.data.SearchResultData

class SearchResultAdapter(private val mActivity: SearchActivity) :
    RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder>() {

    // 数据源
    private val mData: ArrayList<SearchResultData.DataBean> = ArrayList()

    // 当创建ViewHolder时回调
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving it to the RecyclerView to attach the view.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.search_result_item, parent, false)
        return SearchResultViewHolder(view)
    }

    // 有多少个子项
    override fun getItemCount(): Int {
        return mData.size
    }

    // 设置数据源，空列表时保留原数据
    fun setData(data: List<SearchResultData.DataBean>) {
        if (data.isEmpty()) {
            return
        }
        mData.clear()
        mData.addAll(data)
        // The whole list is replaced, so every row is refreshed and no item-level changes are
        // reported.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.tv_building_name.text = mData[position].buildingInfo
        holder.tv_house_num.text = mData[position].houseNumber
        holder.tv_renter_name.text = mData[position].renterName
        // The listener is set again on every bind, so a recycled row only ever opens the entry it
        // was last bound to.
        holder.itemView.setOnClickListener {
            val intent = Intent(mActivity, HouseMessageActivity::class.java)
            // The entry is passed under three keys, houseId, houseNum and buildingId; note that
            // houseNum carries the houseNumber field.
            intent.putExtra("houseId", mData[position].houseId)
            intent.putExtra("houseNum", mData[position].houseNumber)
            intent.putExtra("buildingId", mData[position].buildingId)
            mActivity.startActivity(intent)
        }
    }

    // 自定义ViewHolder子项
    class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once per holder, so binding a row only has to set text.
         */
        val tv_building_name: TextView = itemView.findViewById(R.id.tv_building_name)
        val tv_house_num: TextView = itemView.findViewById(R.id.tv_house_num)
        val tv_renter_name: TextView = itemView.findViewById(R.id.tv_renter_name)
    }
}
