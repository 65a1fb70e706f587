/*
 * Binds the expiring-lease rows: each row shows the house number, the lease end date and a status
 * label with its own text colour. setData replaces the backing list. Each bind attaches a click
 * handler that passes the bound item to the listener given at construction.
 */
package com.ixvibex.main.ui.statistics

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.statistics.data.ExpiringTenantData

class ExpiringTenantAdapter(private val mOnExpiringItemClickListener: OnExpiringItemClickListener) : RecyclerView.Adapter<ExpiringTenantAdapter.ExpiringTenantHolder>() {

    /**
     * Backing list for the rows, changed only through setData.
     */
    private val mList = ArrayList<ExpiringTenantData.DataBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExpiringTenantHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.expiring_tenant_item, parent, false)
        return ExpiringTenantHolder(itemView)
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: ExpiringTenantHolder, position: Int) {
        val expiringData = mList[position]
        // Five status codes each map to a fixed label and colour; any other code sets neither.
        when (expiringData.status) {
            "rented" -> {
                holder.tvState.text = "暂未处理"
                holder.tvState.setTextColor(Color.parseColor("#333333"))
            }
            "apply_go_on" -> {
                holder.tvState.text = "已申请续租"
                holder.tvState.setTextColor(Color.parseColor("#3587FE"))
            }
            "apply_back" -> {
                holder.tvState.text = "已申请退租"
                holder.tvState.setTextColor(Color.parseColor("#F7B500"))
            }
            "go_on_ing" -> {
                holder.tvState.text = "续租办理中"
                holder.tvState.setTextColor(Color.parseColor("#3587FE"))
            }
            "back_ing" -> {
                holder.tvState.text = "退租办理中"
                holder.tvState.setTextColor(Color.parseColor("#FA6400"))
            }
        }
        holder.tvRoom.text = expiringData.houseNumber
        holder.tvDate.text = expiringData.limitDate

        // The handler is set on every bind so that a recycled view reports the item it currently
        // shows.
        holder.itemView.setOnClickListener {
            mOnExpiringItemClickListener.onExpiringItemClick(expiringData)
        }
    }

    fun setData(data: List<ExpiringTenantData.DataBean>?) {
        // A null list is ignored and the current rows stay. Otherwise the contents are replaced
        // and every row is redrawn.
        if (data != null) {
            mList.clear()
            mList.addAll(data)
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the three text views once per holder, so binding does not search the layout again.
     */
    inner class ExpiringTenantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRoom: TextView = itemView.findViewById(R.id.tv_room)
        val tvState: TextView = itemView.findViewById(R.id.tv_state)
        val tvDate: TextView = itemView.findViewById(R.id.tv_date)
    }

    interface OnExpiringItemClickListener {
        fun onExpiringItemClick(data: ExpiringTenantData.DataBean)
    }
}
