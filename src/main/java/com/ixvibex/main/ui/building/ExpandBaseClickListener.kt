package com.ixvibex.main.ui.building

import android.view.View

/**
 * Shows or hides the summary page's base fee list; the arrow's selected state flips with it.
 */
class ExpandBaseClickListener(private val holder: SettingRentBuildingPageAdapter.SettingRantalRoomFinishHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.iv_expand_base.isSelected = !holder.iv_expand_base.isSelected
        if (holder.rv_base_fee.visibility == View.VISIBLE) {
            holder.rv_base_fee.visibility = View.GONE
        } else {
            holder.rv_base_fee.visibility = View.VISIBLE
        }
    }
}
