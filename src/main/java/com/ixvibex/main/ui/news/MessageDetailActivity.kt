package com.ixvibex.main.ui.news

import android.os.Bundle
import android.util.Log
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
import com.ixvibex.main.ui.news.data.MessageDetailData
import com.ixvibex.main.utils.Toast

/**
 * 消息详情: one message, by the extras "msgType" and "msgId" from MessageActivity.
 */
class MessageDetailActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        // Missing extras are sent as empty strings rather than left out.
        requestMsgDetail(intent.getStringExtra("msgType") ?: "", intent.getStringExtra("msgId") ?: "")
    }

    private fun requestMsgDetail(msgType: String, msgId: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val requestParams = HashMap<String, Any>()
        requestParams["msgType"] = msgType
        requestParams["msgId"] = msgId
        IxviBexHttpRequest.postJson(UrlConstants.DATA_MY_MSG_DETAIL, requestParams, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "requestMsgDetail body = $body")
                // The dialog is dismissed before parsing, so it closes even if the body does not
                // parse.
                IxviBexDialogUtils.dismissLoadingDialog()
                val requestResultType = object : TypeToken<Result<MessageDetailData>>() {}.type
                val resultData = Gson().fromJson<Result<MessageDetailData>>(body, requestResultType)
                // Only "Success" fills the views. Any other code shows the server message, and the
                // views keep their layout text.
                if (resultData.code == "Success") {
                    findViewById<TextView>(R.id.tv_msg_title).text = resultData.data.title
                    findViewById<TextView>(R.id.tv_msg_time).text = resultData.data.setupTime
                    findViewById<TextView>(R.id.tv_msg_content).text = resultData.data.content
                } else {
                    Toast.makeText(this@MessageDetailActivity, resultData.message, Toast.LENGTH_SHORT).show()
                }
            }

            // An error is only logged; no message is shown, and the views keep their layout text.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "requestMsgDetail onError $throwable")
            }
        })
    }

    companion object {
        private const val TAG = "MessageDetailActivity"
    }
}
