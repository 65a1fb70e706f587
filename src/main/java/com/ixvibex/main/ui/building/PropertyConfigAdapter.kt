/*
 * Shows a list of property-configuration entries as rows of a name and a remark, and lets the user
 * edit them in place. Callers fill the list with addPropertyConfigData, switch edit mode with
 * setIsEdit and read the result back with getPropertyConfigData. In edit mode each row shows a
 * delete icon, which removes the entry after a confirm dialog, and the remark opens an input
 * dialog that writes straight into the entry. Every change to the list or the mode calls
 * notifyDataSetChanged, so all rows are rebound.
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.R
import com.ixvibex.main.ui.building.data.CustomDetailPropertyData

class PropertyConfigAdapter :
    RecyclerView.Adapter<PropertyConfigAdapter.ViewHolder>() {
    /**
     * Backing list for the rows. Delete and remark edits change it directly, and
     * getPropertyConfigData hands out this same instance.
     */
    private val mList = ArrayList<CustomDetailPropertyData.DataBean>()

    /**
     * Read on every bind. It controls the delete icon, the divider and whether tapping the remark
     * does anything.
     */
    private var mIsEdit: Boolean = false

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivDelete = itemView.findViewById<View>(R.id.iv_delete)
        val split = itemView.findViewById<View>(R.id.split)
        val tvPropertyName = itemView.findViewById<TextView>(R.id.tv_property_name)
        val etDetail = itemView.findViewById<TextView>(R.id.et_detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.property_config_item, parent, false))
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvPropertyName.text = mList[position].name

        // An empty remark clears a recycled holder's text, so the hint shows.
        holder.etDetail.text = mList[position].remark
        // A non-empty remark is always shown in dark text. An empty one is INVISIBLE in view mode,
        // which keeps its space, and VISIBLE in edit mode so it can still be tapped.
        if (mList[position].remark.isNotEmpty()) {
            holder.etDetail.visibility = View.VISIBLE
            holder.etDetail.setTextColor(Color.parseColor("#333333"))
        } else {
            if (!mIsEdit) {
                holder.etDetail.visibility = View.INVISIBLE
            } else {
                holder.etDetail.visibility = View.VISIBLE
            }
        }

        if (mIsEdit) {
            holder.ivDelete.visibility = View.VISIBLE
            holder.split.visibility = View.VISIBLE
        } else {
            holder.ivDelete.visibility = View.GONE
            holder.split.visibility = View.GONE
        }


        holder.ivDelete.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(
                it.context,
                "确定删除？",
                "是否删除此物业配置信息？",
                "确定",
                "取消",
                object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        // Removes the entry at the position this row was bound with. The full
                        // rebind that follows gives the rows after it their new positions.
                        mList.removeAt(position)
                        notifyDataSetChanged()
                    }

                    override fun cancel() {

                    }

                })
        }

        holder.etDetail.setOnClickListener {
            // In view mode the tap does nothing.
            if (!mIsEdit) {
                return@setOnClickListener
            }
            IxviBexDialogUtils.showInputDialog(
                it.context,
                mList[position].name,
                "添加更多信息",
                "输入配置品牌/新旧程度/备注",
                true,
                "保存",
                object : IxviBexDialogUtils.OnInputContentListener {
                    override fun onInputContent(inputContent: String) {
                        // Stores the typed text on the entry itself, so callers that hold the list
                        // see the new remark.
                        mList[position].remark = inputContent
                        notifyDataSetChanged()
                    }
                })
        }
    }


    fun addPropertyConfigData(list: ArrayList<CustomDetailPropertyData.DataBean>) {
        // Replaces the contents rather than appending. The caller's list is copied element by
        // element, so later changes to it do not reach the adapter.
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    fun addPropertyConfigData(itemData: CustomDetailPropertyData.DataBean) {
        mList.add(itemData)
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list, not a copy, including any deletes and remark edits.
     */
    fun getPropertyConfigData(): ArrayList<CustomDetailPropertyData.DataBean> {
        return mList
    }

    fun setIsEdit(isEdit: Boolean) {
        // Skips the full rebind when the mode does not change.
        if (mIsEdit != isEdit) {
            mIsEdit = isEdit
            notifyDataSetChanged()
        }
    }


}
