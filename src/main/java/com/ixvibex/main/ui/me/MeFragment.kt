/*
 * Shows the signed-in user's profile screen. It inflates a layout, makes each row or icon open
 * another screen, and fills in the name, identity, badges and avatar from a user-info request.
 * That request runs from onViewCreated, from every onResume and from pull-to-refresh. A pull
 * refresh ends with the refresh spinner closing, while other calls show and then dismiss a
 * blocking loading dialog. The invite code and avatar URL from the last good response are kept in
 * two fields so the share icon can hand them to the invitation screen later.
 */
package com.ixvibex.main.ui.me

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.Result
import com.ixvibex.main.ui.building.LeaseConfirmationActivity
import com.ixvibex.main.ui.me.data.MeFragmentData
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.reflect.Type

class MeFragment : Fragment() {

    /**
     * Invite code from the last successful profile response. It stays empty until then, and while
     * it is empty the share icon click does nothing.
     */
    private var mInviterCode = ""
    /**
     * Full avatar URL built in onSuccess and passed with the invite code to the invitation screen.
     */
    private var mHeadUrl = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lays the content under a full-screen status bar, using the top_view placeholder to take
        // up the status bar's space, and tags this bar setup.
        ImmersionBar.with(this)
            .statusBarView(R.id.top_view)
            .navigationBarColor(R.color.colorPrimary)
            .fullScreen(true)
            .addTag("PicAndColor")
            .init()


        // The avatar and the user name (below) both open the same information screen.
        view.findViewById<ImageView>(R.id.iv_user_head).setOnClickListener {
            // activity?.run skips the click when the fragment has no activity; inside run, this is
            // the activity, so it serves as the Intent's context.
            activity?.run {
                startActivity(Intent(this, MineInformationActivity::class.java))
            }
        }
        view.findViewById<View>(R.id.iv_share).setOnClickListener {
            // Before the first successful response the code is empty, so a tap on share opens
            // nothing.
            if (mInviterCode.isNotEmpty()) {
                activity?.run {
                    val intent = Intent(this, InvitationCodeActivity::class.java)
                    intent.putExtra("inviterCode", mInviterCode)
                    intent.putExtra("headUrl", mHeadUrl)
                    startActivity(intent)
                }
            }
        }
        view.findViewById<TextView>(R.id.tv_user_name).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, MineInformationActivity::class.java))
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_lease_confirmation).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, LeaseConfirmationActivity::class.java))
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_system_setting).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, SystemSettingActivity::class.java))
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_about_us).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, AboutUsActivity::class.java))
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_help_center).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, HelpCenterActivity::class.java))
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_notice).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, NoticeActivity::class.java))
            }
        }
        view.findViewById<RelativeLayout>(R.id.rl_feedback).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, FeedbackActivity::class.java))
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_rent_setting).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, RentCollectionSettingActivity::class.java))
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_system_service).setOnClickListener {
            activity?.run {
                startActivity(Intent(this, SystemServiceActivity::class.java))
            }
        }
        view.findViewById<LinearLayout>(R.id.ll_house_agent).setOnClickListener {
            // This entry opens no screen; it only shows a short toast.
            Toast.makeText(context, "暂未开放", Toast.LENGTH_SHORT).show()
        }
        // Pull-to-refresh passes true so that the spinner, not the loading dialog, shows progress.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                queryMeFragmentMessage(true)
            }
        queryMeFragmentMessage()
    }

    override fun onResume() {
        super.onResume()
        queryMeFragmentMessage()
    }

    /**
     * isRefresh picks how progress is shown and later closed. True means the SmartRefreshLayout
     * spinner is already running. False shows the loading dialog here, and the callback dismisses
     * it. With no activity attached nothing is sent, so no dialog is left open.
     */
    private fun queryMeFragmentMessage(isRefresh: Boolean = false) {
        activity?.let { activity ->
            if (!isRefresh) {
                IxviBexDialogUtils.showLoadingDialog(activity)
            }
            // The JSON payload is an empty map; only the token is passed along with it.
            val map = HashMap<String, Any>()
            IxviBexHttpRequest.postJson(
                UrlConstants.USER_BASE_INFO,
                map,
                LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        Log.i(TAG, "body = $body")
                        // Progress is closed before any parsing, so the dialog or spinner stops
                        // even when the profile is not shown afterwards.
                        if (isRefresh) {
                            // The view is gone if the screen closed before the response arrived.
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishRefresh(true)
                        } else {
                            IxviBexDialogUtils.dismissLoadingDialog()
                        }
                        // With the view gone there is nothing left to show the profile in.
                        if (view == null) return
                        // The TypeToken keeps the generic Result<MeFragmentData> type, which Gson
                        // needs to build data as MeFragmentData rather than as a map.
                        val type: Type = object :
                            TypeToken<Result<MeFragmentData>>() {}.type
                        val result: Result<MeFragmentData> = Gson().fromJson(body, type)
                        // Only the code "Success" updates the screen. Any other code shows
                        // result.message as a toast and leaves the earlier values in place.
                        if (result.code == "Success") {
                            mInviterCode = result.data.inviterCode
                            // With no code the share icon becomes INVISIBLE, not GONE, so it keeps
                            // its space in the layout.
                            if (mInviterCode.isNotEmpty()) {
                                requireView().findViewById<View>(R.id.iv_share).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<View>(R.id.iv_share).visibility =
                                    View.INVISIBLE
                            }
                            // profile is appended to a fixed image base, so a profile of "/a.png"
                            // gives the base followed by "/a.png".
                            mHeadUrl = "https://rental-app.example/img" + result.data.profile
                            requireView().findViewById<TextView>(R.id.tv_user_name).text =
                                result.data.nickName
                            requireView().findViewById<TextView>(R.id.tv_identity).text =
                                result.data.userType
                            if (result.data.isPayUser) {
                                requireView().findViewById<ImageView>(R.id.iv_crown).visibility =
                                    View.VISIBLE
                            }
                            // An identityStatus of "success" shows the verified tick and hides the
                            // certification prompt. Any other value, null included, does the
                            // reverse.
                            if (result.data.identityStatus == "success") {
                                requireView().findViewById<ImageView>(R.id.iv_yes).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.iv_me_certification).visibility =
                                    View.GONE
                            } else {
                                requireView().findViewById<ImageView>(R.id.iv_me_certification).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.iv_yes).visibility =
                                    View.GONE
                            }
                            // The Glide load is tied to the activity, draws the ic_tenant
                            // placeholder while loading, and crops the avatar to a circle.
                            Glide.with(activity)
                                .load(mHeadUrl)
                                .placeholder(R.mipmap.ic_tenant)
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .into(requireView().findViewById<ImageView>(R.id.iv_user_head))
                        } else {
                            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // On failure the code only closes the progress indicator and logs. The screen
                    // keeps what it showed before, and the user sees no message.
                    override fun onError(throwable: Throwable) {
                        if (isRefresh) {
                            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                ?.finishRefresh(true)
                        } else {
                            IxviBexDialogUtils.dismissLoadingDialog()
                        }
                        Log.e(TAG, "onError throwable = $throwable")
                    }
                })
        }
    }

    companion object {
        private const val TAG = "MeFragment"
    }
}
