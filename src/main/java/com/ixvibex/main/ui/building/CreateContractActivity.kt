/*
 * Shows a rental contract draft for one house. On creation it reads the house id and remark from
 * the launching intent, posts the id to the pre-contract endpoint, and fills the page and both fee
 * lists from the reply. The additional-terms and property-configuration screens send results back
 * through onActivityResult, which updates the remark label and the configured-item count. The next
 * button forwards the dates, current time, assurance, house id and remark to
 * SettingConfirmBookActivity. The assurance and current time stay empty until a request succeeds.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.WebActivity
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.building.data.BaseFeeAdapter
import com.ixvibex.main.ui.building.data.OtherFeeAdapter
import com.ixvibex.main.ui.building.data.PreContractData
import com.ixvibex.main.ui.me.VerifiedActivity
import com.ixvibex.main.utils.TranferBackDefined
import com.ixvibex.main.utils.Toast

import kotlinx.android.synthetic.main.activity_create_contract.*

import java.net.URLEncoder
import java.util.HashMap

class CreateContractActivity : ImmersionAppCompatActivity() {

    /**
     * Null when the launching intent has no "houseId". In that case no request is sent, and null
     * is passed on to the next screens.
     */
    private var mHouseId: String? = null
    private val mBaseFeeAdapter = BaseFeeAdapter()
    private val mOtherFeeAdapter = OtherFeeAdapter()
    /**
     * An empty remark means the terms are not yet edited. This decides which of the two labels
     * tv_edit shows, here and in onActivityResult.
     */
    private var mRemark = ""
    /**
     * Copied from a successful pre-contract response and used only to forward to
     * SettingConfirmBookActivity.
     */
    private var mAssurance: String = ""
    private var mCurrentTime: String = ""

    companion object {
        private const val TAG = "CreateContractActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_contract)
        rv_base_fee.layoutManager = LinearLayoutManager(this)
        rv_base_fee.adapter = mBaseFeeAdapter
        rv_other_fee.layoutManager = LinearLayoutManager(this)
        rv_other_fee.adapter = mOtherFeeAdapter
        mHouseId = intent.getStringExtra("houseId")
        mRemark = intent.getStringExtra("remark") ?: ""
        // Applies the same empty-or-not label rule that onActivityResult uses, here to the remark
        // given by the caller.
        if (TextUtils.isEmpty(mRemark)) {
            tv_edit.text = "编辑"
        } else {
            tv_edit.text = "已编辑"
        }
        Log.i(TAG, "onCreate")
        mHouseId?.let {
            Log.i(TAG, "houseId")
            requestPreContract(it)
        }
        // The dates are read from the text views at click time, so the values forwarded are the
        // ones the last successful response wrote there.
        btn_create_contract_next.setOnClickListener {
            val intent = Intent(this, SettingConfirmBookActivity::class.java)
            intent.putExtra("startTime", tv_start_time.text.toString())
            intent.putExtra("endTime", tv_end_time.text.toString())
            intent.putExtra("currentTime", mCurrentTime)
            intent.putExtra("assurance", mAssurance)
            intent.putExtra("houseId", mHouseId)
            intent.putExtra("remark", mRemark)
            startActivity(intent)
        }
        rl_additional_terms.setOnClickListener {
            val intent = Intent(this, AdditionalTermsActivity::class.java)
            // Request code 1 pairs with the first branch of onActivityResult, which also requires
            // result code 1.
            startActivityForResult(intent, 1)
        }
        ll_expand_base.setOnClickListener {
            // Each tap flips the arrow's selected state and swaps the base-fee list between
            // VISIBLE and GONE.
            iv_expand_base.isSelected = !iv_expand_base.isSelected
            if (rv_base_fee.visibility == View.VISIBLE) {
                rv_base_fee.visibility = View.GONE
            } else {
                rv_base_fee.visibility = View.VISIBLE
            }
        }
        ll_expand_other.setOnClickListener {
            // Works the same way as the base-fee toggle, but for the other-fee list.
            iv_expand_other.isSelected = !iv_expand_other.isSelected
            if (rv_other_fee.visibility == View.VISIBLE) {
                rv_other_fee.visibility = View.GONE
            } else {
                rv_other_fee.visibility = View.VISIBLE
            }
        }
        rl_setting_house_num.setOnClickListener {
            val intent = Intent(this@CreateContractActivity, PropertyConfigActivity::class.java)
            intent.putExtra("houseId", mHouseId)
            // TranferBackDefined.extraSetting is used as the request code and is also the result
            // code onActivityResult expects back.
            startActivityForResult(intent, TranferBackDefined.extraSetting)
        }
        tv_preview.setOnClickListener {
            // The remark is URL-encoded as UTF-8 so that spaces and non-ASCII text survive in the
            // query string; the house id is inserted as it is.
            val encodeRemark = URLEncoder.encode(mRemark, "utf-8")
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra(
                "url",
                "https://contract-host.example/h5/ContractPreview?id=$mHouseId&remark=$encodeRemark"
            )
            intent.putExtra("title", "确认书预览")
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must be 1. Any other result, such as a cancelled screen, leaves the current
        // remark and label unchanged.
        if (requestCode == 1 && resultCode == 1) {
            mRemark = data?.getStringExtra("remark") ?: ""
            if (TextUtils.isEmpty(mRemark)) {
                tv_edit.text = "编辑"
            } else {
                tv_edit.text = "已编辑"
            }
        } else if (requestCode == TranferBackDefined.extraSetting && resultCode == TranferBackDefined.extraSetting) {
            // Falls back to 0 when the extra is missing, so a returned screen without
            // "extra_count" shows "0件".
            val extraCount = data?.getIntExtra("extra_count", 0)
            tv_extras_count.text = "${extraCount}件"
        }
    }

    /**
     * Shows a loading dialog, then posts the house id and the logged-in building id as JSON with
     * the login token. Both callbacks dismiss the dialog before doing anything else.
     */
    private fun requestPreContract(houseId: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, Any>()
        map["houseId"] = houseId
        map["buildingId"] = LoginUtils.BUILDING_ID
        IxviBexHttpRequest.postJson(UrlConstants.DATA_PRECONTRACT, map, LoginUtils.TOKEN, object :
            IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "requestPreContract body = $body")
                // The TypeToken keeps the generic type, so Gson builds Result<PreContractData>
                // with a typed data field.
                val type = object : TypeToken<Result<PreContractData>>() {}.type
                var result: Result<PreContractData> = Gson().fromJson(body, type)
                // Only the code "Success" fills the page. Any other code shows the server message
                // as a short toast and leaves the fields as they were.
                if (result.code == "Success") {
                    tv_phone_number.text = result.data.phoneNumber
                    tv_house_location.text = result.data.houseLocation
                    tv_name.text = result.data.name
                    tv_id_card_number.text = result.data.number
                    tv_start_time.text = result.data.startTime
                    tv_end_time.text = result.data.endTime
                    tv_fee_money.text = "${result.data.rentFee}"
                    tv_pay_type.text = result.data.payType
                    // A count of 0 shows a placeholder label; any other count, such as 3, shows
                    // "3件".
                    if (result.data.extraCount == 0) {
                        tv_extras_count.text = "暂无配置"
                    } else {
                        tv_extras_count.text = "${result.data.extraCount}件"
                    }
                    tv_other_fee_money.text = "${result.data.extraFee}"
                    mAssurance = result.data.assurance
                    mCurrentTime = result.data.currentTime
                    // The fee-day code is turned into a readable day range by getFeeDayTime.
                    tv_pay_time.text = getFeeDayTime(result.data.feeDayType)
                    mBaseFeeAdapter.addBaseFee(result.data.baseFees)
                    mOtherFeeAdapter.addOtherFee(result.data.extraFees)
                    // Any status other than the exact string "success" asks the user to verify
                    // their identity. Choosing OK opens VerifiedActivity with the status extra;
                    // cancelling just closes the dialog and leaves the filled page in place.
                    if (result.data.ownIdStatus != "success") {
                        IxviBexDialogUtils.showTipsDialog(
                            this@CreateContractActivity,
                            "认证提示",
                            "为明确租房权益，请您先实名认证",
                            "确定",
                            "取消",
                            object : IxviBexDialogUtils.OnDialogBtnListener {
                                override fun ok() {
                                    val intent = Intent(
                                        this@CreateContractActivity,
                                        VerifiedActivity::class.java
                                    )
                                    intent.putExtra("status", "未认证")
                                    startActivity(intent)
                                }

                                override fun cancel() {

                                }
                            })
                    }
                } else {
                    Toast.makeText(
                        this@CreateContractActivity,
                        result.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // A failed request only closes the loading dialog; the page keeps its layout values
            // and no message is shown.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }
        })
    }

    /**
     * Maps a billing-day code to a label, for example "c_11_15" gives "11-15号" and "f_26_end"
     * gives the end-of-month label. Null or unknown codes give an empty string.
     */
    private fun getFeeDayTime(feeDayType: String?): String {
        feeDayType?.let {
            return if (it == "a_1_5") {
                "1-5号"
            } else if (it == "b_6_10") {
                "6-10号"
            } else if (it == "c_11_15") {
                "11-15号"
            } else if (it == "d_16_20") {
                "16-20号"
            } else if (it == "e_21_25") {
                "21-25号"
            } else if (it == "f_26_end") {
                "26号到月底"
            } else {
                ""
            }
        }
        return ""
    }

    /**
     * Instead of returning to the previous activity, starts HouseMessageActivity for the same
     * house id and then finishes this screen.
     */
    override fun onBack() {
        val intent = Intent(this, HouseMessageActivity::class.java)
        intent.putExtra("houseId", mHouseId)
        startActivity(intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes through onBack, so hardware back leads to the same house page as the
        // on-screen back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
        }
        return false
    }
}
