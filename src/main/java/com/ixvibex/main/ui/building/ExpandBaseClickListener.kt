package com.ixvibex.main.ui.building

import android.view.View

/**
 * Shows or hides the summary page's base fee list; the arrow's selected state flips with it.
 */
class ExpandBaseClickListener(private val holder: SettingRentBuildingPageAdapter.SettingRantalRoomFinishHolder) : View.OnClickListener {

    override fun onClick(v: View) = toggleFeeList(holder.iv_expand_base, holder.rv_base_fee)
}

/**
 * The expand listeners' shared toggle: flips the arrow's selected state and shows or hides the list.
 */
internal fun toggleFeeList(arrow: View, list: View) {
    // The arrow flips on its own, so it stays in step with the list only if both start matched.
    arrow.isSelected = !arrow.isSelected
    // Any state but VISIBLE, including INVISIBLE, counts as hidden and becomes VISIBLE.
    list.visibility = if (list.visibility == View.VISIBLE) View.GONE else View.VISIBLE
}
