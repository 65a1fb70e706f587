package com.ixvibex.main

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2

/**
 * The first start's three guide pages; the last one leads to login.
 */
class GuideActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        // The flag below is cleared as soon as the guide opens, so leaving before the last page
        // still skips the guide next start.
        findViewById<ViewPager2>(R.id.view_pager).adapter = ViewPagerAdapter(this)
        // Later starts skip the guide.
        SharedPreferencesUtil.getInstance()?.putBoolean("isFirstTimeStarApp", false)
    }
}
