/*
 * Shows help-center entries as a list, each row with a title and an optional badge, and passes a
 * tapped row's link and title to a listener. The owner fills the rows through setData and
 * registers the callback through setOnHelpItemClickListener, in either order.
 */
package com.ixvibex.main.ui.me

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R
import com.ixvibex.main.ui.me.data.HelpCenterData

class HelpCenterAdapter : RecyclerView.Adapter<HelpCenterAdapter.HelpCenterViewHolder>() {

    /**
     * Rows shown by the adapter. setData copies into this list rather than keeping the caller's
     * list.
     */
    private val mData = ArrayList<HelpCenterData.DataBean.HelpCenterDataInner>()

    /**
     * Stays null until setOnHelpItemClickListener runs, so taps before then do nothing because of
     * the safe call in the click handler.
     */
    private var mOnHelpItemClickListener:OnHelpItemClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpCenterViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_help_center, parent, false)
        return HelpCenterViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: HelpCenterViewHolder, position: Int) {
        holder.tv_help_title.text = mData[position].title
        // An empty secondType hides the badge. Each of the three known values shows it with its
        // own background, text colour and label.
        if (mData[position].secondType.isNotEmpty()){
            when(mData[position].secondType){
                "top"->{
                    holder.tv_second_type.visibility = View.VISIBLE
                    holder.tv_second_type.setBackgroundResource(R.drawable.help_top_bg)
                    holder.tv_second_type.setTextColor(Color.parseColor("#FFFFFF"))
                    holder.tv_second_type.text = "置顶"
                }
                "new"->{
                    holder.tv_second_type.visibility = View.VISIBLE
                    holder.tv_second_type.setBackgroundResource(R.drawable.help_new_bg)
                    holder.tv_second_type.setTextColor(Color.parseColor("#548cf6"))
                    holder.tv_second_type.text = "新增"
                }
                "hot"->{
                    holder.tv_second_type.visibility = View.VISIBLE
                    holder.tv_second_type.setBackgroundResource(R.drawable.help_hot_bg)
                    holder.tv_second_type.setTextColor(Color.parseColor("#E02020"))
                    holder.tv_second_type.text = "热门"
                }
            }
        }else{
            holder.tv_second_type.visibility = View.GONE
        }
        // The listener is read when the tap happens, not when the row is bound, so a listener set
        // later still gets taps on rows already on screen.
        holder.itemView.setOnClickListener {
            mOnHelpItemClickListener?.onHelpItemClick(mData[position].link,mData[position].title)
        }

    }

    fun setData(list:ArrayList<HelpCenterData.DataBean.HelpCenterDataInner>){
        // An empty list is ignored and the previous rows stay on screen, so this call can only
        // replace content, never clear it.
        if (list.isNotEmpty()){
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Finds the title and badge views once per inflated row, so binding does not search the layout
     * again.
     */
    class HelpCenterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tv_help_title = itemView.findViewById<TextView>(R.id.tv_help_title)
        val tv_second_type = itemView.findViewById<TextView>(R.id.tv_secondtype)
    }

    /**
     * Receives the tapped row's link first and its title second.
     */
    interface OnHelpItemClickListener{
        fun onHelpItemClick(url:String,title:String)
    }

    fun setOnHelpItemClickListener(onHelpItemClickListener:OnHelpItemClickListener){
        mOnHelpItemClickListener = onHelpItemClickListener
    }
}
