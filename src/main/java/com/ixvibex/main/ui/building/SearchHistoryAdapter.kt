/*
 * Holds the distinct, non-empty search words that appear as tappable chips: setData(List) replaces
 * them all, setData(String) appends one, and clearData empties them, each followed by a full
 * redraw. A tap passes the word at that position to the listener set through
 * setOnHistoryItemClickListener, or does nothing if none is set.
 */
package com.ixvibex.main.ui.building

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvibex.main.R

class SearchHistoryAdapter : RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder>() {

    /**
     * 数据源容器
     */
    private val mData = ArrayList<String>()

    private var mOnHistoryItemClickListener: OnHistoryItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.search_history_item, parent, false)
        return SearchHistoryViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: SearchHistoryViewHolder, position: Int) {
        holder.text.text = mData[position]

        holder.itemView.setOnClickListener {
            mOnHistoryItemClickListener?.onHistoryItemClick(mData[position])
        }
    }


    /**
     * 接收数据源的方法
     */
    fun setData(words: List<String>) {
        // An empty list is ignored and the current words stay. Otherwise blanks and repeats are
        // dropped, so ["a", "b", "a", ""] becomes ["a", "b"].
        if (words.isNotEmpty()) {
            mData.clear()
            for (i in words.indices) {
                if (words[i].isNotEmpty()) {
                    if (!mData.contains(words[i])) {
                        mData.add(words[i])
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

    fun setData(history: String) {
        // New words go to the end; empty or already present words change nothing.
        if (history.isNotEmpty() && !mData.contains(history)) {
            mData.add(history)
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }

    fun setOnHistoryItemClickListener(onHistoryItemClickListener: OnHistoryItemClickListener) {
        mOnHistoryItemClickListener = onHistoryItemClickListener
    }

    interface OnHistoryItemClickListener {
        fun onHistoryItemClick(word: String)
    }

    class SearchHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The root of the item layout must itself be a TextView, or this cast throws.
         */
        val text: TextView = itemView as TextView
    }
}
