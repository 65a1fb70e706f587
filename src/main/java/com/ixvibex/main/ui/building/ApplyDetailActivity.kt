/*
 * Shows one tenant's rent-delay request and lets the landlord agree to it or refuse it while it is
 * still pending. onCreate fills the text views from the bean passed in the intent under "data".
 * Only status "apply" reveals the bottom bar and reply area. Each action button opens a confirm
 * dialog whose ok() calls handleDelayedRent with the message id and an action word. That call
 * posts the decision with the login token and closes the screen when the reply code is "Success".
 */
package com.ixvibex.main.ui.building

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.message.data.DelayMessageData
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_apply_detail.*

class ApplyDetailActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "ApplyDetailActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_detail)
        // The caller is expected to put a DelayMessageDataBean in the extras under the key "data".
        val data =
            intent.extras?.get("data") as DelayMessageData.DelayMessageDataBean

        // The building line comes from shared login state, not from the request bean.
        tv_house_info.text = LoginUtils.BUILDING_INFO

        tv_house_number.text = data.houseNumber
        tv_days.text = "${data.delayDays}天"
        tv_setup_time.text = data.setupTime
        tv_delay_time.text = data.delayTime
        tv_reason.text = data.reason
        tv_handle_time.text = data.handleTime

        // A status other than the four listed leaves tv_status and both action views as the layout
        // defines them.
        when (data.status) {
            "agree" -> tv_status.text = "同意申请"
            "refuse" -> tv_status.text = "拒绝申请"
            "expried" -> tv_status.text = "已超时"
            "apply" -> {
                rl_bottom.visibility = View.VISIBLE
                rl_reply_result.visibility = View.VISIBLE
                tv_status.text = "待批复"
            }
        }

        tv_refuse.setOnClickListener {
            // Cancel does nothing, so the request is sent only after the user confirms in the
            // dialog.
            IxviBexDialogUtils.showTipsDialog(this,"拒绝延时","是否拒绝为租客延期","确定","取消",object :
                IxviBexDialogUtils.OnDialogBtnListener{
                override fun ok() {
                    handleDelayedRent(data.msgId,"refuse")
                }

                override fun cancel() {
                }
            })
        }
        tv_agree.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(this,"同意延时","是否同意为租客延期","确定","取消",object :
                IxviBexDialogUtils.OnDialogBtnListener{
                override fun ok() {
                    handleDelayedRent(data.msgId,"agree")
                }

                override fun cancel() {
                }
            })
        }
    }

    // Sends msgId and action ("agree" or "refuse") as a JSON body; the loading dialog shown first
    // is dismissed on both the success and the error path.
    private fun handleDelayedRent(msgId: String,action:String){
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, String>()
        params["msgId"] = msgId
        params["action"] = action

        IxviBexHttpRequest.postJson(
            UrlConstants.HANDLE_DELAY_MSG,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {

                override fun onSuccess(body: String) {
                    Log.i(TAG, "handleDelayedRent body = $body")
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val bean = Gson().fromJson<Result<EmptyData>>(body, type)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // Success is judged by the code "Success"; otherwise the message is shown as a
                    // toast and the screen stays open for another try.
                    if (bean.code == "Success") {
                        finish()
                    } else {
                        Toast.makeText(this@ApplyDetailActivity,bean.message,Toast.LENGTH_SHORT).show()
                    }
                }

                // A failed request is only logged; no toast is shown and the screen stays open.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "handleDelayedRent onError = $throwable")
                }
            })
    }
}
