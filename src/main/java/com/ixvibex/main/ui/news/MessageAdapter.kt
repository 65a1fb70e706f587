package com.ixvibex.main.ui.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvibex.main.R
import com.ixvibex.main.ui.news.data.MessageData

/**
 * Lists one category's messages; an unread one (read == "false") shows a dot. Tapping a message
 * marks it read here and reports its id to the listener.
 */
class MessageAdapter(private val mListener: OnMessageItemClickListener) :
    RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    private val mData = ArrayList<MessageData.ListBean>()

    interface OnMessageItemClickListener {
        fun onMessageItemClick(msgId: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = mData[position]
        holder.tvTitle.text = item.title
        // time is shown when it is present; setupTime stands in when time is empty.
        holder.tvTime.text = if (item.time.isNotEmpty()) item.time else item.setupTime
        // Anything but "true", including an empty value, counts as unread.
        holder.viewUnread.visibility = if (item.read == "true") View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener {
            item.read = "true"
            // The item is marked read before the refresh, so the rebind hides the dot.
            // adapterPosition is the item's current position, not the one it was bound at.
            notifyItemChanged(holder.adapterPosition)
            // The listener receives only the id.
            mListener.onMessageItemClick(item.msgId)
        }
    }

    /**
     * Only the loaded items are marked read; items added later keep their own read value.
     */
    fun setAllRead() {
        for (item in mData) {
            item.read = "true"
        }
        notifyDataSetChanged()
    }

    /**
     * A page is appended without clearing, so adding the same page twice shows it twice.
     */
    fun addData(data: ArrayList<MessageData.ListBean>) {
        mData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Items go into mData, so later structural changes to the caller's list do not show here.
     */
    fun setData(data: ArrayList<MessageData.ListBean>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tv_msg_title)
        val tvTime: TextView = itemView.findViewById(R.id.tv_msg_time)
        val viewUnread: View = itemView.findViewById(R.id.view_unread)
    }
}
