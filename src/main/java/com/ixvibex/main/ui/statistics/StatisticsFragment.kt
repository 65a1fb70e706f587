/*
 * Shows a monthly billing summary for the current building and lets the user switch buildings from
 * an overlay list. `onResume` and pull-to-refresh call `requestStatisticPage`, which posts the
 * building id held in `LoginUtils.BUILDING_ID` and fills the text views from the returned
 * `StatisticsData`. Tapping the title or the down arrow calls `queryBuildings`, which loads the
 * building list into `mBaseBuildingAdapter` and shows the `rl_root` overlay. Picking a different
 * row calls `switchBuilding`, which saves the new default building, updates the shared
 * `LoginUtils` state and reloads the summary. The click handlers open detail screens only while a
 * building id is set, and some also check the formatted totals.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.base.BaseBuildingAdapter
import com.ixvibex.main.base.BaseBuildingsData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.statistics.data.StatisticsData
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.lang.reflect.Type

class StatisticsFragment : Fragment() {
    /**
     * Set once `onStart` has wired up the building list, so later `onStart` calls skip that setup.
     * It stays false if the context was null, so setup is tried again on the next start.
     */
    private var mIsInit = false
    /**
     * Raw month from the last successful summary, without zero padding, passed on to the bill
     * statistics screen. It stays empty until a summary has loaded.
     */
    private var mMonth = ""

    companion object {
        private const val TAG = "StatisticsFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_statistics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses `top_view` as the status bar spacer so the fullscreen layout does not draw under
        // the status bar; the navigation bar takes the primary colour.
        ImmersionBar.with(this)
            .statusBarView(R.id.top_view)
            .navigationBarColor(R.color.colorPrimary)
            .fullScreen(true)
            .addTag("PicAndColor")
            .init()

        // Every tile handler first returns silently while no building id is set (id ≤ 0), so
        // detail screens never open without a building.
        requireView().findViewById<LinearLayout>(R.id.ll_receivable).setOnClickListener {
            if (LoginUtils.BUILDING_ID <= 0) {
                return@setOnClickListener
            }
            // This relies on `requestStatisticPage` writing totals with two decimals, so a zero
            // monthly total reads exactly "0.00". Until the first load, the text is whatever the
            // layout holds.
            if (requireView().findViewById<TextView>(R.id.tv_month_total).text == "0.00") {
                Toast.makeText(activity, "还未出账单,请等待账单日结算后查看", Toast.LENGTH_SHORT).show()
            } else {
                activity?.let {
                    val intent = Intent(it, MonthReceivableActivity::class.java)
                    intent.putExtra("billType","all")
                    it.startActivity(intent)
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_not_received).setOnClickListener {
            if (LoginUtils.BUILDING_ID <= 0) {
                return@setOnClickListener
            }
            // There are three outcomes. A zero monthly total shows a toast that no bill has been
            // issued yet. A nonzero total with zero unpaid shows a toast that there are no unpaid
            // bills. Otherwise the receivable list opens filtered to "un" instead of "all".
            if (requireView().findViewById<TextView>(R.id.tv_month_total).text == "0.00") {
                Toast.makeText(activity, "还未出账单,请等待账单日结算后查看", Toast.LENGTH_SHORT).show()
            } else if (requireView().findViewById<TextView>(R.id.tv_month_total).text != "0.00" && requireView().findViewById<TextView>(R.id.tv_month_un_total).text == "0.00") {
                Toast.makeText(activity, "本月暂无未收账单", Toast.LENGTH_SHORT).show()
            } else {
                activity?.let {
                    val intent = Intent(it, MonthReceivableActivity::class.java)
                    intent.putExtra("billType","un")
                    it.startActivity(intent)
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_overdue).setOnClickListener {
            if (LoginUtils.BUILDING_ID <= 0) {
                return@setOnClickListener
            }
            activity?.let {
                it.startActivity(Intent(it, OverdueTenantActivity::class.java))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_expiring).setOnClickListener {
            if (LoginUtils.BUILDING_ID <= 0) {
                return@setOnClickListener
            }
            activity?.let {
                it.startActivity(Intent(it, ExpiringTenantActivity::class.java))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_billing).setOnClickListener {
            if (LoginUtils.BUILDING_ID <= 0) {
                return@setOnClickListener
            }
            activity?.let {
                it.startActivity(Intent(it, BillingActivity::class.java))
            }
        }
        // Passes `mMonth`, so before any successful load the bill statistics screen receives an
        // empty month.
        requireView().findViewById<LinearLayout>(R.id.ll_statistics_bill).setOnClickListener {
            if (LoginUtils.BUILDING_ID <= 0) {
                return@setOnClickListener
            }
            activity?.let {
                val intent = Intent(it, StatisticsBillActivity::class.java)
                intent.putExtra("month",mMonth)
                it.startActivity(intent)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_title).setOnClickListener {
            queryBuildings()
        }
        // Passes `isRefresh` = true, so the loading dialog is skipped and the refresh header is
        // closed instead.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { refreshLayout ->
            requestStatisticPage(true)
        }
    }

    /**
     * Reloads on every resume, so the figures are fresh after returning from a detail screen.
     */
    override fun onResume() {
        super.onResume()
        requestStatisticPage()
    }

    /**
     * Loads the summary for `LoginUtils.BUILDING_ID`. A refresh uses the pull-to-refresh header as
     * its progress indicator, and any other call uses the modal loading dialog. Both callbacks
     * close whichever indicator was opened.
     */
    private fun requestStatisticPage(isRefresh: Boolean = false) {
        if (!isRefresh) {
            IxviBexDialogUtils.showLoadingDialog(activity!!)
        }

        val params = HashMap<String, Any>()
        params["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(
            UrlConstants.API_SUM_BILL_PAGE,
            params,
            LoginUtils.TOKEN,
            object :
                IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestStatisticPage body = $body")
                    val type: Type = object : TypeToken<Result<StatisticsData>?>() {}.type
                    val result: Result<StatisticsData> = Gson().fromJson(body, type)
                    // The progress indicator is closed before the result code is checked, so it
                    // also closes when the server answers with a failure code.
                    if (isRefresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishRefresh(true);
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                    if (result.code == "Success") {
                        // The view is gone once the user has left the screen: nothing to fill.
                        if (view == null) return
                        // Pads single-digit months for display, for example "3" becomes "03" while
                        // "11" is unchanged. `mMonth` keeps the unpadded value.
                        if (result.data.month.length == 1) {
                            requireView().findViewById<TextView>(R.id.tv_month).text =
                                "0" + result.data.month
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_month).text =
                                result.data.month
                        }
                        mMonth = result.data.month

                        // Two decimals, for example 1234.5 is shown as "1234.50" and zero as
                        // "0.00". The tile click handlers compare against this text.
                        requireView().findViewById<TextView>(R.id.tv_month_total).text =
                            String.format("%.2f", result.data.monthTotal)
                        requireView().findViewById<TextView>(R.id.tv_month_un_total).text =
                            String.format("%.2f", result.data.monthUnTotal)
                        requireView().findViewById<TextView>(R.id.tv_building_number).text =
                            result.data.buildingNumber
                        requireView().findViewById<TextView>(R.id.tv_free_rate).text =
                            result.data.freeRate

                        requireView().findViewById<TextView>(R.id.tv_house_count).text =
                            result.data.houseCount
                        requireView().findViewById<TextView>(R.id.tv_fee_count).text =
                            result.data.freeCount

                        val feeDayType = result.data.feeDayType

                        // Maps the server's fee day code to a day range label, for example
                        // "b_6_10" gives "6-10号". An unknown or null code leaves only the prefix.
                        requireView().findViewById<TextView>(R.id.tv_fee_day_type).text =
                            "账单日 " + getFeeDayTime(feeDayType)
                        // An empty building name switches to the no-building layout. The title is
                        // made invisible, not removed, so it keeps its space but cannot be tapped
                        // to open the building list.
                        if (TextUtils.isEmpty(result.data.buildingInfo)) {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_building).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_month).visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.rl_title).visibility =
                                View.INVISIBLE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_no_building).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_month).visibility =
                                View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.rl_title).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_building_name).text =
                                result.data.buildingInfo
                        }
                    } else {
                        Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // On failure the views keep their previous values. Only the indicator is closed
                // and the error logged.
                override fun onError(throwable: Throwable) {
                    if (isRefresh) {
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            ?.finishRefresh(true);
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                    Log.e(TAG, "requestStatisticPage onError $throwable")
                }
            })
    }

    /**
     * Maps only the six exact codes. A null, empty or differently cased code returns an empty
     * string.
     */
    private fun getFeeDayTime(feeDayType: String?): String {
        if (feeDayType == null) {
            return ""
        }
        if (feeDayType.equals("a_1_5")) {
            return "1-5号"
        }
        if (feeDayType.equals("b_6_10")) {
            return "6-10号"
        }
        if (feeDayType.equals("c_11_15")) {
            return "11-15号"
        }
        if (feeDayType.equals("d_16_20")) {
            return "16-20号"
        }
        if (feeDayType.equals("e_21_25")) {
            return "21-25号"
        }
        if (feeDayType.equals("f_26_end")) {
            return "26号到月底"
        }
        return ""
    }

    /**
     * Makes the chosen building the default on the server. Local state changes only after the
     * server reports success.
     */
    private fun switchBuilding(data: BaseBuildingsData.DataBean) {
        context?.let { IxviBexDialogUtils.showLoadingDialog(it) }
        val params = HashMap<String, Any>()
        params["buildingId"] = data.buildingId
        IxviBexHttpRequest.postJson(
            UrlConstants.SETTING_DEFAULT_BUILDING,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    // The dialog is dismissed first, so it closes whatever the outcome.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val type: Type = object : TypeToken<Result<EmptyData>?>() {}.type
                    val result: Result<EmptyData> = Gson().fromJson(body, type)
                    Log.i(TAG, "switchBuilding body = $body")
                    if (result.code == "Success") {
                        // The view is gone once the user has left the screen: nothing to update.
                        if (view == null) return
                        hideBuildingList()
                        // The global id must be updated before `requestStatisticPage`, because
                        // that method reads `LoginUtils.BUILDING_ID` for its request.
                        LoginUtils.BUILDING_INFO = data.buildingInfo
                        LoginUtils.BUILDING_ID = data.buildingId
                        requireView().findViewById<TextView>(R.id.tv_building_name).text =
                            LoginUtils.BUILDING_INFO
                        requestStatisticPage()
                        // Redraws the list after the current building id has changed.
                        mBaseBuildingAdapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // On error the overlay stays open and the old building remains selected.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError throwable = $throwable")
                }
            })
    }

    /**
     * The building list's layout manager, adapter and open/close listeners are set up in
     * `onStart`, not in `onViewCreated`, and `mIsInit` keeps them from being set up twice.
     */
    override fun onStart() {
        super.onStart()
        if (!mIsInit) {
            context?.let {
                requireView().findViewById<RecyclerView>(R.id.rv_building).layoutManager =
                    LinearLayoutManager(it)
                requireView().findViewById<RecyclerView>(R.id.rv_building).adapter =
                    mBaseBuildingAdapter
                requireView().findViewById<ImageView>(R.id.iv_down).setOnClickListener {
                    queryBuildings()
                }
                requireView().findViewById<ImageView>(R.id.iv_up).setOnClickListener {
                    hideBuildingList()
                }
                // Tapping the dimmed background `fl_bg2` closes the overlay the same way as the up
                // arrow.
                requireView().findViewById<FrameLayout>(R.id.fl_bg2).setOnClickListener {
                    hideBuildingList()
                }
                mIsInit = true
            }
        }
    }

    /**
     * Created with the fragment, before any view exists, so `onStart` can attach it and
     * `queryBuildings` can fill it. Tapping the current building only closes the list; any other
     * row starts a switch.
     */
    val mBaseBuildingAdapter =
        BaseBuildingAdapter(object : BaseBuildingAdapter.OnBuildingItemClickListener {
            override fun onBuildingItemClick(data: BaseBuildingsData.DataBean) {
                if (data.buildingId == LoginUtils.BUILDING_ID) {
                    hideBuildingList()
                } else {
                    switchBuilding(data)
                }
            }

        })

    /**
     * Closes the building overlay. It uses `requireView`, so it must run only while the fragment
     * has a view.
     */
    private fun hideBuildingList() {
        requireView().findViewById<RelativeLayout>(R.id.rl_root).visibility =
            View.GONE
    }

    /**
     * Requests all buildings with empty params. Nothing is sent when the fragment has no context.
     */
    private fun queryBuildings() {
        context?.let {
            IxviBexDialogUtils.showLoadingDialog(it)
            IxviBexHttpRequest.postJson(
                UrlConstants.DATA_BUILDINGS,
                HashMap(),
                LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        Log.i(TAG, "queryBuildings body = $body")
                        IxviBexDialogUtils.dismissLoadingDialog()
                        val type: Type = object : TypeToken<BaseBuildingsData?>() {}.type
                        val data: BaseBuildingsData = Gson().fromJson(body, type)
                        // On success the overlay is shown before the adapter receives the list. A
                        // failure code shows the server message, and `onError` only closes the
                        // dialog.
                        if (data.code == "Success") {
                            // The dialog is already dismissed; if the view is gone there is no
                            // overlay to show.
                            if (view == null) return
                            showBuildingList()
                            mBaseBuildingAdapter.setData(data.data)
                        } else {
                            Toast.makeText(it, data.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                })
        }
    }

    /**
     * Shows the `rl_root` overlay that holds the building list, and like `hideBuildingList` it
     * needs a live view.
     */
    fun showBuildingList() {
        requireView().findViewById<RelativeLayout>(R.id.rl_root).visibility =
            View.VISIBLE
    }
}
