/*
 * Shows the unread count of each of four message categories (sys, fee, contract, server) as a
 * badge, and opens MessageActivity for a tapped row, passing the category key as the msgType
 * extra. onResume and pull-to-refresh both call queryMsgPage. It posts an empty JSON body with
 * LoginUtils.TOKEN to DATA_MSG_PAGE. Its callback first stops whichever busy indicator that call
 * started, then parses the reply as Result<MsgPageData>. Only a code of "Success" updates the
 * badges through setCount; any other code toasts the reply's message, and a failed request is only
 * logged.
 */
package com.ixvibex.main.ui.news

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.news.data.MsgPageData
import com.ixvibex.main.utils.Toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.reflect.Type

/**
 * 消息: the unread count of each message category; a category opens its list in MessageActivity.
 * The counts are fetched again on every resume (showing the tab resumes it), so messages read
 * elsewhere are counted off on return.
 */
class NewsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Styles the system bars for this fragment, with top_view given as the status bar view and
        // the layout drawn full screen.
        ImmersionBar.with(this)
            .statusBarView(R.id.top_view)
            .navigationBarColor(R.color.colorPrimary)
            .fullScreen(true)
            .addTag("PicAndColor")
            .init()

        // These four keys are the only msgType values this screen sends; each row differs only in
        // its key.
        view.findViewById<RelativeLayout>(R.id.rl_sys_msg).setOnClickListener { openMessage("sys") }
        view.findViewById<RelativeLayout>(R.id.rl_fee_msg).setOnClickListener { openMessage("fee") }
        view.findViewById<RelativeLayout>(R.id.rl_contract_msg).setOnClickListener { openMessage("contract") }
        view.findViewById<RelativeLayout>(R.id.rl_server_msg).setOnClickListener { openMessage("server") }
        // A pull passes true, so the request does not also raise the loading dialog on top of the
        // refresh spinner.
        view.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            queryMsgPage(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and on every return to the tab, with the loading dialog rather
        // than the spinner.
        queryMsgPage()
    }

    private fun openMessage(msgType: String) {
        // activity is null once the fragment is detached, so a tap at that point opens nothing.
        activity?.run {
            val intent = Intent(this, MessageActivity::class.java)
            intent.putExtra("msgType", msgType)
            startActivity(intent)
        }
    }

    /**
     * isRefresh chooses the busy indicator: false shows the loading dialog, true the pull-to-refresh
     * spinner.
     */
    private fun queryMsgPage(isRefresh: Boolean = false) {
        // With no attached activity there is nothing to host the dialog, so no request is made at
        // all.
        activity?.let { activity ->
            if (!isRefresh) {
                IxviBexDialogUtils.showLoadingDialog(activity)
            }
            IxviBexHttpRequest.postJson(
                UrlConstants.DATA_MSG_PAGE,
                HashMap<String, Any>(),
                LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        Log.i(TAG, "queryMsgPage body = $body")
                        // The indicator is stopped before parsing, so it ends whether the reply is
                        // accepted or refused.
                        if (isRefresh) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishRefresh(true)
                        } else {
                            IxviBexDialogUtils.dismissLoadingDialog()
                        }
                        // A TypeToken keeps the generic MsgPageData argument, which type erasure
                        // would drop from a plain Result class.
                        val type: Type = object : TypeToken<Result<MsgPageData>>() {}.type
                        val result: Result<MsgPageData> = Gson().fromJson(body, type)
                        // Only the exact string Success counts; any other code, including one in
                        // different case, goes to the toast branch.
                        if (result.code == "Success") {
                            setCount(R.id.tv_sys_count, result.data.sysCount)
                            setCount(R.id.tv_fee_count, result.data.feeCount)
                            setCount(R.id.tv_contract_count, result.data.contractCount)
                            setCount(R.id.tv_server_count, result.data.serverCount)
                        } else {
                            // This is the app's Toast wrapper, so a null activity falls back to
                            // the application context.
                            Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // A failed request stops the same indicator that onSuccess would stop, and the
                    // badges keep their previous values.
                    override fun onError(throwable: Throwable) {
                        if (isRefresh) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishRefresh(true)
                        } else {
                            IxviBexDialogUtils.dismissLoadingDialog()
                        }
                        Log.e(TAG, "queryMsgPage onError $throwable")
                    }
                })
        }
    }

    /**
     * Shows a category's count as a badge, capped at 99 like the home badges; 0 hides it.
     */
    private fun setCount(id: Int, count: Int) {
        val textView = requireView().findViewById<TextView>(id)
        // Worked values: a count of 0 hides the badge, 7 shows "7", and 150 shows "99".
        textView.visibility = if (count == 0) View.GONE else View.VISIBLE
        textView.text = if (count > 99) "99" else count.toString()
    }

    companion object {
        private const val TAG = "NewsFragment"
    }
}
