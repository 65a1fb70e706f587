package com.ixvibex.main.ui.building

import android.view.View

/**
 * Shows or hides the terms page's extra fee list; the arrow's selected state flips with it.
 */
class ExpandOtherInfoClickListener(private val holder: SettingRentBuildingPageAdapter.SettingRantalRoomInfoHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.iv_expand_other.isSelected = !holder.iv_expand_other.isSelected
        if (holder.rv_other_fee.visibility == View.VISIBLE) {
            holder.rv_other_fee.visibility = View.GONE
        } else {
            holder.rv_other_fee.visibility = View.VISIBLE
        }
    }
}
