/*
 * Shows each base fee of a lease-back detail as a row with its name, fee, current reading, usage
 * and unit price. The owning activity supplies rows through setData and the house id through
 * setHouseId. Tapping a row's go label opens EditMeterActivity for a result through that activity,
 * passing that row's meter fields and the stored house id.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.building.EditMeterActivity
import com.ixvibex.main.ui.statistics.data.LeaseBackDetailData

class BaseFeeAdapter(private val mActivity: LeasebackDetailActivity) : RecyclerView.Adapter<BaseFeeAdapter.BaseFeeHolder>(){
    private val mData : MutableList<LeaseBackDetailData.BasesBean> = ArrayList()
    private var mHouseId = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.leaseback_fee_detail_item,parent,false)
        return BaseFeeHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: BaseFeeHolder, position: Int) {
        holder.tv_title.text = mData[position].name
        // The fee is shown with two decimals in the default locale, so 12.5 becomes 12.50.
        holder.tv_money.text = String.format("%.2f",mData[position].fee)
        holder.tv_current.text = mData[position].current
        // The usage offset is truncated toward zero, so 3.9 shows as 3.
        holder.tv_use_count.text = mData[position].offset.toInt().toString()
        // A price of 1.5 with unit t shows as 1.50/t.
        holder.tv_unit.text = String.format("%.2f",mData[position].price)+"/"+mData[position].unit
        // The listener reads mData at the position captured when the row was bound, so it relies
        // on rows being rebound after the data changes.
        holder.tv_go.setOnClickListener{
            val intent = Intent(mActivity,EditMeterActivity:: class.java)
            intent.putExtra("feeType",mData[position].feeType)
            intent.putExtra("last",mData[position].last)
            intent.putExtra("current",mData[position].current)
            intent.putExtra("lastDate",mData[position].lastDate)
            intent.putExtra("currentDate",mData[position].currentDate)
            intent.putExtra("len",mData[position].len)
            intent.putExtra("houseId",mHouseId)
            // The result comes back to mActivity with request code 1.
            mActivity.startActivityForResult(intent,1)

        }
    }

    fun setData(bases : List<LeaseBackDetailData.BasesBean>){
        // An empty list is ignored, so the rows already shown stay on screen.
        if(!bases.isEmpty()){
            mData.clear()
            mData.addAll(bases)
            notifyDataSetChanged()
        }

    }

    class BaseFeeHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val tv_title : TextView = itemView.findViewById(R.id.tv_title)
        val tv_unit : TextView = itemView.findViewById(R.id.tv_unit)
        val tv_money : TextView = itemView.findViewById(R.id.tv_money)
        val tv_use_count : TextView = itemView.findViewById(R.id.tv_use_count)
        val tv_current : TextView = itemView.findViewById(R.id.tv_current)
        val tv_go : TextView = itemView.findViewById(R.id.tv_go)
    }

    fun setHouseId(houseId: String?) {
        // A null id keeps the current value, which starts empty.
        houseId?.let {
            mHouseId = it
        }
    }


}
