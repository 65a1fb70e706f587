package com.ixvibex.main.ui.building

import android.view.View

/**
 * Shows or hides the terms page's base fee list; the arrow's selected state flips with it.
 */
class ExpandBaseInfoClickListener(private val holder: SettingRentBuildingPageAdapter.SettingRantalRoomInfoHolder) : View.OnClickListener {

    /**
     * The same helper serves the two extra fee lists, so all three lists toggle the same way.
     */
    override fun onClick(v: View) = toggleFeeList(holder.iv_expand_base, holder.rv_base_fee)
}
