/*
 * Shows time reminder data for the current building in a tabbed pager. onCreate attaches the
 * shared page adapter, labels the tabs from TAB and starts a load, and switchBuilding starts
 * another. Each load shows a loading dialog, which both callbacks close, then posts the building
 * id with the login token. The parsed result goes to the adapter only when its code is "Success";
 * otherwise the server message is toasted.
 */
package com.ixvibex.main.ui.building.message

import android.os.Bundle
import android.util.Log
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingsActivity
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.message.data.TimeRemindData
import com.ixvibex.main.utils.Toast

class TimingMessageActivity : BaseBuildingsActivity() {

    /**
     * Kept as a field so that every later query result is pushed into the adapter already attached
     * to the pager.
     */
    private val mTimingMessagePageAdapter = TimingMessagePageAdapter(this)

    override fun switchBuilding(buildingId: Int) {
        queryTimeRemind()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timing_message)

        findViewById<ViewPager2>(R.id.view_pager).apply {
            adapter = mTimingMessagePageAdapter
        }

        // Titles are looked up in TAB by page position, so the adapter must report no more than
        // TAB.size (3) pages or the lookup throws.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tl_my_building),
            findViewById<ViewPager2>(R.id.view_pager)
        ) { tab, position ->
            tab.text = TAB[position]
        }.attach()

        queryTimeRemind()
    }

    private fun queryTimeRemind() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params: MutableMap<String, Any> = HashMap()
        // The building comes from LoginUtils.BUILDING_ID, not from the switchBuilding argument.
        params["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.DATA_TIME_REMIND, params, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "queryTimeRemind body = $body")
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val type = object : TypeToken<TimeRemindData>() {}.type
                    val data = Gson().fromJson<TimeRemindData>(body, type)
                    if (data.code == "Success") {
                        mTimingMessagePageAdapter.setData(data.data)
                    } else {
                        Toast.makeText(this@TimingMessageActivity, data.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // A failure is only logged, so the adapter keeps its previous data and the user
                // sees no message.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "queryTimeRemind onError = $throwable")
                }
            })
    }

    companion object {
        private const val TAG = "TimingMessageActivity"

        /**
         * Tab labels, indexed by pager position 0 to 2.
         */
        public val TAB = arrayOf("交租提醒", "催租提醒", "续租提醒")
    }
}
