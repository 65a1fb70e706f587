/*
 * Shows one category of messages, chosen by the "msgType" extra, in a paged list and opens
 * MessageDetailActivity when an item is tapped. mMsgType is set in onCreate and then read by every
 * request and by the click listener. The first load and pull-to-refresh fetch page 1 and replace
 * the adapter's items, while load-more appends the next page. Tapping tv_filter posts a
 * mark-all-read request, and on success the adapter marks its items read.
 */
package com.ixvibex.main.ui.news

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.news.data.MessageData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_message.*

/**
 * 消息列表界面
 */
class MessageActivity : ImmersionAppCompatActivity() {
    // The default is replaced in onCreate before any request. The listener reads this field at
    // click time, so it always sends the type taken from the extra.
    private var mMsgType = "sys"

    // The adapter is built when the activity is constructed. The listener only builds the detail
    // Intent when an item is clicked, passing the current category and the tapped message id.
    private val mMessageAdapter =
        MessageAdapter(object : MessageAdapter.OnMessageItemClickListener {
            override fun onMessageItemClick(msgId: String) {
                val intent = Intent(this@MessageActivity, MessageDetailActivity::class.java)
                intent.putExtra("msgType", mMsgType)
                intent.putExtra("msgId", msgId)
                startActivity(intent)
            }

        })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        // The `!!` makes the extra a precondition: starting this screen without "msgType" throws
        // here, before any request is made.
        mMsgType = intent.getStringExtra("msgType")!!
        // An unknown type leaves the layout's title unchanged, but that type is still sent in the
        // requests below.
        when (mMsgType) {
            "sys" -> {
                //系统消息
                tv_title.text = "系统消息"
            }
            "fee" -> {
                //财务消息
                tv_title.text = "财务消息"
            }
            "contract" -> {
                //合同消息
                tv_title.text = "确认书消息"
            }
            "server" -> {
                //服务消息
                tv_title.text = "服务消息"
            }
            else -> {}
        }
        // Called with neither flag set, so page 1 is loaded behind the blocking loading dialog.
        requestMsgList(mMsgType)
        rv_message.layoutManager = LinearLayoutManager(this)
        rv_message.adapter = mMessageAdapter
        rv_message.addItemDecoration(SpacesItemDecoration(ScreenUtils.dp2px(10f).toInt(), ScreenUtils.dp2px(5f).toInt(), 0))
        tv_filter.setOnClickListener {
            //全部已读
            setMsgAllRead(mMsgType)
        }
        //刷新界面
        refreshLayout.setOnRefreshListener {
            requestMsgList(mMsgType, isRefresh = true)
        }
        //加载更多回调 
        refreshLayout.setOnLoadMoreListener {
            // The index is the page number, 10 messages a page: with 10 items loaded the request
            // sends index 2. A short last page counts as a whole one, so it is not asked again.
            requestMsgList(mMsgType, (mMessageAdapter.itemCount + 9) / 10 + 1, isLoadMore = true)
        }


    }

    /**
     * 全部标记为已读
     */
    private fun setMsgAllRead(msgType: String) {
        // The dialog is dismissed in both onSuccess and onError, so it never stays open after the
        // call returns.
        IxviBexDialogUtils.showLoadingDialog(this)
        val requestParams = HashMap<String, Any>()
        requestParams["msgType"] = msgType
        IxviBexHttpRequest.postJson(UrlConstants.DATA_MSG_READ_ALL, requestParams, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "allReadList body = $body")
                val requestResultType = object : TypeToken<Result<EmptyData>>() {}.type
                val resultData = Gson().fromJson<Result<EmptyData>>(body, requestResultType)
                IxviBexDialogUtils.dismissLoadingDialog()
                // Only the exact code "Success" counts as success. Any other code shows the server
                // message and leaves the list as it was.
                if (resultData.code == "Success") {
                    mMessageAdapter.setAllRead()
                } else {
                    Toast.makeText(this@MessageActivity, resultData.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "allReadList onError $throwable")
            }
        })
    }

    /**
     * index	        是	    int	页码
    msgType	    是	    String	消息分类，sys--系统消息，fee--财务消息
     */
    private fun requestMsgList(msgType: String, index: Int = 1, isRefresh: Boolean = false, isLoadMore: Boolean = false) {
        // `and` is the non-short-circuit boolean infix. The dialog is used only for plain loads,
        // because refresh and load-more are ended through refreshLayout instead.
        if (!isRefresh and !isLoadMore) {
            IxviBexDialogUtils.showLoadingDialog(this)
        }
        val requestParams = HashMap<String, Any>()
        requestParams["msgType"] = msgType
        requestParams["index"] = index
        IxviBexHttpRequest.postJson(UrlConstants.DATA_MY_MSG_LIST, requestParams, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "requestMsgList body = $body")
                val requestResultType = object : TypeToken<Result<MessageData>>() {}.type
                val resultData = Gson().fromJson<Result<MessageData>>(body, requestResultType)
                // The matching indicator is closed before the code is checked, so it also ends
                // when the server returns a failure code.
                when {
                    isRefresh -> {
                        refreshLayout.finishRefresh(true)
                    }
                    isLoadMore -> {
                        refreshLayout.finishLoadMore(true)
                    }
                    else -> {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                }
                if (resultData.code == "Success") {
                    // `&&` binds tighter than `||`, so this reads as: null list, or an empty page
                    // while the adapter is also empty. For example, an empty load-more page with
                    // 20 items already shown keeps the placeholder hidden.
                    if (resultData.data.list == null || resultData.data.list.size == 0 && mMessageAdapter.itemCount == 0) {
                        ll_no_record.visibility = View.VISIBLE
                    } else {
                        ll_no_record.visibility = View.GONE
                    }
                    if (isLoadMore) {
                        mMessageAdapter.addData(resultData.data.list)
                    } else {
                        mMessageAdapter.setData(resultData.data.list)
                    }
                    // Load-more stays off until at least 10 items are held. A first page of 7
                    // disables it, and a page of 10 enables it.
                    refreshLayout.setEnableLoadMore(mMessageAdapter.itemCount >= 10)
                } else {
                    Toast.makeText(this@MessageActivity, resultData.message, Toast.LENGTH_SHORT).show()
                }
            }

            // On failure only the running indicator is closed. No toast is shown and the list is
            // left untouched.
            override fun onError(throwable: Throwable) {
                when {
                    isRefresh -> {
                        refreshLayout.finishRefresh(true)
                    }
                    isLoadMore -> {
                        refreshLayout.finishLoadMore(true)
                    }
                    else -> {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                }
                Log.e(TAG, "requestMsgList onError $throwable")
            }
        })
    }

    companion object {
        /**
         * Tag used for the request body and error log lines.
         */
        private const val TAG = "MessageActivity"
    }
}
