/*
 * Binds each HouseTypeSettingData to a row that shows its house type and household count, and
 * forwards delete and modify taps to the owner's OnItemClickListener. Rows marked default are
 * refused with a toast before the listener is called. The adapter keeps the owner's list rather
 * than a copy, so removals the owner makes show up on the next notify.
 */
package com.ixvibex.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.utils.Toast

class ManagerHouseTypeAdapter(private val mHouseTypeList: ArrayList<HouseTypeSettingData>, private val mOnItemClickListener: OnItemClickListener) :RecyclerView.Adapter<ManagerHouseTypeAdapter.ManagerHouseTypeHolder>(){
    class ManagerHouseTypeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHouseType: TextView = itemView.findViewById<TextView>(R.id.tv_house_type)
        val tvHouseNum: TextView = itemView.findViewById<TextView>(R.id.tv_house_num)
        val tvDelete: TextView = itemView.findViewById<TextView>(R.id.tv_delete)
        val tvModify: TextView = itemView.findViewById<TextView>(R.id.tv_modify)
    }
    /**
     * Callbacks receive the bound position, and the owner decides whether the change is allowed
     * and then carries it out.
     */
    interface OnItemClickListener{
        fun onDelete(position: Int)
        fun onModify(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManagerHouseTypeHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.manager_house_type_item, parent,false)
        return ManagerHouseTypeHolder(view)
    }

    override fun getItemCount(): Int {
        return mHouseTypeList.size
    }

    override fun onBindViewHolder(holder: ManagerHouseTypeHolder, position: Int) {
        // A null houseType leaves the TextView unchanged.
        mHouseTypeList[position].houseType?.let { holder.tvHouseType.text = it }
        // For example, a count of 3 is shown as "3户".
        holder.tvHouseNum.text = "${mHouseTypeList[position].count}户"
        holder.tvDelete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mOnItemClickListener.onDelete(position)
                notifyDataSetChanged()
            }
        })
        // Default house types are refused here; other rows go to the owner's onDelete.
        holder.tvDelete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (mHouseTypeList[position].default){
                    Toast.makeText(holder.tvModify.context,"默认户型不允许删除",Toast.LENGTH_SHORT).show()
                }else{
                    mOnItemClickListener.onDelete(position)
                    // This runs as soon as onDelete returns, before the owner's confirmation
                    // dialog is answered, so the owner refreshes again after it actually removes
                    // the entry.
                    notifyDataSetChanged()
                }
            }
        })
        holder.tvModify.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Default types cannot be modified, and the owner then applies its own zero-count
                // check.
                if (mHouseTypeList[position].default){
                    Toast.makeText(holder.tvModify.context,"默认户型不允许修改",Toast.LENGTH_SHORT).show()
                }else{
                    mOnItemClickListener.onModify(position)
                }
            }
        })
    }
}
