/*
 * Shows one house's lease details and lets the operator accept a move-out, accept a renewal, or
 * cancel a pending request. onCreate takes the house id from the launching Intent and wires each
 * button to a confirmation dialog. onStart fetches the details each time the screen becomes
 * visible, and updateData copies the record into the views and sets mHandle, the action word used
 * by the cancel dialog. Each of the three action methods reads houseId from mData, so it does
 * nothing until a detail request has succeeded. Each one posts houseId, LoginUtils.BUILDING_ID and
 * LoginUtils.TOKEN, and then opens a follow-up screen or closes this one.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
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
import com.ixvibex.main.ui.statistics.data.ExpiringTenantData
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_lease_detail.*

class LeaseDetailActivity : ImmersionAppCompatActivity() {
    // Last record parsed from a response whose code was "Success". It stays null until the first
    // such response, and the action methods return early while it is null.
    private var mData: ExpiringTenantData.DataBeanDetail? = null

    // House id from the launching Intent. While it is empty, onStart skips the detail request.
    private var mHouseId = ""
    // Action word shown in the cancel dialog. It is set only by a matched status in updateData and
    // is empty for "rented".
    private var mHandle = ""

    companion object {
        private const val TAG = "LeaseDetailActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_detail)
        val houseId = intent.getStringExtra("houseId")
        mHouseId = houseId
        // The cancel prompt is built from the house number and mHandle as shown at click time.
        // Confirming calls deleteHandleHouse.
        tv_delete_handle.setOnClickListener {
            // 展示取消处理的弹框
            IxviBexDialogUtils.showTipsDialog(this, "取消操作", "是否取消 ${tv_house_number.text} ${mHandle}操作?","确定","取消",object :
                IxviBexDialogUtils.OnDialogBtnListener{
                override fun ok() {
                    deleteHandleHouse()
                }

                override fun cancel() {
                }
            })
        }
        // This button and tv_only_lease_back open the same confirmation and both end in
        // agreeLeaseBack.
        tv_lease_back.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(this, "办理退租", "是否办理 ${tv_house_number.text} 退租?","确定","取消",object :
                IxviBexDialogUtils.OnDialogBtnListener{
                override fun ok() {
                    agreeLeaseBack()
                }

                override fun cancel() {
                }
            })
        }
        tv_only_lease_back.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(this, "办理退租", "是否办理 ${tv_house_number.text} 退租?","确定","取消",object :
                IxviBexDialogUtils.OnDialogBtnListener{
                override fun ok() {
                    agreeLeaseBack()
                }

                override fun cancel() {
                }
            })
        }
        // Confirming the renewal prompt calls agreeGoOnHouse.
        tv_lease_renew.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(this, "办理续租", "是否办理 ${tv_house_number.text} 续租?","确定","取消",object :
                IxviBexDialogUtils.OnDialogBtnListener{
                override fun ok() {
                    agreeGoOnHouse()
                }

                override fun cancel() {
                }
            })
        }
        iv_call.setOnClickListener {
            // The displayed phone text is the only check. An empty field shows a toast instead of
            // dialing.
            if (tv_phone_number.text.toString().isEmpty()) {
                Toast.makeText(this, "当前电话号码为空, 无法拨打电话，请联系客服", Toast.LENGTH_SHORT).show()
            } else {
                callPhone(tv_phone_number.text.toString())
            }
        }
    }

    // onStart runs on first display and again on each return from another activity. The details
    // are therefore refetched after a child screen closes without result 4.
    override fun onStart() {
        super.onStart()
        if (!TextUtils.isEmpty(mHouseId)) {
            requestLeaseDetailData(mHouseId)
        }
    }

    /**
     * 通过 houseId 去请求 租赁详情数据
     */
    private fun requestLeaseDetailData(houseId:String?) {
        if (houseId == null) {
            return
        }
        // The loading dialog opened here is dismissed in both callbacks.
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, Any>()
        params["houseId"] = houseId
        params["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.API_SUM_RENT_DETAIL,
            params, LoginUtils.TOKEN,object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "requestLeaseDetailData body = $body")
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson parses
                    // the data field as DataBeanDetail rather than a plain map.
                    val dataType = object : TypeToken<Result<ExpiringTenantData.DataBeanDetail>>() {}.type
                    val result = Gson().fromJson<Result<ExpiringTenantData.DataBeanDetail>>(body, dataType)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // Only the exact code "Success" updates the screen. Any other code shows the
                    // server message and leaves the previous mData and views unchanged.
                    if (result.code == "Success") {
                        mData = result.data
                        updateData()
                    } else {
                        Toast.makeText(this@LeaseDetailActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Network failures are only logged, so the screen keeps whatever it last showed.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "requestLeaseDetailData onError " + throwable)
                }
            })
    }

    private fun updateData() {
        // Inside run, houseNumber, status and the other bare names below are properties of mData.
        mData?.run {
            tv_house_number.text = houseNumber
            // A status not listed here leaves the state text, its color, mHandle and the cancel
            // button exactly as an earlier update left them.
            when(status) {
                "rented" -> {
                    tv_state.text = "暂未处理"
                    mHandle = ""
                    // Nothing is pending in the rented state, so the cancel button is hidden.
                    tv_delete_handle.visibility = View.GONE
                    tv_state.setTextColor(Color.parseColor("#333333"))
                }
                "back_ing" -> {
                    tv_state.text = "退租办理中"
                    mHandle = "退租"
                    tv_delete_handle.visibility = View.VISIBLE
                    tv_state.setTextColor(Color.parseColor("#FA6400"))
                }
                "apply_back" -> { // 状态 已申请退租
                    tv_state.text = "已申请退租"
                    mHandle = "退租"
                    // Only this branch touches rl_bottom and rl_lease_back. The swap it makes is
                    // not undone by the other statuses during the same activity.
                    rl_bottom.visibility = View.GONE
                    rl_lease_back.visibility = View.VISIBLE
                    tv_delete_handle.visibility = View.VISIBLE
                    tv_state.setTextColor(Color.parseColor("#F7B500"))
                }
                "apply_go_on" -> { // 状态续租
                    tv_state.text = "已申请续租"
                    mHandle = "续租"
                    tv_delete_handle.visibility = View.VISIBLE
                    tv_state.setTextColor(Color.parseColor("#3587FE"))
                }
                "go_on_ing" -> { // 状态续租
                    tv_state.text = "续租办理中"
                    mHandle = "续租"
                    tv_delete_handle.visibility = View.VISIBLE
                    tv_state.setTextColor(Color.parseColor("#3587FE"))
                }
            }
            tv_end_time.text = limitDate // 到期时间
            tv_renter.text = renterName // 租客姓名
            tv_phone_number.text = phoneNumber // 联系电话
            tv_renter.text = renterName // 租客姓名
            // The counters are shown with toString, so a count of 3 appears as "3".
            tv_sum_delay_times.text = sumDelayTimes.toString() // 历史续租次数
            tv_sum_apply_times.text = sumApplyTimes.toString() // 历史退租次数
            tv_renter_count.text = renterCount.toString() // 租客人数
        }
    }

    // 从 退租办理 界面,  退租 成功之后, 自动回到租赁的首页
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so result 4 from any child is passed on. This activity
        // sets 4 as its own result and closes, so its caller receives the same signal.
        if (resultCode == 4) {
            setResult(4)
            finish()
        }
    }

    /**
     * 同意 退租处理
     */
    fun agreeLeaseBack() {
        // This method returns without a request if no detail record has loaded yet or the record
        // has no houseId.
        mData?.run {
            if (houseId == null) {
                return
            }
            IxviBexDialogUtils.showLoadingDialog(this@LeaseDetailActivity)
            val params = HashMap<String, Any>()
            // The null check just above guarantees that the value passed here is present.
            params["houseId"] = houseId!!
            params["buildingId"] = LoginUtils.BUILDING_ID
            IxviBexHttpRequest.postJson(UrlConstants.HANDLE_AGREE_BACK_HOUSE,
                params, LoginUtils.TOKEN,object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        val dataType = object : TypeToken<Result<EmptyData>>() {}.type
                        val result = Gson().fromJson<Result<EmptyData>>(body, dataType)
                        // After a successful call, the move-out details screen opens with request
                        // code 4. Its result reaches onActivityResult.
                        if (result.code == "Success") {
                            val intent = Intent(this@LeaseDetailActivity, LeasebackDetailActivity::class.java)
                            // The house id and number are read from mData when the response
                            // arrives. They are not captured from when the request started.
                            intent.putExtra("houseId", mData?.houseId)
                            intent.putExtra("houseNumber", mData?.houseNumber)
                            startActivityForResult(intent, 4)
                        } else{
                            Toast.makeText(this@LeaseDetailActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // On failure the dialog closes and the error is only logged, so the user gets
                    // no message.
                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.e(TAG, "onError throwable = $throwable")
                    }
            })
        }
    }

    /**
     * 同意 续租 之后, 请求续租接口
     */
    fun agreeGoOnHouse() {
        // Like agreeLeaseBack, this method does nothing until a record with a houseId has loaded.
        mData?.run {
            if (houseId == null) {
                return
            }
            IxviBexDialogUtils.showLoadingDialog(this@LeaseDetailActivity)
            val params = HashMap<String, Any>()
            params["houseId"] = houseId!!
            params["buildingId"] = LoginUtils.BUILDING_ID
            IxviBexHttpRequest.postJson(UrlConstants.HANDLE_AGREE_GO_ON_HOUSE,
                params, LoginUtils.TOKEN,object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        val dataType = object : TypeToken<Result<EmptyData>>() {}.type
                        val result = Gson().fromJson<Result<EmptyData>>(body, dataType)
                        // On success the renewal screen opens and this one finishes, so pressing
                        // back does not return to these details.
                        if (result.code == "Success") {
                            val intent = Intent(this@LeaseDetailActivity, LeaseRenewActivity::class.java)
                            intent.putExtra("houseId", mData?.houseId)
                            startActivity(intent)
                            finish()
                        } else {
                            Toast.makeText(this@LeaseDetailActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // A failed call is only logged.
                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.e(TAG, "onError throwable = $throwable")
                    }
                })
        }
    }

    // Withdraws the pending move-out or renewal for this house, after the confirmation in
    // onCreate. It does nothing until a record with a houseId has loaded.
    fun deleteHandleHouse() {
        mData?.run {
            if (houseId == null) {
                return
            }
            IxviBexDialogUtils.showLoadingDialog(this@LeaseDetailActivity)
            val params = HashMap<String, Any>()
            params["houseId"] = houseId!!
            params["buildingId"] = LoginUtils.BUILDING_ID
            IxviBexHttpRequest.postJson(UrlConstants.HANDLE_DELETE_HOUSE,
                params, LoginUtils.TOKEN,object : IxviBexHttpRequest.IxviBexRequestCallback {
                    override fun onSuccess(body: String) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        val dataType = object : TypeToken<Result<EmptyData>>() {}.type
                        val result = Gson().fromJson<Result<EmptyData>>(body, dataType)
                        // On success the screen closes without refreshing. On a failure code the
                        // server message is shown and the screen stays open.
                        if (result.code == "Success") {
                            finish()
                        } else {
                            Toast.makeText(this@LeaseDetailActivity, result.message, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // A transport failure closes the loading dialog and logs the error, and the
                    // screen stays open.
                    override fun onError(throwable: Throwable) {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Log.e(TAG, "onError throwable = $throwable")
                    }
                })
        }
    }
}
