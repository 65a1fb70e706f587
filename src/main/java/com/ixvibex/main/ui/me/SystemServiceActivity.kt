/*
 * Shows the service and points summary for the logged-in user. Each time the activity starts, it
 * posts to a wallet endpoint with the login token, parses the JSON reply into SystemServiceData,
 * fills the screen and shows one of two groups of sections depending on whether the user pays. The
 * reply also fills the rate, fee and config fields. The redeem button forwards those fields to
 * RedeemPointsActivity, and the base-service dialog formats the per-house fee. The phone and copy
 * icons act on whatever text the last reply wrote into the contact views.
 */
package com.ixvibex.main.ui.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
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
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.SystemServiceData
import com.ixvibex.main.utils.Toast

import java.lang.reflect.Type

class SystemServiceActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "SystemServiceActivity"
    }

    /**
     * Replaced only by a successful reply whose charge config list is non-empty. A null or empty
     * list keeps the previous contents, and before any reply the list is empty.
     */
    private val mData = ArrayList<SystemServiceData.DataBean.ChargeConfigsBean>()
    /**
     * These four keep their zero defaults until the first successful reply, then are overwritten
     * together on each one.
     */
    private var mChargeRate: Float = 0f
    private var mMinChargeFee: Int = 0
    private var mMaxChargeFee: Int = 0
    private var mPerHouseFee: Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_service)

        // The fee is read from LoginUtils.MSG_FEE once, when the activity is created, so this text
        // does not follow later changes to it.
        findViewById<TextView>(R.id.tip_msgPrice).setText("发送短信到对应租客手机，本功能需要向运营商支付短信服务费（" + LoginUtils.MSG_FEE + "积分/条）")

        findViewById<TextView>(R.id.tv_integral_record).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@SystemServiceActivity, IntegralTurnoverActivity::class.java))
            }
        })

        findViewById<TextView>(R.id.tv_redeem).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SystemServiceActivity, RedeemPointsActivity::class.java)
                val bundle = Bundle()
                // The list goes in as a parcelable array list, which compiles only because
                // ChargeConfigsBean is Parcelable. The rate and fee bounds travel as separate
                // extras under their own keys.
                bundle.putParcelableArrayList("data", mData)
                intent.putExtras(bundle)
                intent.putExtra("chargeRate", mChargeRate)
                intent.putExtra("minChargeFee", mMinChargeFee)
                intent.putExtra("maxChargeFee", mMaxChargeFee)
                startActivity(intent)
            }
        })

        findViewById<ImageView>(R.id.iv_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the phone view at click time, so it passes the number from the latest
                // reply, or the layout's initial text if no reply has arrived.
                callPhone(findViewById<TextView>(R.id.tv_phone_number).text.toString())
            }

        })
        findViewById<ImageView>(R.id.iv_copy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                copy(findViewById<TextView>(R.id.tv_wechat).text.toString(), "复制成功，请前往微信添加好友")
            }

        })
        findViewById<ImageView>(R.id.iv_copy_open).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Copies a fixed name rather than a value from the reply, unlike the WeChat copy
                // above.
                copy("佳e租", "复制成功，请前往微信关注公众号")
            }

        })

        findViewById<LinearLayout>(R.id.ll_base).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The fee is formatted with two decimals, so a per-house fee of 1.5 shows as 1.50,
                // and 0.00 before the first successful reply.
                IxviBexDialogUtils.showSystemServiceDialog(this@SystemServiceActivity, "基础服务", "专业级服务帮助全方位管理房屋\n" +
                        "随时随地管理所有房源\n" +
                        String.format("%.2f",mPerHouseFee) + "积分/月/户\n" +
                        "400户以上按400户计算\n" +
                        "联系客服了解更多咨询", "确定")
            }

        })
        findViewById<LinearLayout>(R.id.ll_building_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IxviBexDialogUtils.showSystemServiceDialog(this@SystemServiceActivity, "楼栋检测", "我们与专业机构合作\n" +
                        "帮助您排查楼栋隐患\n" +
                        "保证楼房健康\n" +
                        "更多信息可联系客服咨询", "确定")
            }

        })
        findViewById<LinearLayout>(R.id.ll_ai).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IxviBexDialogUtils.showSystemServiceDialog(this@SystemServiceActivity, "智能服务", "智能抄表计费\n" +
                        "房东可在线远程操作水电表\n" +
                        "详细可联系客服咨询", "确定")
            }

        })

    }

    override fun onStart() {
        super.onStart()

        // Querying in onStart rather than onCreate refreshes balances and counts whenever the
        // screen comes back to the foreground, for example after returning from the redeem screen.
        queryMySystem()
    }

    private fun queryMySystem() {
        IxviBexDialogUtils.showLoadingDialog(this)

        val map = HashMap<String, Any>()

        // The posted map is empty, so the token alone decides whose data comes back.
        IxviBexHttpRequest.postJson(UrlConstants.WALLTE_MY_SYSTEM, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()

                Log.i(TAG, "body = " + body)

                val type: Type = object : TypeToken<SystemServiceData>() {}.getType()
                val systemServiceData: SystemServiceData = Gson().fromJson(body, type)
                // Any other code shows the server's message as a toast and leaves the views and
                // fields as the previous reply set them.
                if (systemServiceData.code.equals("Success")) {
                    // run makes the DataBean the receiver, so the bare names below are its
                    // properties. When data is null, nothing on the screen changes.
                    systemServiceData.data?.run {
                        // Paying users see the service sections, others see the registration hint
                        if (isPayUser) {
                            // The two groups always receive opposite visibilities, so exactly one
                            // of them shows.
                            payUser(View.VISIBLE)
                            unPayUser(View.GONE)
                        } else {
                            payUser(View.GONE)
                            unPayUser(View.VISIBLE)
                        }

                        Log.i(TAG, "改了配置")
                        findViewById<TextView>(R.id.tv_phone_number).setText(helper?.helpPhone)
                        findViewById<TextView>(R.id.tv_wechat).setText(helper?.wechatId)

                        mChargeRate = chargeRate
                        mMinChargeFee = minChargeFee
                        mMaxChargeFee = maxChargeFee
                        mPerHouseFee = perHouseFee

                        // Assets and monthly fee are shown with two decimals, e.g. 12.345 becomes
                        // 12.35 under the default locale's rounding.
                        findViewById<TextView>(R.id.tv_my_integral).setText(String.format("%.2f", assets))
                        findViewById<TextView>(R.id.tv_time).setText(registerTime)
                        findViewById<TextView>(R.id.tv_count).setText(houseCount.toString())
                        findViewById<TextView>(R.id.tv_month_integral).setText(String.format("%.2f", monthFee))
                        // Both branches set the colour because the same view is reused on every
                        // refresh. A count that drops back to zero must switch from dark text to
                        // the grey placeholder.
                        if (plusCount == 0) {
                            findViewById<TextView>(R.id.tv_plus_count).setText("暂无")
                            findViewById<TextView>(R.id.tv_plus_count).setTextColor(Color.parseColor("#CCCCCC"))
                        } else {
                            findViewById<TextView>(R.id.tv_plus_count).setText(plusCount.toString())
                            findViewById<TextView>(R.id.tv_plus_count).setTextColor(Color.parseColor("#333333"))
                        }
                        findViewById<TextView>(R.id.tv_msg_count).setText(msgCount.toString())

                        chargeConfigs?.let {
                            if (!it.isEmpty()) {
                                mData.clear()
                                mData.addAll(it)
                            }
                        }
                    }
                } else {
                    Toast.makeText(this@SystemServiceActivity, systemServiceData.message, Toast.LENGTH_SHORT).show()
                }
            }

            // Failures only close the dialog and log. The views and fields keep what the previous
            // reply set, with no message to the user.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()

                Log.e(TAG, "onError throwable = " + throwable)
            }
        })
    }

    /**
     * value is what goes on the clipboard. tip is only the toast text shown afterwards.
     */
    private fun copy(value: String, tip: String) {
        // Assigning primaryClip replaces whatever was on the clipboard. The label is fixed, and
        // only the value is what gets pasted.
        var clipboardManager: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var clipData: ClipData = ClipData.newPlainText("Label", value)
        clipboardManager.primaryClip = clipData
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows or hides every section that belongs to paying users, always with the same visibility
     * for all five.
     */
    private fun payUser(visibility: Int) {
        findViewById<LinearLayout>(R.id.ll_base_service).visibility = visibility
        findViewById<LinearLayout>(R.id.ll_message_service).visibility = visibility
        findViewById<RelativeLayout>(R.id.rl_send_message).visibility = visibility
        findViewById<RelativeLayout>(R.id.rl_building_check).visibility = visibility
        findViewById<RelativeLayout>(R.id.rl_ai_service).visibility = visibility
    }

    /**
     * The counterpart of payUser, for the registration prompt and its tip.
     */
    private fun unPayUser(visibility: Int) {
        findViewById<RelativeLayout>(R.id.rl_register).visibility = visibility
        findViewById<RelativeLayout>(R.id.tv_tips2).visibility = visibility
    }
}
