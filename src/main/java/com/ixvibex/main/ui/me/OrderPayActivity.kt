/*
 * Runs a wallet top-up checkout. It shows an amount passed in the launching intent, lets the user
 * pick WeChat or Alipay, and then pays in two server steps. A tap on the pay button first posts
 * the amount to create an order, then posts the returned orderId to a channel-specific endpoint,
 * and the reply is handed to the WeChat or Alipay SDK. Alipay reports back through a callback, and
 * WeChat through a WechatPayResultEvent delivered over EventBus. On success, either path hides the
 * amount and pay rows and shows the finished rows.
 */
package com.ixvibex.main.ui.me

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.data.AlipayChargeData
import com.ixvibex.main.ui.me.data.AlipayData
import com.ixvibex.main.ui.me.data.AlipayResultData
import com.ixvibex.main.ui.me.data.AppChargeData
import com.ixvibex.main.ui.me.data.SystemServiceData
import com.ixvibex.main.ui.me.data.WechatChargeData
import com.ixvibex.main.utils.Toast
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderPayActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_pay)
        // WeChat's pay screen covers this one, so it keeps its subscription while stopped to
        // receive WechatPayResultEvent.
        setMIsNeedUnRegisterWhenStop(false)

        // Plain extras are the fallback. If a ChargeConfigsBean parcelable is stored under "data",
        // its cny and got replace them, so extras with cny=5 plus a bean with cny=30 show and
        // charge 30. With neither present, both stay 0.
        var cny = intent.getFloatExtra("cny", 0f)
        var intExtra = intent.getIntExtra("got", 0)
        intent.extras?.apply {
            val parcelable: SystemServiceData.DataBean.ChargeConfigsBean? =
                getParcelable("data") as SystemServiceData.DataBean.ChargeConfigsBean?
            parcelable?.apply {
                cny = parcelable.cny
                intExtra = parcelable.got
            }
        }

        // got is only displayed here, while cny is the amount that the pay button sends to the
        // server and that the labels show.
        findViewById<TextView>(R.id.num_got).text = intExtra.toString()
        setUp(cny)

        // The channel is not read here but only after the order is created, so switching rows
        // while the first request runs still changes the channel used.
        findViewById<Button>(R.id.btn_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                appCharge(cny)
            }
        })
        findViewById<Button>(R.id.btn_finish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@OrderPayActivity.finish()
            }
        })
    }

    /**
     * Creates the order for cny with the login token, then reads the selection state of the WeChat
     * row to pick the channel for the returned orderId.
     */
    private fun appCharge(cny: Float) {
        IxviBexDialogUtils.showLoadingDialog(this@OrderPayActivity)
        val map: MutableMap<String, Any> = HashMap()
        map["cny"] = cny
        IxviBexHttpRequest.postJson(UrlConstants.WALLTE_APP_CHARGE,
            map, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "body = $body")
                    val type = object : TypeToken<AppChargeData?>() {}.type
                    val data: AppChargeData = Gson().fromJson(body, type)
                    // The dialog is closed before branching because each channel method opens its
                    // own dialog for its second request.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (data.code == "Success") {
                        // Reads isSelected, the view state that setUp and the row listeners
                        // maintain, rather than the checked state of the CheckBox.
                        val isSelected = findViewById<CheckBox>(R.id.cb_wechat).isSelected
                        if (isSelected)
                            // If orderId is null, the channel method does nothing and the screen
                            // stays as it was.
                            wechatCharge(data.data?.orderId)
                        else
                            alipayCharge(data.data?.orderId)
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Toast.makeText(
                            this@OrderPayActivity, data.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A network error only closes the dialog and shows no message to the user.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            })
    }

    /**
     * The dialog opened here stays up through the SDK hand-off and is closed in the result
     * callback in alipay, unless the server answers with a non-Success code.
     */
    private fun alipayCharge(orderId: String?) {
        orderId?.let {
            IxviBexDialogUtils.showLoadingDialog(this@OrderPayActivity)
            val map: MutableMap<String, Any> = HashMap()
            map["orderId"] = it
            IxviBexHttpRequest.postJson(
                UrlConstants.WALLTE_APP_ALIPAY_CHARGE,
                map, LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        Log.i(TAG, "alipayCharge body = $body")
                        val type = object : TypeToken<AlipayChargeData?>() {}.type
                        val data: AlipayChargeData =
                            Gson().fromJson(body, type)
                        if (data.code == "Success") {
                            // The string returned by the server is passed unchanged to the Alipay
                            // hand-off below.
                            alipay(data.data)
                        } else {
                            IxviBexDialogUtils.dismissLoadingDialog()
                            Toast.makeText(
                                this@OrderPayActivity, data.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                })
        }
    }

    /**
     * Hands the string to IxviBexHttpRequest.alipay together with a PayTask built on this
     * activity, and the outcome comes back through AlipayResultCallback.
     */
    private fun alipay(data: String?) {
        data?.let {
            IxviBexHttpRequest.alipay(PayTask(this),
                it, object : IxviBexHttpRequest.AlipayResultCallback {
                    override fun onAlipayResult(alipayResultData: AlipayResultData) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        alipayResultData.apply {
                            // Only status "9000" is handled as success. Any other status just
                            // closes the dialog and leaves the pay rows visible for another try.
                            if (resultStatus == "9000") {
                                pay(View.GONE)
                                paySuccess(View.VISIBLE)
                                val type = object : TypeToken<AlipayData?>() {}.type
                                val data: AlipayData =
                                    Gson().fromJson(alipayResultData.result, type)
                                findViewById<TextView>(R.id.tv_trade_no).text = data.alipay_trade_app_pay_response?.out_trade_no
                                Toast.makeText(
                                    this@OrderPayActivity, "支付成功",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }

                })
        }
    }

    /**
     * MAIN mode lets this handler change views even if the event is posted from another thread. A
     * failed payment only closes the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WechatPayResultEvent) {
        IxviBexDialogUtils.dismissLoadingDialog()
        if (event.isSuccess) {
            paySuccess(View.VISIBLE)
            pay(View.GONE)
        }
    }

    /**
     * Shows or hides the amount and payment-method rows as one group. It is called with GONE
     * alongside paySuccess(VISIBLE) to switch the screen to its finished state.
     */
    private fun pay(visibility: Int) {
        findViewById<RelativeLayout>(R.id.rl_money).visibility = visibility
        findViewById<RelativeLayout>(R.id.rl_pay).visibility = visibility
    }

    /**
     * Counterpart of pay for the finished-state rows. The two are always called with opposite
     * visibilities.
     */
    private fun paySuccess(visibility: Int) {
        findViewById<LinearLayout>(R.id.ll_pay_finish).visibility = visibility
        findViewById<RelativeLayout>(R.id.rl_trade_no).visibility = visibility
    }

    /**
     * Uses the same request shape as alipayCharge, but the dialog closes as soon as the server
     * answers because the WeChat outcome arrives later through onMessageEvent.
     */
    private fun wechatCharge(orderId: String?) {
        orderId?.let {
            IxviBexDialogUtils.showLoadingDialog(this@OrderPayActivity)
            val map: MutableMap<String, Any> = HashMap()
            map["orderId"] = it
            IxviBexHttpRequest.postJson(UrlConstants.WALLTE_APP_WX_CHARGE,
                map, LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        Log.i(TAG, "wechatCharge body = $body")
                        val type = object : TypeToken<WechatChargeData?>() {}.type
                        val data: WechatChargeData =
                            Gson().fromJson(body, type)
                        if (data.code == "Success") {
                            IxviBexDialogUtils.dismissLoadingDialog()
                            wechatPay(data.data)
                        } else {
                            IxviBexDialogUtils.dismissLoadingDialog()
                            Toast.makeText(
                                this@OrderPayActivity, data.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                    }
                })
        }
    }

    /**
     * Copies each server field into a PayReq one to one, with packageX going to packageValue. The
     * API object is created and registered with the same appid before sendReq opens WeChat.
     */
    private fun wechatPay(data: WechatChargeData.DataBean?) {
        data?.apply {
            val iwxapi = WXAPIFactory.createWXAPI(this@OrderPayActivity, data.appid)
            iwxapi.registerApp(data.appid)
            val req = PayReq()
            req.appId = data.appid
            req.partnerId = data.partnerid
            req.prepayId = data.prepayid
            req.packageValue = data.packageX
            req.nonceStr = data.noncestr
            req.timeStamp = data.timestamp
            req.sign = data.sign
            iwxapi.sendReq(req)
        }
    }

    /**
     * Starts with WeChat selected, and the pay button label always names the selected channel and
     * the amount, such as ¥30.0 for cny=30.
     */
    private fun setUp(cny: Float) {
        findViewById<TextView>(R.id.tv_money).text = cny.toString()
        findViewById<CheckBox>(R.id.cb_wechat).isSelected = true
        findViewById<CheckBox>(R.id.cb_alipay).isSelected = false
        findViewById<Button>(R.id.btn_pay).text = "微信支付 ¥$cny"

        // The two row listeners keep exactly one channel selected. cny is captured, so the label
        // keeps the same amount after a switch.
        findViewById<RelativeLayout>(R.id.rl_wechat_pay).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.cb_wechat).isSelected = true
                findViewById<CheckBox>(R.id.cb_alipay).isSelected = false
                findViewById<Button>(R.id.btn_pay).text = "微信支付 ¥$cny"
            }
        })
        findViewById<RelativeLayout>(R.id.rl_alipay).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.cb_wechat).isSelected = false
                findViewById<CheckBox>(R.id.cb_alipay).isSelected = true
                findViewById<Button>(R.id.btn_pay).text = "支付宝支付 ¥$cny"
            }
        })
    }

    companion object {
        /**
         * Tag for the response bodies logged in each success callback.
         */
        private const val TAG = "OrderPayActivity"
    }
}
