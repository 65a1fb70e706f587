/*
 * Backs a two-page view that shows one list of buildings per status. Position 1 shows the
 * unfinished list, and every other position shows the finished one. Each page's RecyclerView uses
 * one of two long-lived BuildingDataAdapter instances, which share the mFinish and mUnDone lists
 * held here. update() refills those lists in place and notifies the child adapters, but a page
 * switches between its list and the empty placeholder only when it is rebound.
 */
package com.ixvibex.main

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AddBuildingPageAdapter(activity: MyBuildingActivity): RecyclerView.Adapter<AddBuildingPageAdapter.ViewPagerHolder>() {


    private val mActivity = activity

    private var mFinishBuildingDataAdapter : BuildingDataAdapter? = null

    /**
     * This list is shared by reference with the finished child adapter, so it is changed in place
     * rather than replaced.
     */
    private val mFinish = ArrayList<MyBuildingData.DataBean.BuildingBean>()

    private var mUnDoneBuildingDataAdapter : BuildingDataAdapter? = null

    private val mUnDone = ArrayList<MyBuildingData.DataBean.BuildingBean>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_my_building_item, parent, false)
        // Both child adapters are made with the first holder and kept, so update() notifies the
        // adapters the pages show.
        mFinishBuildingDataAdapter = mFinishBuildingDataAdapter ?:
            BuildingDataAdapter("已添加", mFinish, mActivity)
        mUnDoneBuildingDataAdapter = mUnDoneBuildingDataAdapter ?:
            BuildingDataAdapter("未完成", mUnDone, mActivity)
        return ViewPagerHolder(view)
    }

    override fun getItemCount(): Int {
        // Always two pages: finished and unfinished.
        return 2
    }

    override fun onBindViewHolder(holder: ViewPagerHolder, position: Int) {
        // A fresh layout manager is made on every bind.
        val linearLayoutManager = LinearLayoutManager(holder.recyclerView.context)
        Log.i("============Bind", "position->$position")
        // Any position other than 1 shows the finished list.
        if (position != 1) {
            holder.recyclerView.adapter = mFinishBuildingDataAdapter
            // The empty placeholder and the list are shown exclusively.
            if (mFinish.size == 0) {
                holder.ll_no_record.visibility = View.VISIBLE
                holder.recyclerView.visibility = View.GONE
            } else {
                holder.ll_no_record.visibility = View.GONE
                holder.recyclerView.visibility = View.VISIBLE
            }
        } else {
            holder.recyclerView.adapter = mUnDoneBuildingDataAdapter
            if (mUnDone.size == 0) {
                holder.ll_no_record.visibility = View.VISIBLE
                holder.recyclerView.visibility = View.GONE
            } else {
                holder.ll_no_record.visibility = View.GONE
                holder.recyclerView.visibility = View.VISIBLE
            }
        }
        holder.recyclerView.layoutManager = linearLayoutManager
    }


    class ViewPagerHolder: RecyclerView.ViewHolder {

        constructor(itemView: View): super(itemView) {

        }

        /**
         * Both views are looked up once per holder from the page layout.
         */
        var recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)

        var ll_no_record = itemView.findViewById<LinearLayout>(R.id.ll_no_record)
    }

    /**
     * A null argument leaves that list untouched, while a non-null one, even an empty one,
     * replaces its contents. For example, update(null, emptyList()) keeps the finished list and
     * clears the unfinished one.
     */
    fun update(
        finish: List<MyBuildingData.DataBean.BuildingBean>?,
        unDone: List<MyBuildingData.DataBean.BuildingBean>?
    ) {
        if (finish != null) {
            mFinish.clear()
            mFinish.addAll(finish)
        }
        if (unDone != null) {
            mUnDone.clear()
            mUnDone.addAll(unDone)
        }

        // The ?. calls skip notification until the first page holder has created the child
        // adapters; the lists filled here are picked up when those adapters are made.
        mFinishBuildingDataAdapter?.notifyDataSetChanged()
        mUnDoneBuildingDataAdapter?.notifyDataSetChanged()
    }

}
