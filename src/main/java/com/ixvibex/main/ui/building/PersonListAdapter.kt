/*
 * Shows renters in a list, one row each with name and phone number, and passes the renter's id and
 * name to a listener when a row is tapped. The adapter keeps its own list, and setData replaces
 * that list and redraws every row.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.building.message.data.HouseRenterData

class PersonListAdapter : RecyclerView.Adapter<PersonListAdapter.ViewHolder>() {

    /**
     * Filled only by setData, so the row count and each row's contents always come from the last
     * list passed there.
     */
    private val mPersonList: MutableList<HouseRenterData.Renter> = mutableListOf()

    private var mPersonItemClickListener: OnPersonItemClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvPhoneNumber: TextView = itemView.findViewById(R.id.tv_phone_number)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.person_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mPersonList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = mPersonList[position].name
        holder.tvPhoneNumber.text = mPersonList[position].phoneNumber
        holder.itemView.setOnClickListener {
            // The listener is optional; until setOnPersonItemClickListener is called, tapping a
            // row does nothing.
            mPersonItemClickListener?.onPersonItemClick(
                mPersonList[position].renterId,
                mPersonList[position].name
            )
        }
    }

    /**
     * The elements are copied into the adapter's own list, so later adding or removing items in
     * the caller's list does not change the rows. An empty list clears the display.
     */
    fun setData(list: List<HouseRenterData.Renter>) {
        mPersonList.clear()
        mPersonList.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnPersonItemClickListener(onPersonItemClickListener: OnPersonItemClickListener) {
        mPersonItemClickListener = onPersonItemClickListener
    }

    interface OnPersonItemClickListener {
        fun onPersonItemClick(renterId: Int, name: String)
    }
}
