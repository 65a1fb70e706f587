/*
 * Shows support contact details, the app version and two agreement pages. onCreate inflates the
 * layout, starts queryAboutUsData, then wires the click listeners. The phone and WeChat text views
 * keep their layout text until the request returns code "Success", when the server values replace
 * it. The call and copy buttons read those views at click time, so they act on the server values
 * once loaded and on the layout text before that. Both agreement rows open WebActivity with "url"
 * and "title" extras.
 */
package com.ixvibex.main.ui.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.AboutUsData
import com.ixvibex.main.utils.Toast

import java.lang.reflect.Type

class AboutUsActivity : ImmersionAppCompatActivity() {
    companion object {
        private const val TAG = "AboutUsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setContentView must run before queryAboutUsData and the listeners, because the success
        // callback and every click handler look up views in this layout.
        setContentView(R.layout.activity_about_us)

        queryAboutUsData()

        findViewById<ImageView>(R.id.iv_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The number is read when the icon is tapped, not captured here, so a value filled
                // in later by the request is the one dialled.
                callPhone(findViewById<TextView>(R.id.tv_phone_number).text.toString())
            }
        })

        findViewById<ImageView>(R.id.iv_copy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                copy(
                    findViewById<TextView>(R.id.tv_wechat).text.toString(),
                    "复制成功，请前往微信添加好友"
                )
            }
        })
        findViewById<ImageView>(R.id.iv_copy_open).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the WeChat id above, the copied text here is fixed and not read from any
                // view.
                copy("示例之家", "复制成功，请前往微信关注公众号")
            }
        })
        findViewById<RelativeLayout>(R.id.rl_terms_of_service).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The page address and heading go to WebActivity as the "url" and "title" extras,
                // the same keys HelpCenterActivity uses.
                val intent = Intent(this@AboutUsActivity, WebActivity::class.java)
                intent.putExtra("url", "https://rental-app.example/h5/link?type=user")
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
        })
        findViewById<RelativeLayout>(R.id.rl_privacy_policy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@AboutUsActivity, WebActivity::class.java)
                intent.putExtra("url", "https://rental-app.example/h5/link?type=private")
                intent.putExtra("title", "隐私协议")
                startActivity(intent)
            }
        })

        // The label is the fixed prefix joined to the version name, so a version name of 2.1.0
        // shows as 版本V2.1.0.
        findViewById<TextView>(R.id.tv_app_version).text = "版本V" + IxviBexApplication.getAppVersionName()
    }

    // 请求服务器数据来设置客服电话和微信号
    private fun queryAboutUsData() {
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        IxviBexDialogUtils.showLoadingDialog(this@AboutUsActivity)
        IxviBexHttpRequest.getJson(
            UrlConstants.MESSAGE_ABOUT_US,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "body = $body")
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // Result<AboutUsData> with a typed data field.
                    val type: Type = object : TypeToken<Result<AboutUsData>>() {}.type
                    val result: Result<AboutUsData> = Gson().fromJson(body, type)
                    // The dialog is dismissed before the code is checked, so it also closes when
                    // the server reports an error code.
                    IxviBexDialogUtils.dismissLoadingDialog()

                    // Only the exact code "Success" fills the views. Any other code shows the
                    // server message and leaves both views unchanged.
                    if (result.code.equals("Success")) {
                        findViewById<TextView>(R.id.tv_phone_number).text = result.data.helpPhone
                        findViewById<TextView>(R.id.tv_wechat).text = result.data.wechatId
                    } else {
                        Toast.makeText(this@AboutUsActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // On failure the error is only logged. No message is shown, and the contact views
                // keep their layout text.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "throwable = $throwable")
                }
            })
    }

    private fun copy(content: String, tip: String) {
        val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "Label" is only the clip's description. The copied text is content, and the tip is shown
        // after the clip is set.
        val clip: ClipData = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this@AboutUsActivity, tip, Toast.LENGTH_SHORT).show()
    }
}
