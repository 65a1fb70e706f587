/*
 * Adapter for the guide ViewPager, with one page per image in a fixed list of three. Each page
 * shows its image, and only the last page shows a button. That button opens LoginActivity and
 * finishes the guide activity.
 */
package com.ixvibex.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

/**
 * @Description:   启动页的ViewPager适配器
 */
class ViewPagerAdapter(activity: GuideActivity) :
    RecyclerView.Adapter<ViewPagerAdapter.ViewPagerHolder>() {

    /**
     * The array order is the page order, and getItemCount follows its size.
     */
    private val mGuideImageList =
        intArrayOf(R.mipmap.bg_guide_one, R.mipmap.bg_guide_two, R.mipmap.bg_guide_three)

    /**
     * The listener is shared by every bind. Calling finish removes the guide from the back stack,
     * so pressing back from login does not return to it.
     */
    private val mOnClickListener = View.OnClickListener {
        val intent = Intent(activity, LoginActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewPagerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_guide_item, parent, false)
        return ViewPagerHolder(view)
    }

    override fun getItemCount(): Int = mGuideImageList.size

    override fun onBindViewHolder(holder: ViewPagerHolder, position: Int) {
        holder.imageView?.setImageResource(mGuideImageList[position])
        // With three images, only position 2 shows the button.
        if (position == itemCount - 1) {
            holder.button?.visibility = View.VISIBLE
            holder.button?.setOnClickListener(mOnClickListener)
        } else {
            // Holders are reused, so the button must be hidden explicitly or it may appear on
            // earlier pages.
            holder.button?.visibility = View.GONE
        }
    }

    class ViewPagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = itemView.findViewById(R.id.iv_guide_bg)
        var button: Button? = itemView.findViewById(R.id.btn_try_it_now)
    }
}
