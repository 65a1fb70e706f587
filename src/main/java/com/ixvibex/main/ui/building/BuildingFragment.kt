/*
 * Builds the building home screen: when the view is created it sets up a rotating banner pager
 * with tabs, click handlers for the feature tiles, a maskable income figure and pull-to-refresh,
 * then fetches the page summary if a login token exists. requestHomePage posts to the
 * building-page endpoint and parses the reply with Gson into Result<BuildingPageData>. It fills
 * counters, badges and tips, and copies the building id, info, help phone, message fee and share
 * path into LoginUtils fields. The building counts it stores decide whether onClick opens a tile,
 * and onResume fetches again when shared LoginUtils values no longer match what this fragment last
 * loaded.
 */
package com.ixvibex.main.ui.building

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.ixvibex.main.AddBuildingActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.JumpToFragment
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.MyBuildingActivity
import com.ixvibex.main.R
import com.ixvibex.main.SharedPreferencesUtil
import com.ixvibex.main.request.BuildingPageData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.SystemServiceActivity
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.fragment_building.*

import org.greenrobot.eventbus.EventBus

/**
 * 我的楼盘
 */
class BuildingFragment : Fragment(), View.OnClickListener {

    /**
     * Created in onViewCreated and given banners by each successful fetch; the banner runnable
     * reads its item count to know when to wrap.
     */
    private var mBannerAdapter: ViewPagerAdapter? = null
    /**
     * Both counts stay 0 until a reply arrives, so onClick treats a page that hasn't loaded yet
     * like an account with no building and opens AddBuildingActivity.
     */
    private var mBuildingCount: Int = 0   // 用户楼盘总数
    private var mBuildingNumber: Int = 0  // 已通过楼盘数
    /**
     * Kept unformatted so the show/hide toggle can redraw it, e.g. 1234.5 is shown as "1234.50".
     */
    private var mRecv: Float = 0f
    /**
     * Stays -1 until the first reply; sent as the "buildingId" extra to several screens and
     * compared in onResume with LoginUtils.BUILDING_ID.
     */
    private var mBuildingId: Int = -1 // 楼盘ID
    /**
     * Limits the enter dialog to one showing per fragment instance; it is cleared only once the
     * dialog has actually been shown.
     */
    private var mIsFirst: Boolean = true
    /**
     * Bound to the main looper, so the banner runnable changes view_pager on the UI thread.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * Auto-advances the banner every 5 seconds, wrapping to page 0 after the last page; it
     * re-posts itself, so it keeps running until removed in onDestroyView. mBannerAdapter must be
     * set before the first run, which onViewCreated ensures by posting only after creating the
     * adapter.
     */
    private var mRunnable: Runnable = object : Runnable {
        override fun run() {
            val item: Int = view_pager.currentItem + 1
            // With 3 pages and page 2 showing, item becomes 3, which is >= 3, so the pager goes
            // back to page 0.
            if (item >= mBannerAdapter!!.itemCount) {
                view_pager.currentItem = 0
            }else{
                view_pager.currentItem = item
            }
            //递归调用，延迟5秒
            mHandler.postDelayed(this, 5000)
        }
    }
    /**
     * Set from the reply's jumpTo only when a tip is shown; the tip button acts on "charge" and
     * "msg" and does nothing for any other value.
     */
    private var mJumpTo: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_building, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the self-reposting banner loop; without this the handler keeps the runnable alive
        // and touches view_pager after the view is gone. onViewCreated starts it again.
        mHandler.removeCallbacks(mRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
            .statusBarView(R.id.top_view)
            .navigationBarColor(R.color.colorPrimary)
            .fullScreen(true)
            .addTag("PicAndColor")
            .init()


        // The adapter has to exist before the banner runnable is posted at the end of this method.
        mBannerAdapter = ViewPagerAdapter(activity)
        view_pager.adapter = mBannerAdapter

        // 设置TabLayout和ViewPager2联动
        TabLayoutMediator(into_tab_layout, view_pager) { _, _ ->
        }.attach()

        initView()
        // Without a token no request is sent, so the counters keep their layout defaults and every
        // tile except my-building stays gated.
        if (!TextUtils.isEmpty(LoginUtils.TOKEN)) {
            requestHomePage(LoginUtils.TOKEN, true)
        }

        iv_share.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.let { IxviBexDialogUtils.showShareDialog(it, LoginUtils.SHARE_PATH) }
            }
        })
        val sp = SharedPreferencesUtil.getInstance()
        // The first mask state comes from the "hide_money" preference; the toggle below changes
        // only the view's selected state and never writes the preference back.
        if (sp?.getBoolean("hide_money", false) == true) {
            iv_show_and_hide.isSelected = true
            tv_recv.setText("****")
        } else {
            iv_show_and_hide.isSelected = false
            tv_recv.setText(String.format("%.2f", mRecv))
        }
        iv_show_and_hide.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The selected state is the only record of masking; onSuccess reads it when it
                // rewrites tv_recv.
                iv_show_and_hide.isSelected = !iv_show_and_hide.isSelected
                if (iv_show_and_hide.isSelected) {
                    tv_recv.setText("****")
                } else {
                    tv_recv.setText(String.format("%.2f", mRecv))
                }
            }
        })
        // Passes isRefresh true, so the request ends the pull spinner with finishRefresh instead
        // of showing a loading dialog.
        refreshLayout.setOnRefreshListener(object: OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                requestHomePage(LoginUtils.TOKEN, true)
            }

        })
        tv_goto_charge.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // mJumpTo is "" until a reply with a tip arrives, so taps before that do nothing.
                if (mJumpTo == "charge") {
                    val intent = Intent(activity, SystemServiceActivity::class.java)
                    startActivity(intent)
                } else if (mJumpTo == "msg") {
                    EventBus.getDefault().post(JumpToFragment("news"))
                }
            }

        })
        // Posted once per view creation; onDestroyView removes it, so a recreated view runs one
        // loop.
        mHandler.postDelayed(mRunnable, 5000)
    }

    private fun setInputType(type: Int) {
        tv_recv.inputType = type
    }

    private fun initView() {
        ll_my_building.setOnClickListener(this)      // 我的楼盘
        ll_building_setting.setOnClickListener(this) // 楼宇设置
        ll_building_controller.setOnClickListener(this) // 楼宇遥控
        ll_current_building.setOnClickListener(this) // 当前房源
        ll_vacancy.setOnClickListener(this)          // 空置房源
        ll_staff_information.setOnClickListener(this)// 租客信息管理
        ll_pay_rent.setOnClickListener(this)         // 房源收租
        ll_meter_reading.setOnClickListener(this)    // 抄表记录
        ll_bulk.setOnClickListener(this)             // 群发消息
        rl_search.setOnClickListener(this)           // 搜索栏
    }

    /**
     * isRefresh false shows a blocking loading dialog, which onSuccess or onError dismisses; the
     * params map is empty, so the request is identified only by the token.
     */
    private fun requestHomePage(token: String?, isRefresh: Boolean = false) {
        if (!isRefresh) {
            IxviBexDialogUtils.showLoadingDialog(activity as Context)
        }
        val params = HashMap<String, Any>()
        IxviBexHttpRequest.postJson(UrlConstants.DATA_BUILDING_PAGE, params, token, object :
            IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "requestHomePage body = $body")
                // A reply that comes after the view is gone has nothing to show.
                if (view == null) return
                // The TypeToken keeps the generic type, so Gson builds a BuildingPageData inside
                // Result instead of a raw map.
                val type: Type = object : TypeToken<Result<BuildingPageData>>() {}.type
                val result: Result<BuildingPageData> = Gson().fromJson(body, type)
                // Ends whichever indicator the request started: the pull spinner or the dialog.
                if (isRefresh) {
                    refreshLayout.finishRefresh(true)
                } else {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
                // A non-empty userTip shows the tip row; an empty one hides it and leaves mJumpTo
                // at its previous value.
                if (result.data.userTip.length > 0) {
                    rl_tip.visibility = View.VISIBLE
                    tv_tip.text = result.data.userTip
                    mJumpTo = result.data.jumpTo
                    if (result.data.jumpTo == "charge") {
                        tv_goto_charge.text = "前往充值"
                        tv_goto_charge.visibility = View.VISIBLE
                    } else if (result.data.jumpTo == "msg") {
                        tv_goto_charge.text = "前往查看"
                        tv_goto_charge.visibility = View.VISIBLE
                    } else {
                        tv_goto_charge.visibility = View.INVISIBLE
                    }
                } else {
                    rl_tip.visibility = View.GONE
                }
                // A badge is hidden when its count is zero.
                if (result.data.overtimePay == 0) {
                    tip_delay.visibility = View.GONE
                } else {
                    tip_delay.visibility = View.VISIBLE
                }
                if (result.data.notCaculateFee == 0) {
                    tip_meter.visibility = View.GONE
                } else {
                    tip_meter.visibility = View.VISIBLE
                }
                // Badges are capped at two digits: 150 shows "99" and 42 shows "42".
                if (result.data.overtimePay > 99) {
                    tip_delay.text = "99"
                } else {
                    tip_delay.text = result.data.overtimePay.toString()
                }
                if (result.data.notCaculateFee > 99) {
                    tip_meter.text = "99"
                } else {
                    tip_meter.text = result.data.notCaculateFee.toString()
                }
                // The new value is stored before it is displayed so the toggle later redraws the
                // fresh amount, and the display follows the current mask state.
                mRecv = result.data.recv
                tv_recv.text = if (iv_show_and_hide.isSelected) "****" else String.format("%.2f", result.data.recv)
                tv_recv_count.text = "本月已收${result.data.recvCount}笔"
                tv_building_number.text = result.data.buildingNumber.toString()
                tv_building_count.text = result.data.buildingCount.toString()
                tv_user_count.text = result.data.userCount
                tv_setting_count.text = result.data.settingCount
                tv_control_count.text = result.data.controlCount
                mBannerAdapter?.setData(result.data.banners)
                // These shared LoginUtils fields are written so onResume's comparison matches
                // after a fetch and so other screens can read the current building, help phone,
                // fee and share path.
                mBuildingId = result.data.buildingId
                LoginUtils.BUILDING_ID = mBuildingId
                LoginUtils.BUILDING_INFO = result.data.buildingInfo
                LoginUtils.PHONE_NUMBER = result.data.helpPhone
                LoginUtils.MSG_FEE = result.data.msgPrice
                // These counts decide the gating in onClick.
                mBuildingNumber = result.data.buildingNumber
                mBuildingCount = result.data.buildingCount
                LoginUtils.SHARE_PATH = result.data.sharePath
                activity?.let { activity ->
                    if (mIsFirst && result.data.enter != null) {
                        IxviBexDialogUtils.showEnterDialog(activity, result.data.enter)
                        mIsFirst = false
                    }
                }
            }

            override fun onError(throwable: Throwable) {
                // Dismissed on every failure, whichever path was used; refreshLayout is reached
                // through the fragment's view, so it is touched only while that view exists.
                IxviBexDialogUtils.dismissLoadingDialog()
                if (isRefresh && view != null) {
                    refreshLayout.finishRefresh(true)
                }
                Log.e(TAG, "requestHomePage onError $throwable")
            }
        })
    }

    override fun onClick(v: View) {

        // Until at least one building has passed (mBuildingNumber 0), every tile except
        // my-building is blocked: with 2 buildings pending it shows a wait toast, and with none it
        // opens AddBuildingActivity.
        if (mBuildingNumber == 0 && v.id != R.id.ll_my_building) {
           if (mBuildingCount > 0) {
               Toast.makeText(activity, "请等待楼栋审核", Toast.LENGTH_SHORT).show()
           } else if (mBuildingCount == 0) {   // 暂无楼栋
               activity?.let {
                   it.startActivity(Intent(it, AddBuildingActivity::class.java))
               }
           }
        } else {
            when (v.id) {
                R.id.ll_building_controller -> {
                    activity?.let { it.startActivity(Intent(it, HouseControllerActivity::class.java)) }
                }

                R.id.ll_building_setting -> { // 楼宇设置
                    activity?.let {
                        // Screens that need a building get mBuildingId as "buildingId"; this
                        // branch is reached only after a reply has set it, because mBuildingNumber
                        // is nonzero.
                        val intent = Intent(it, HouseSettingActivity::class.java)
                        intent.putExtra("buildingId", mBuildingId)
                        it.startActivity(intent)
                    }
                }

                R.id.ll_bulk -> { // 群发消息
                    activity?.let { it.startActivity(Intent(it, GroupMessageActivity::class.java)) }
                }

                R.id.ll_meter_reading -> {
                    activity?.let {
                        val intent = Intent(it, MeterReadingActivity::class.java)
                        intent.putExtra("buildingId", mBuildingId)
                        it.startActivity(intent)
                    }
                }

                R.id.ll_my_building -> { // 我的楼盘
                    activity?.let { it.startActivity(Intent(it, MyBuildingActivity::class.java)) }
                }

                R.id.ll_pay_rent -> { // 房源收租
                    activity?.let {
                        val intent = Intent(it, DelayedRentActivity::class.java)
                        intent.putExtra("buildingId", mBuildingId)
                        it.startActivity(intent)
                    }
                }

                R.id.ll_staff_information -> { // 租客信息管理
                    activity?.let {
                        val intent = Intent(it, PersonInfoActivity::class.java)
                        intent.putExtra("buildingId", mBuildingId)
                        it.startActivity(intent)
                    }
                }

                R.id.ll_current_building -> { // 当前房源
                    activity?.let { it.startActivity(Intent(it, MyBuildingsActivity::class.java)) }
                }

                R.id.ll_vacancy -> {   // 空置房源
                    activity?.let { it.startActivity(Intent(it, TimeRecordActivity::class.java)) }
                }

                R.id.rl_search -> {
                    activity?.let {
                        it.startActivity(Intent(it, SearchActivity::class.java))
                    }
                }
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches again when LoginUtils.BUILDING_ID or BUILDING_TOTAL differs from the id and
        // count this fragment last stored; BUILDING_TOTAL is not written in this class, so it
        // matches only when other code sets it.
        if (LoginUtils.BUILDING_ID != mBuildingId || LoginUtils.BUILDING_TOTAL != mBuildingCount) {
            requestHomePage(LoginUtils.TOKEN, true)
        }
    }

    companion object {
        private const val TAG = "BuildingFragment"
    }
}
