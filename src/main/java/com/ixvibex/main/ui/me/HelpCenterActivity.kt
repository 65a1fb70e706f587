/*
 * Lists help-center entries fetched from the server and opens each one in WebActivity. onCreate
 * sets up the RecyclerView with the adapter, registers the item click listener, then starts the
 * request. The response decides whether the empty-state layout or the list is visible. A non-empty
 * list is handed to the adapter through setData. A click turns the item's relative url into a full
 * address on the app's web host.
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
import java.util.HashMap

class HelpCenterActivity : ImmersionAppCompatActivity() {
    companion object {
        private const val TAG = "HelpCenterActivity"
    }

    /**
     * One adapter instance is shared by the RecyclerView, the click-listener registration and the
     * response handler. It is created with the activity, so it exists before onCreate attaches it.
     */
    private val mHelpCenterAdapter: HelpCenterAdapter = HelpCenterAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help_center)

        findViewById<RecyclerView>(R.id.rv_help).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mHelpCenterAdapter
            // The decoration's second argument is 1dp converted to pixels and truncated by toInt.
            it.addItemDecoration(SpacesItemDecoration(0, ScreenUtils.dp2px(1f).toInt()))
        }

        mHelpCenterAdapter.setOnHelpItemClickListener(object : HelpCenterAdapter.OnHelpItemClickListener {
            override fun onHelpItemClick(url: String, title: String) {
                val intent = Intent(this@HelpCenterActivity, WebActivity::class.java)
                // The item url is appended without any separator, so an item url of /h5/faq yields
                // the host followed directly by /h5/faq.
                intent.putExtra("url", "https://rental-app.example$url")
                intent.putExtra("title", title)
                startActivity(intent)
            }
        })

        // The request starts only after the adapter and listener are in place, so the first data
        // lands in a fully configured list.
        queryHelpCenterData()
    }

    private fun queryHelpCenterData() {
        IxviBexDialogUtils.showLoadingDialog(this@HelpCenterActivity)

        // The params map stays empty, so the request sends no fields beyond the token.
        val params: HashMap<String, String> = HashMap<String, String>()
        IxviBexHttpRequest.postJson(UrlConstants.MESSAGE_HELP_CENTER, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()

                // Unlike the other screens, the body is parsed directly into HelpCenterData, which
                // carries code, message and data itself.
                val resultType: Type = object : TypeToken<HelpCenterData>() {}.type
                val data: HelpCenterData = Gson().fromJson(body, resultType)

                Log.i(TAG, "queryHelpCenterData body = $body")

                if (data.code.equals("Success")) {
                    // A null or empty list shows ll_no_record and hides the list. Both views are
                    // set in each branch, so only one of them is visible.
                    if (data.data.list == null || data.data.list.size == 0) {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rv_help).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_no_record).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rv_help).visibility = View.VISIBLE
                        mHelpCenterAdapter.setData(data.data.list)
                    }
                } else {
                    // On a non-Success code only the message is shown. Both views keep the
                    // visibility the layout gave them.
                    Toast.makeText(this@HelpCenterActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            // On failure the dialog is closed and the error is logged. The list stays as the
            // layout left it, and no message is shown.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "queryHelpCenterData error = $throwable")
            }

        })
    }
}
