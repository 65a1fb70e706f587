package com.ixvibex.main.ui.building

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.request.BuildingPageData

/**
 * Pages of the home banner (a ViewPager2); tapping a banner opens its link in WebActivity, as the
 * enter pop-up does for its image.
 */
class ViewPagerAdapter(private val mActivity: FragmentActivity?) :
    RecyclerView.Adapter<ViewPagerAdapter.BannerViewHolder>() {

    private val mData = mutableListOf<BuildingPageData.Banner>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = mData[position]
        // The image path is joined to the host by plain concatenation, with no separator added.
        Glide.with(holder.itemView).load("https://rental.example/img" + banner.image).into(holder.ivBanner)
        holder.itemView.setOnClickListener {
            // When mActivity is null, a tap does nothing.
            mActivity?.let {
                val intent = Intent(it, WebActivity::class.java)
                intent.putExtra("url", "https://rental.example" + banner.link)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Replaces the banners with those of the latest home page reply.
     */
    fun setData(data: MutableList<BuildingPageData.Banner>) {
        // Clear and addAll keep a separate list, so later structural changes to the caller's list
        // do not reach the pager.
        mData.clear()
        mData.addAll(data)
        // The whole set is refreshed because the banner count may change.
        notifyDataSetChanged()
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivBanner: ImageView = itemView.findViewById(R.id.iv_banner)
    }
}
