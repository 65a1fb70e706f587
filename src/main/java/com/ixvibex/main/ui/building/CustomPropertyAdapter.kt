/*
 * Feeds a RecyclerView a fixed list of eight household item names, binding each one into an
 * inflated item_custom_property view.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.building.data.CustomPropertyData

class CustomPropertyAdapter : RecyclerView.Adapter<CustomPropertyAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cast requires the root of item_custom_property to be a TextView; any other root
         * throws ClassCastException when the holder is created.
         */
        val tv_name: TextView = itemView as TextView
    }

    /**
     * Filled only in init and never changed afterwards, so getItemCount always returns eight.
     */
    private val mList: MutableList<CustomPropertyData> = arrayListOf()

    init {
        mList.add(CustomPropertyData("书桌"))
        mList.add(CustomPropertyData("煤气灶"))
        mList.add(CustomPropertyData("吊顶大灯"))
        mList.add(CustomPropertyData("椅子"))
        mList.add(CustomPropertyData("餐桌"))
        mList.add(CustomPropertyData("榻榻米"))
        mList.add(CustomPropertyData("折叠床"))
        mList.add(CustomPropertyData("浇水勺子"))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_property, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_name.text = mList[position].name
    }
}
