/*
 * Shows a tabbed pager screen in the meter-reading layout, with its title set to instant group
 * messaging and its tab labels taken from TAB by position.
 */
package com.ixvibex.main.ui.building.message

import android.os.Bundle
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity

class InstantMessageActivity : BaseBuildingsActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_reading)
        findViewById<TextView>(R.id.tv_title).text = "即时群发"
        findViewById<ViewPager2>(R.id.view_pager).adapter =
            InstantMessagePageAdapter(this@InstantMessageActivity)
        // The adapter must be set before attach(), because the mediator builds one tab per adapter
        // page. TAB[position] throws if the adapter reports more pages than TAB holds.
        TabLayoutMediator(
            findViewById(R.id.tl_my_building),
            findViewById<ViewPager2>(R.id.view_pager)
        ) { tab, position ->
            tab.text = TAB[position]
        }.attach()
    }

    override fun switchBuilding(buildingId: Int) {

    }

    companion object {
        val TAB = arrayOf("停供通知", "物业通知")
    }
}
