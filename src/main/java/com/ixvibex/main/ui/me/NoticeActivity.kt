/*
 * Loads notices from the server into a RecyclerView and opens a tapped notice in WebActivity.
 * onCreate sets up the list, its row spacing and the click handler, then starts
 * queryHelpCenterData. That request shows a loading dialog and posts an empty JSON body with the
 * login token. The callback dismisses the dialog, then either fills the list or shows the
 * empty-state layout, or shows the server's message as a toast.
 */
package com.ixvibex.main.ui.me

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.decoration.SpacesItemDecoration
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.HelpCenterData
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast

import java.lang.reflect.Type

class NoticeActivity : ImmersionAppCompatActivity() {
    /**
     * Created with the activity so onCreate can attach it and the request callback can later fill
     * it through setData.
     */
    private val mHelpCenterAdapter = HelpCenterAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        findViewById<RecyclerView>(R.id.rv_help).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_help).adapter = mHelpCenterAdapter
        // The second argument is 1 dp converted to pixels; toInt truncates, so 2.75 px becomes 2.
        findViewById<RecyclerView>(R.id.rv_help).addItemDecoration(
            SpacesItemDecoration(
                0,
                ScreenUtils.dp2px(1f).toInt()
            )
        )
        // The item's url is relative and is appended to a fixed base address before being passed
        // with the title as extras.
        mHelpCenterAdapter.setOnHelpItemClickListener(object : HelpCenterAdapter.OnHelpItemClickListener {
            override fun onHelpItemClick(url: String, title: String) {
                val intent = Intent(this@NoticeActivity, WebActivity::class.java)
                intent.putExtra("url", "https://portal.example" + url)
                intent.putExtra("title", title)
                startActivity(intent)
            }
        })
        // Runs after the adapter and listener are set, so a reply always finds them in place.
        queryHelpCenterData()
    }

    private fun queryHelpCenterData() {
        IxviBexDialogUtils.showLoadingDialog(this)
        // The body has no fields; only the token identifies the caller.
        val params = HashMap<String, Any>()
        IxviBexHttpRequest.postJson(
            UrlConstants.MESSAGE_Notice,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    val type: Type = object : TypeToken<HelpCenterData>() {}.type
                    val helpCenterData = Gson().fromJson<HelpCenterData>(body, type)
                    Log.i(TAG, "queryHelpCenterData body = $body")
                    // Only the exact code "Success" fills the list; any other code shows the
                    // server's message instead.
                    if ("Success" == helpCenterData.code) {
                        // A null or empty list shows the no-record layout and hides the list; a
                        // list of three items does the reverse.
                        if (helpCenterData.data.list == null || helpCenterData.data.list.size == 0) {
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility =
                                View.VISIBLE
                            findViewById<RecyclerView>(R.id.rv_help).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_no_record).visibility =
                                View.GONE
                            findViewById<RecyclerView>(R.id.rv_help).visibility = View.VISIBLE
                            mHelpCenterAdapter.setData(helpCenterData.data.list)
                        }
                    } else {
                        Toast.makeText(
                            this@NoticeActivity,
                            helpCenterData.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A failure is only logged, so both views keep whatever visibility they had.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "queryHelpCenterData error = $throwable")
                }
            }
        )
    }

    companion object {
        private const val TAG = "NoticeActivity"
    }
}
