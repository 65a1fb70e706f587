/*
 * Shows one rent bill's details and lets the user act on it: send a reminder, confirm payment,
 * share a mini-program link or call the renter. onCreate reads the bill id, house id and floor
 * from the launching Intent and starts requestBillDetail, whose callback fills the views and sets
 * mHouseId and mBillStatus. send and confirm then read that state, and confirm changes it on
 * success. onBack reports the house id, floor and whether the bill counts as collected back to the
 * calling list.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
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
import com.ixvibex.main.WxShareManager
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.statistics.data.BillDetailData
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import java.lang.reflect.Type
import java.util.HashMap

class ReceivableInfoActivity : ImmersionAppCompatActivity() {

    /**
     * Starts as the "houseId" extra and is replaced by the server's houseId once the detail loads;
     * send posts it as text.
     */
    private var mHouseId: String? = null
    /**
     * Floor from the "floor" extra, defaulting to 0; it is only handed back in onBack.
     */
    private var mFloor: Int = 0
    /**
     * Holds the server's billStatus text, or "success" after a confirm call succeeds; onBack
     * reports collected only when it equals "success".
     */
    private var mBillStatus = ""

    companion object {
        private const val TAG = "ReceivableInfoActivity"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receivable_info)
        // With no "billId" extra, no detail is requested and the confirm button does nothing,
        // because confirm ignores a null id.
        val billId = intent.getStringExtra("billId")
        mHouseId = intent.getStringExtra("houseId")
        mFloor = intent.getIntExtra("floor", 0)
        if (billId != null) {
            requestBillDetail(billId)
        }
        // Passes the fee texts as currently shown, so tapping before the detail loads sends
        // whatever text the layout starts with.
        findViewById<RelativeLayout>(R.id.rl_receivable).setOnClickListener {
            val intent = Intent(this, FeeDetailInfoActivity::class.java)
            intent.putExtra("billId", billId)
            intent.putExtra(
                "rentFee",
                findViewById<TextView>(R.id.tv_rent_fee).text.toString()
            )
            intent.putExtra(
                "baseFee",
                findViewById<TextView>(R.id.tv_base_fee).text.toString()
            )
            intent.putExtra(
                "extraFee",
                findViewById<TextView>(R.id.tv_extra_fee).text.toString()
            )
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_send).setOnClickListener { send() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Confirming rent collection is asked for through a dialog first, and only the OK
            // button calls confirm.
            IxviBexDialogUtils.showTipsDialog(
                this,
                "确认已收租",
                "本操作无法变更，请确认？",
                "确定",
                "取消",
                object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        confirm(billId)
                    }

                    override fun cancel() {

                    }
                })
        }
        findViewById<ImageView>(R.id.iv_qr_code).setOnClickListener {
            // The share uses the house number from the view, so before the detail loads it shares
            // whatever that view shows.
            if (TextUtils.isEmpty(billId)) {
                Toast.makeText(this, "无法获取到账单", Toast.LENGTH_SHORT).show()
            } else {
                val tvHouseNum = findViewById<TextView>(R.id.tv_house_num)
                val houseNum = tvHouseNum.text.toString()
                billId?.let { id -> WxShareManager.shareMini(this, id, houseNum) }
            }
        }

        findViewById<ImageView>(R.id.ic_call).setOnClickListener {
            val tvPhoneNumber = findViewById<TextView>(R.id.tv_phone_number)
            // Dials only when the phone view has text, which it gets once the detail has loaded.
            if (tvPhoneNumber.text.toString().isNotEmpty()) {
                callPhone(findViewById<TextView>(R.id.tv_phone_number).text.toString())
            }
        }
    }

    /**
     * Posts the bill id and, on a "Success" code, copies each field of the response into its view;
     * any other code shows the server message. The loading dialog is dismissed on both the success
     * and the error path.
     */
    private fun requestBillDetail(billId: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params: HashMap<String, String> = HashMap()
        params["billId"] = billId
        IxviBexHttpRequest.postJson(
            UrlConstants.API_SUM_BILL_DETAIL,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestBillDetail body = $body")
                    val type: Type = object : TypeToken<BillDetailData>() {}.type
                    // The body is parsed before any check, so a body that is not valid JSON throws
                    // here, before the loading dialog is dismissed.
                    val billDetailData = Gson().fromJson<BillDetailData>(body, type)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (billDetailData.code == "Success") {
                        // Calling toString on a nullable value turns a missing houseId into the
                        // text "null", which send would then post.
                        mHouseId = billDetailData?.data?.houseId.toString()
                        findViewById<TextView>(R.id.tv_house_num).text =
                            billDetailData?.data?.houseNumber
                        findViewById<TextView>(R.id.tv_delay_time).text =
                            billDetailData?.data?.sumDelayTimes
                        findViewById<TextView>(R.id.tv_apply_times).text =
                            billDetailData?.data?.sumApplyTimes
                        findViewById<TextView>(R.id.tv_renter_count).text =
                            billDetailData?.data?.renterCount
                        mBillStatus = billDetailData?.data?.billStatus.toString()
                        // Only "waiting" keeps the action bar and shows the not-collected icon;
                        // any other status, including null, hides the bar and shows the collected
                        // icon.
                        if (billDetailData?.data?.billStatus == "waiting") {
                            val imageView = findViewById<ImageView>(R.id.iv_bill_status)
                            imageView?.setImageResource(R.mipmap.ic_no_harvest)
                        } else {
                            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_bill_status).setImageResource(R.mipmap.ic_yes_harvest)
                        }

                        // A payStatus outside these three values leaves the status text as it was.
                        when (billDetailData?.data?.payStatus) {
                            "wait_comfirm" -> findViewById<TextView>(R.id.tv_pay_status).text =
                                "已付款"
                            "wait_limit_pay" -> findViewById<TextView>(R.id.tv_pay_status).text =
                                "逾期暂未付款"
                            "wait_pay" -> findViewById<TextView>(R.id.tv_pay_status).text = "暂未付款"
                        }
                        findViewById<TextView>(R.id.tv_renter_name).text =
                            billDetailData?.data?.renterName
                        findViewById<TextView>(R.id.tv_phone_number).text =
                            billDetailData?.data?.phoneNumber
                        findViewById<TextView>(R.id.tv_bill_time).text =
                            billDetailData?.data?.billTime
                        // A value of "0" hides the row; any other value is shown with the day
                        // unit, so "3" becomes "3天". A null value is not "0", so it is appended
                        // and reads "null天".
                        if (billDetailData?.data?.applyDays == "0") {
                            findViewById<RelativeLayout>(R.id.rl_apply_days).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_apply_days).text =
                                StringBuilder().append(billDetailData?.data?.applyDays).append('天')
                                    .toString()
                        }
                        if (billDetailData?.data?.delayDays == "0") {
                            findViewById<RelativeLayout>(R.id.rl_delay_days).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_delay_days).text =
                                StringBuilder().append(billDetailData?.data?.delayDays).append('天')
                                    .toString()
                        }
                        // These amounts are shown with toString, so a missing field appears as the
                        // text "null" and is later passed on by the fee-detail click.
                        findViewById<TextView>(R.id.tv_month_money).text =
                            billDetailData?.data?.total.toString()
                        findViewById<TextView>(R.id.tv_rent_fee).text =
                            billDetailData?.data?.rentFee.toString()
                        findViewById<TextView>(R.id.tv_base_fee).text =
                            billDetailData?.data?.baseFee.toString()
                        findViewById<TextView>(R.id.tv_extra_fee).text =
                            billDetailData?.data?.extraFee.toString()
                    } else {
                        Toast.makeText(
                            this@ReceivableInfoActivity,
                            billDetailData.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A network failure only closes the dialog and logs; the views keep their layout
                // defaults and the user sees no message.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "requestBillDetail onError $throwable")
                }
            })
    }

    /**
     * Asks the server to create a "call_fee" reminder for this house in the logged-in user's
     * building. The result is only reported by a toast, and no state in this screen changes.
     */
    private fun send() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params: HashMap<String, String?> = HashMap()
        params["msgType"] = "call_fee"
        // If mHouseId is null here, toString sends the text "null" rather than leaving the key
        // empty.
        params["houseId"] = mHouseId.toString()
        params["buildingId"] = LoginUtils.BUILDING_ID.toString()
        IxviBexHttpRequest.postJson(
            UrlConstants.HANDLE_CREATE_REMIND_MSG,
            params,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "confirm body = $body")
                    val type: Type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result: Result<EmptyData> = Gson().fromJson(body, type)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (result.code == "Success") {
                        Toast.makeText(this@ReceivableInfoActivity, "已发送", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        Toast.makeText(
                            this@ReceivableInfoActivity,
                            result.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // As with the detail request, a failure gives no toast; it only logs and closes
                // the dialog.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "confirm onError throwable = $throwable")
                }
            })
    }

    /**
     * Marks the bill as collected on the server. On success it updates the views locally instead
     * of loading the detail again, and it sets mBillStatus so that onBack reports the house as
     * collected.
     */
    fun confirm(billId: String?) {
        // A null id skips the request completely, so no loading dialog is shown and no feedback is
        // given.
        if (billId != null) {
            IxviBexDialogUtils.showLoadingDialog(this)
            val params: HashMap<String, String> = HashMap()
            params["billId"] = billId
            IxviBexHttpRequest.postJson(
                UrlConstants.HANDLE_CONFIRM_BILL,
                params,
                LoginUtils.TOKEN,
                object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        Log.i(TAG, "confirm body = $body")
                        val type: Type = object : TypeToken<Result<EmptyData>>() {}.type
                        val result: Result<EmptyData> = Gson().fromJson(body, type)
                        IxviBexDialogUtils.dismissLoadingDialog()
                        if (result.code == "Success") {
                            // These four updates match what requestBillDetail would show for a
                            // collected bill: the paid text, the collected icon and the hidden
                            // action bar.
                            findViewById<TextView>(R.id.tv_pay_status).text = "已付款"
                            mBillStatus = "success"
                            findViewById<ImageView>(R.id.iv_bill_status).setImageResource(R.mipmap.ic_yes_harvest)
                            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.GONE
                        } else {
                            Toast.makeText(
                                this@ReceivableInfoActivity,
                                result.message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.e(TAG, "confirm onError throwable = $throwable")
                    }
                })
        }
    }

    /**
     * Returns the result with the code from TranferBackDefined.toBillList and then closes the
     * screen. For example, after a successful confirm, house_got is true; for a bill the server
     * still reports as "waiting", it is false.
     */
    override fun onBack() {
        val myIntent = Intent()
        myIntent.putExtra("house_id", mHouseId)
        myIntent.putExtra("house_fn", mFloor)
        // This is a plain text comparison, so a server billStatus of exactly "success" also counts
        // as collected without calling confirm.
        myIntent.putExtra("house_got", mBillStatus == "success")
        setResult(TranferBackDefined.toBillList, myIntent)
        finish()
    }

    /**
     * Handles the back key itself so that onBack always sets the result before the screen
     * finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点返回
            this.onBack()
        }
        // Returns false for every key, back included, so the event is never reported as consumed.
        return false
    }

}
