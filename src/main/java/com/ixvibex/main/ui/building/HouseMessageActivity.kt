/*
 * Shows one house's rent, fees, status, contract state and lease dates, lets the user change that
 * state, and returns the result to the screen that opened it. The detail is requested from the
 * server on every onResume, which covers the first display and each return from a child screen,
 * and the parsed response fills mHouseDetailData, mLiveStatus, mFee and isFirstRent. The click
 * handlers read those fields to pick which screen to open or whether to act at all, so before the
 * first successful response they see their defaults. Setting a new rent posts to the server and
 * patches the shown value and the cached detail without reloading. On back, the id, floor, shown
 * fee text and status are returned to the caller.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.data.BaseFeeAdapter
import com.ixvibex.main.ui.building.data.HouseDetailData
import com.ixvibex.main.ui.building.data.OtherFeeAdapter
import com.ixvibex.main.ui.statistics.LeaseDetailActivity
import com.ixvibex.main.ui.statistics.LeaseRenewActivity
import com.ixvibex.main.ui.statistics.LeasebackDetailActivity
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined

class HouseMessageActivity : ImmersionAppCompatActivity() {

    /**
     * The adapters are created once and bound to the two lists in onCreate; each detail response
     * hands them its fee lists.
     */
    private val mBaseFeeAdapter = BaseFeeAdapter()
    private val mOtherFeeAdapter = OtherFeeAdapter()
    /**
     * Last successful detail response. It stays null until queryHouseDetail succeeds, so the QR
     * code and rent-fee handlers do nothing before then, and starting a rental would pass null as
     * the "data" extra.
     */
    var mHouseDetailData: HouseDetailData? = null
    /**
     * Copied from the response's isFrist flag on every load; together with isFirstConfirm it
     * decides whether starting a rental first shows a confirmation dialog.
     */
    var isFirstRent = false
    var isFirstConfirm = false
    var mHouseId: String? = null
    private var mFloor = 0
    /**
     * Current rent; 0f is treated as "no rent set" and blocks starting a rental. It is set from
     * each detail response and after a successful rent update.
     */
    var mFee = 0f
    /**
     * Raw status code from the last response. Because it is built with toString() on a nullable
     * value, a response without a status stores the text "null" rather than leaving it empty.
     */
    private var mLiveStatus = ""
    private var mBuildingId = 0

    /**
     * Reads the house id, floor and building id from the launching intent. The building id falls
     * back to LoginUtils.BUILDING_ID and the floor to 0 when the extras are absent; the floor is
     * only passed back in onBack.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_message)
        mHouseId = intent.getStringExtra("houseId")
        mFloor = intent.getIntExtra("floor", 0)
        mBuildingId = intent.getIntExtra("buildingId", LoginUtils.BUILDING_ID)
        findViewById<Button>(R.id.btn_start_rent).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A rent of 0 means none has been set, so a rental cannot start until the user
                // sets one through the fee row.
                if (mFee == 0f) {
                    Toast.makeText(this@HouseMessageActivity, "请先设置租金", Toast.LENGTH_SHORT).show()
                    return
                }
                // The confirmation dialog appears only on the first tap for this activity
                // instance, and only while isFirstRent is true. Setting isFirstConfirm before
                // showing it means a second tap skips the dialog and opens the rent settings
                // screen, whichever dialog button was pressed.
                if (isFirstRent && !isFirstConfirm) {
                    isFirstConfirm = true
                    IxviBexDialogUtils.showTipsDialog(this@HouseMessageActivity, "出租提示"
                        , "是否确定租房信息已全部设置完毕"
                        , "前往设置"
                        , "确认完毕"
                        , object : IxviBexDialogUtils.OnDialogBtnListener {
                            override fun ok() {
                                val intent = Intent(this@HouseMessageActivity, OverallSettingActivity::class.java)
                                startActivity(intent)
                            }

                            override fun cancel() {
                            }
                        })
                    return
                }
                // The whole cached detail object goes along as a parcelable so the rent settings
                // screen can use it.
                val intent = Intent(this@HouseMessageActivity, SettingRentBuildingActivity::class.java)
                val bundle = Bundle()
                intent.putExtra("houseId", mHouseId)
                bundle.putParcelable("data", mHouseDetailData)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        })
        // The deal link is only visible when the house is not free (see queryHouseDetail). Renewal
        // in progress and move-out in progress get their own screens, and every other non-free
        // status opens the general lease detail.
        findViewById<TextView>(R.id.tv_deal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mLiveStatus == "go_on_ing") {
                    // 续租办理中
                    val intent = Intent(this@HouseMessageActivity, LeaseRenewActivity::class.java)
                    intent.putExtra("houseId", mHouseId)
                    startActivity(intent)
                } else if (mLiveStatus == "back_ing") {
                    // 退租中
                    val intent = Intent(this@HouseMessageActivity, LeasebackDetailActivity::class.java)
                    intent.putExtra("houseId", mHouseId)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@HouseMessageActivity, LeaseDetailActivity::class.java)
                    intent.putExtra("houseId", mHouseId)
                    startActivity(intent)
                }

            }
        })
        findViewById<RecyclerView>(R.id.rv_base_fee).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_base_fee).adapter = mBaseFeeAdapter
        findViewById<RecyclerView>(R.id.rv_other_fee).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_other_fee).adapter = mOtherFeeAdapter

        // The label text itself carries the state here. queryHouseDetail sets it to the supplement
        // label when the house is rented with no contract path, and to the preview label whenever
        // a contract path exists. Clicking then either opens contract creation or opens the
        // preview page in WebActivity with the house id in the query string.
        findViewById<TextView>(R.id.tv_supplementary_lease).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (findViewById<TextView>(R.id.tv_supplementary_lease).text == "补充确认书") {
                    val intent = Intent(this@HouseMessageActivity, CreateContractActivity::class.java)
                    intent.putExtra("houseId", mHouseId)
                    startActivity(intent)
                } else if(findViewById<TextView>(R.id.tv_supplementary_lease).text == "确认书预览") {
                    val intent = Intent(this@HouseMessageActivity, WebActivity::class.java)
                    intent.putExtra("url", "https://rental-app.example/h5/ContractPreview?id=$mHouseId")
                    intent.putExtra("title", "确认书预览")
                    startActivity(intent)
                }
            }
        })
        // Does nothing until a detail response with data has arrived.
        findViewById<TextView>(R.id.tv_house_qr_code).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if (mHouseDetailData != null && mHouseDetailData!!.data != null) {
                    IxviBexDialogUtils.showHouseQrCode(this@HouseMessageActivity, mHouseDetailData!!.data!!.houseLocation,
                        mHouseDetailData!!.data!!.houseCode)
                }

            }
        })
        // expandBase and expandOther toggle rather than set, so this single call inverts both the
        // arrow's selected state and the list's visibility from whatever the layout declares. Each
        // later tap on a header flips them again.
        expandBase()
        expandOther()
        findViewById<RelativeLayout>(R.id.ll_expand_base).setOnClickListener {
            expandBase()
        }
        findViewById<RelativeLayout>(R.id.ll_expand_other).setOnClickListener {
            expandOther()
        }
        // The extras screen is editable only while the house is free; any other status opens it
        // read-only.
        findViewById<RelativeLayout>(R.id.rl_house_extras).setOnClickListener {
            val intent = Intent(this, PropertyConfigActivity::class.java)
            intent.putExtra("houseId", mHouseId)
            intent.putExtra("canEdit", mLiveStatus == "free")
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.rl_person_message).setOnClickListener {
            val intent = Intent(this, PersonMessageActivity::class.java)
            intent.putExtra("id", mHouseId)
            intent.putExtra("houseNum", findViewById<TextView>(R.id.tv_house_number).text.toString())
            startActivity(intent)
        }
        // The status is read from the cached response rather than mLiveStatus, so a tap before the
        // first load finds null and does nothing. For any status but free the row also ignores
        // taps.
        findViewById<RelativeLayout>(R.id.rl_setting_house_fee2).setOnClickListener {
            val liveStatus = mHouseDetailData?.data?.liveStatus
            if (liveStatus == "free") {
                showInputFeeDialog("保存")
            }
        }
    }

    /**
     * Flips the arrow's selected state and the other-fee list between VISIBLE and GONE. A list
     * that is INVISIBLE counts as not visible and becomes VISIBLE.
     */
    private fun expandOther() {
        findViewById<ImageView>(R.id.iv_expand_other).isSelected = !findViewById<ImageView>(R.id.iv_expand_other).isSelected
        if (findViewById<RecyclerView>(R.id.rv_other_fee).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_other_fee).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_other_fee).visibility = View.VISIBLE
        }
    }

    private fun expandBase() {
        findViewById<ImageView>(R.id.iv_expand_base).isSelected = !findViewById<ImageView>(R.id.iv_expand_base).isSelected
        if (findViewById<RecyclerView>(R.id.rv_base_fee).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.rv_base_fee).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.rv_base_fee).visibility = View.VISIBLE
        }
    }

    /**
     * Only the bottom button label varies; the entered text goes unchanged to settingHouseFee.
     */
    private fun showInputFeeDialog(btnBottomText: String) {
        IxviBexDialogUtils.showInputDialog(this@HouseMessageActivity
            , "设置租金"
            , "新输入新租金"
            , "在此输入租金"
            , btnBottomText
            , object : IxviBexDialogUtils.OnInputContentListener {
                override fun onInputContent(inputContent: String) {
                    settingHouseFee(inputContent)
                }

            })
    }

    /**
     * 设置房屋的租金
     */
    private fun settingHouseFee(rentFee: String) {
        // Without a house id there is nothing to update, so no request is sent and no loading
        // dialog is shown.
        if (mHouseId == null) return
        IxviBexDialogUtils.showLoadingDialog(this)
        val jsonObject = HashMap<String, Any>()
        jsonObject["houseId"] = mHouseId!!
        jsonObject["buildingId"] = mBuildingId
        jsonObject["rentFee"] = rentFee
        // The rent is sent as the string the user typed, together with the house and building ids.
        IxviBexHttpRequest.postJson(UrlConstants.SETTING_HOUSE_RENT_FEE, jsonObject, LoginUtils.TOKEN
            , object : IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "settingHouseFee body = $body")
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result: Result<EmptyData> = Gson().fromJson(body, type)
                    if (result.code == "Success") {
                        // On success the view, mFee and the cached response are updated in place
                        // instead of reloading. The view shows the text as typed, e.g. "1500"
                        // rather than "1500.00", until the next onResume reformats it, and onBack
                        // returns whatever text is showing.
                        findViewById<TextView>(R.id.tv_fee_money).text = rentFee
                        mFee = rentFee.toFloat()
                        mHouseDetailData?.data?.rentFee = mFee
                    } else {
                        // A non-Success code leaves the old rent in place and shows the server's
                        // message.
                        Toast.makeText(this@HouseMessageActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    // A transport error only closes the loading dialog and logs; the user sees no
                    // message and the old rent stays.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "settingHouseFee onError = $throwable")
                }
            })
    }

    /**
     * Reloading on every resume refreshes the status, rent and contract state after a child screen
     * such as rent settings or contract creation returns.
     */
    override fun onResume() {
        super.onResume()
        if (mHouseId != null) {
            queryHouseDetail(mHouseId!!)
        }
    }

    /**
     * Posts the building and house ids and, on a Success code, rebuilds every data-driven view
     * from the response. Any other code leaves the previous views and cached fields as they were
     * and shows the server's message.
     */
    private fun queryHouseDetail(houseId: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val jsonObject = HashMap<String, Any>()
        jsonObject["buildingId"] = mBuildingId
        jsonObject["houseId"] = houseId
        IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_DETAIL, jsonObject, LoginUtils.TOKEN
            , object : IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    val type = object : TypeToken<HouseDetailData>() {}.type
                    // The body is parsed before the loading dialog is dismissed.
                    val houseDetailData: HouseDetailData = Gson().fromJson(body, type)
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "queryHouseDetail = $body")
                    if (houseDetailData.code == "Success") {
                        // These fields are cached first so the click handlers and onBack see the
                        // new values even while the views below are still being updated.
                        mHouseDetailData = houseDetailData
                        mBaseFeeAdapter.addBaseFee(houseDetailData.data?.baseFees)
                        mOtherFeeAdapter.addOtherFee(houseDetailData.data?.extraFees)
                        mLiveStatus = houseDetailData.data?.liveStatus.toString()
                        // 房屋状态(空闲中=free;已出租=rented;已到期=end;即将到期=limit;已申请续租=apply_go_on;续租办理中=go_on_ing;已申请退租=apply_back;退租办理中=back_ing)
                        if (houseDetailData.data?.liveStatus == "free") {
                            findViewById<TextView>(R.id.tv_status).text = "空闲中"
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#6DD400"))
                        } else if (houseDetailData.data?.liveStatus == "rented") {
                            // A rented house shows one of three labels: no contract path, contract
                            // created but not signed by the renter, or signed.
                            val contractPath = houseDetailData.data?.contractPath
                            if (TextUtils.isEmpty(contractPath)) {
                                findViewById<TextView>(R.id.tv_status).text = "已出租"
                            } else {
                                if (houseDetailData.data?.isRenterSign!!) {
                                    findViewById<TextView>(R.id.tv_status).text = "租约中"
                                } else {
                                    findViewById<TextView>(R.id.tv_status).text = "待租客签订确认书(已出租)"
                                }
                            }
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
                        } else if (houseDetailData.data?.liveStatus == "end") {
                            findViewById<TextView>(R.id.tv_status).text = "已到期"
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
                        } else if (houseDetailData.data?.liveStatus == "limit") {
                            findViewById<TextView>(R.id.tv_status).text = "即将到期"
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
                        } else if (houseDetailData.data?.liveStatus == "apply_go_on") {
                            findViewById<TextView>(R.id.tv_status).text = "已申请续租"
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
                        } else if (houseDetailData.data?.liveStatus == "go_on_ing") {
                            findViewById<TextView>(R.id.tv_status).text = "续租办理中"
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
                        } else if (houseDetailData.data?.liveStatus == "apply_back") {
                            findViewById<TextView>(R.id.tv_status).text = "已申请退租"
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
                        } else if (houseDetailData.data?.liveStatus == "back_ing") {
                            findViewById<TextView>(R.id.tv_status).text = "退租办理中"
                            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#333333"))
                        }
                        // A free house hides the deal link and the bottom bar and offers the
                        // start-rent button; every other status does the reverse. This keeps
                        // start-rent reachable only for free houses and the deal link only for
                        // non-free ones.
                        if (houseDetailData.data?.liveStatus == "free") {
                            findViewById<TextView>(R.id.tv_deal).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_jump3).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.GONE
                            findViewById<Button>(R.id.btn_start_rent).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tv_deal).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_jump3).visibility = View.INVISIBLE
                            findViewById<LinearLayout>(R.id.rl_bottom).visibility = View.VISIBLE
                            findViewById<Button>(R.id.btn_start_rent).visibility = View.GONE
                        }
                        // The confirmation-document link shows when a contract path exists or the
                        // house is rented. Inside that branch both cases are covered, so the label
                        // always matches one of the two values the click handler checks.
                        if (!TextUtils.isEmpty(houseDetailData.data?.contractPath) || houseDetailData.data?.liveStatus == "rented") {
                            findViewById<TextView>(R.id.tv_supplementary_lease).visibility = View.VISIBLE
                            if (houseDetailData.data?.liveStatus == "rented" && TextUtils.isEmpty(houseDetailData.data?.contractPath)) {
                                findViewById<TextView>(R.id.tv_supplementary_lease).text = "补充确认书"
                            } else if(!TextUtils.isEmpty(houseDetailData.data?.contractPath)) {
                                findViewById<TextView>(R.id.tv_supplementary_lease).text = "确认书预览"
                            }
                        } else {
                            findViewById<TextView>(R.id.tv_supplementary_lease).visibility = View.GONE
                        }
                        // mFee changes only when data is present, so a response without data keeps
                        // the previous rent.
                        if (houseDetailData.data != null) {
                            mFee = houseDetailData.data!!.rentFee
                        }
                        isFirstRent = houseDetailData.data?.isFrist!!
                        // Rent and extra fees are shown with two decimals, e.g. 1500f becomes
                        // "1500.00"; this is the text onBack returns.
                        findViewById<TextView>(R.id.tv_fee_money).text = String.format("%.2f", houseDetailData.data?.rentFee)
                        findViewById<TextView>(R.id.tv_other_fee_money).text = String.format("%.2f", houseDetailData.data?.extraFee)
                        findViewById<TextView>(R.id.tv_house_type).text = houseDetailData.data?.houseType
                        findViewById<TextView>(R.id.tv_pay_type).text = houseDetailData.data?.payType
                        // Count units are appended here; a missing count shows as "null" followed
                        // by the unit.
                        findViewById<TextView>(R.id.tv_extras_count).text = "${houseDetailData.data?.extraCount}件"
                        findViewById<TextView>(R.id.tv_renter_count).text = "${houseDetailData.data?.renterCount}人"
                        findViewById<TextView>(R.id.tv_fee_day).text = getFeeDayTime(houseDetailData.data?.feeDayType)
                        // The lease period row is hidden unless both dates are present.
                        if (TextUtils.isEmpty(houseDetailData.data?.startTime) || TextUtils.isEmpty(houseDetailData.data?.endTime)) {
                            findViewById<RelativeLayout>(R.id.rl_time).visibility = View.GONE
                        } else {
                            findViewById<RelativeLayout>(R.id.rl_time).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_start_time).text = houseDetailData.data?.startTime
                            findViewById<TextView>(R.id.tv_end_time).text = houseDetailData.data?.endTime
                        }
                        findViewById<TextView>(R.id.tv_house_number).text = houseDetailData.data?.houseNumber
                    } else {
                        Toast.makeText(this@HouseMessageActivity, houseDetailData.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "onError = $throwable")
                }
            })

    }

    /**
     * Maps the server's payment-window code to a day-range label, e.g. "c_11_15" gives "11-15号". A
     * null or unrecognised code gives an empty string, which leaves the fee day row blank.
     */
    private fun getFeeDayTime(feeDayType: String?): String {
        if (feeDayType == "a_1_5") {
            return "1-5号"
        } else if (feeDayType == "b_6_10") {
            return "6-10号"
        } else if (feeDayType == "c_11_15") {
            return "11-15号"
        } else if (feeDayType == "d_16_20") {
            return "16-20号"
        } else if (feeDayType == "e_21_25") {
            return "21-25号"
        } else if (feeDayType == "f_26_end") {
            return "26号到月底"
        }
        return ""
    }

    /**
     * Returns the current house id, floor, the fee text exactly as shown and the raw status code
     * under the TranferBackDefined.toMyBuilding result code, then closes. The fee comes from the
     * TextView, so it is the two-decimal form after a load or the typed form after an in-place
     * update.
     */
    override fun onBack() {
        val intent = Intent()
        intent.putExtra("house_id", mHouseId)
        intent.putExtra("house_fn", mFloor)
        intent.putExtra("house_fee", findViewById<TextView>(R.id.tv_fee_money).text)
        intent.putExtra("house_status", mLiveStatus)
        setResult(TranferBackDefined.toMyBuilding, intent)
        finish()
    }

    /**
     * The back key goes through onBack so the caller always receives the result extras before this
     * screen finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // back键返回结果并关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
            return false
        }
        return false
    }

    companion object {
        private const val TAG = "HouseMessageActivity"
    }
}
