package com.ixvibex.main.ui.building

import android.view.View

/**
 * Shows or hides the terms page's extra fee list; the arrow's selected state flips with it.
 */
class ExpandOtherInfoClickListener(private val holder: SettingRentBuildingPageAdapter.SettingRantalRoomInfoHolder) : View.OnClickListener {

    /**
     * The view names match the summary page's, but the views come from the terms page holder.
     */
    override fun onClick(v: View) = toggleFeeList(holder.iv_expand_other, holder.rv_other_fee)
}
