/*
 * Shows a lease-renewal screen for one house, whose id comes from the "houseId" intent extra, and
 * lets the user pick a new end date and confirm or cancel the renewal. Startup queries the house
 * details. The old lease's end date becomes mStartTime, and the fee lists, payment-day label and
 * extras count are filled from the same response. The end date comes from a fixed-length radio
 * choice through setEndTime or from the bottom time picker, which checks it with isValidTime. Both
 * paths write mEndTime, which stays at the "点击设置" placeholder until set and gates the confirm
 * button. Confirming or deleting posts to the server, then finishes with result code 4 or opens
 * the contract screen.
 */
package com.ixvibex.main.ui.statistics

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.IxviBexHttpRequest.IxviBexRequestCallback
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.ui.building.AdditionalTermsActivity
import com.ixvibex.main.ui.building.CreateContractActivity
import com.ixvibex.main.ui.building.PropertyConfigActivity
import com.ixvibex.main.ui.building.data.BaseFeeAdapter
import com.ixvibex.main.ui.building.data.HouseDetailData
import com.ixvibex.main.ui.building.data.OtherFeeAdapter
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined

import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class LeaseRenewActivity : ImmersionAppCompatActivity() {
    /**
     * Filled once, from the baseFees list of the house-detail response.
     */
    private val mBaseFeeAdapter = BaseFeeAdapter()
    private val mOtherFeeAdapter = OtherFeeAdapter()
    /**
     * Renewal start date as "yyyy-MM-dd", taken from the old lease's end time. While it is empty,
     * setEndTime cannot derive a date.
     */
    private var mStartTime = ""
    /**
     * "点击设置" doubles as the unset sentinel: confirmRenew, isValidTime and the renew button's
     * selected state all compare against this exact string.
     */
    private var mEndTime = "点击设置"
    /**
     * Mode flags read by the picker's select callback to decide which date the picked value
     * replaces; each is cleared only after a valid pick.
     */
    private var mIsStartTime = false
    private var mIsEndTime = false
    private var mTimePickerView: TimePickerView? = null

    private var mHouseId: String = ""


    /**
     * Keeps the last successful detail response.
     */
    private var mHouseDetailData: HouseDetailData? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lease_renew);
        // The !! makes the extra a precondition: without "houseId" this throws and the screen
        // never starts.
        val houseId: String = intent.getStringExtra("houseId")!!
        mHouseId = houseId
        queryHouseDetail(houseId)
        // Cancelling the renewal asks first, naming the house number already loaded into
        // tv_house_number, and only the "确定" button calls deleteHandleHouse.
        findViewById<TextView>(R.id.tv_delete_handle).setOnClickListener(View.OnClickListener {
            IxviBexDialogUtils.showTipsDialog(this@LeaseRenewActivity, "取消操作", "是否取消 " + findViewById<TextView>(R.id.tv_house_number).text+" 续租操作?", "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                override fun ok() {
                    deleteHandleHouse(houseId)
                }

                override fun cancel() {

                }
            })
        })
        findViewById<RecyclerView>(R.id.rv_base_fee).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_other_fee).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_base_fee).adapter = mBaseFeeAdapter
        findViewById<RecyclerView>(R.id.rv_other_fee).adapter = mOtherFeeAdapter
        findViewById<RelativeLayout>(R.id.rl_additional_terms).setOnClickListener(View.OnClickListener {
            val intent = Intent(this, AdditionalTermsActivity::class.java)
            // Request code 2 is matched in onActivityResult to receive the edited remark text.
            startActivityForResult(intent, 2)
        })
        // The renew button looks enabled only once an end date exists; at creation mEndTime is
        // still the placeholder, so it starts unselected.
        findViewById<TextView>(R.id.tv_lease_renew).isSelected = mEndTime.isNotEmpty() && mEndTime != "点击设置"
        findViewById<RadioGroup>(R.id.rg_time).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Fixed choices pass 6, 12 or 24 months. gb_other passes -1, which setEndTime
                // treats as "keep the current end date", so checking gb_other after a picker
                // choice leaves that date in place.
                when (checkedId) {
                    R.id.gb_half_year -> {
                        findViewById<TextView>(R.id.tv_end_time).text = setEndTime(6)
                    }
                    R.id.gb_one_year -> {
                        findViewById<TextView>(R.id.tv_end_time).text = setEndTime(12)
                    }
                    R.id.gb_two_year -> {
                        findViewById<TextView>(R.id.tv_end_time).text = setEndTime(24)
                    }
                    R.id.gb_other -> {
                        findViewById<TextView>(R.id.tv_end_time).text = setEndTime(-1)
                    }
                }
                // Recomputed after every radio change because setEndTime may have just replaced
                // mEndTime.
                findViewById<TextView>(R.id.tv_lease_renew).isSelected = mEndTime.isNotEmpty() && mEndTime != "点击设置"

            }
        })
        findViewById<TextView>(R.id.tv_lease_renew).setOnClickListener(View.OnClickListener {
            confirmRenew(houseId)
        })
        initTimePicker()
        findViewById<TextView>(R.id.tv_end_time).setOnClickListener(View.OnClickListener {
            // The flag must be set before show(), because the picker callback uses it to route the
            // chosen date to mEndTime.
            mIsEndTime = true
            mTimePickerView?.show()
        })
        // Each expand row toggles its arrow icon's selected state and its fee list's visibility
        // together, so the two stay in step only as long as both start in matching states.
        findViewById<RelativeLayout>(R.id.ll_expand_base).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.iv_expand_base).isSelected = !findViewById<ImageView>(R.id.iv_expand_base).isSelected
            if (findViewById<RecyclerView>(R.id.rv_base_fee).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.rv_base_fee).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.rv_base_fee).visibility = View.VISIBLE
            }
        })
        findViewById<RelativeLayout>(R.id.ll_expand_other).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.iv_expand_other).isSelected = !findViewById<ImageView>(R.id.iv_expand_other).isSelected
            if (findViewById<RecyclerView>(R.id.rv_other_fee).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.rv_other_fee).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.rv_other_fee).visibility = View.VISIBLE
            }
        })
        findViewById<RelativeLayout>(R.id.rl_house_extras).setOnClickListener {
            val intent = Intent(this, PropertyConfigActivity::class.java)
            intent.putExtra("houseId", mHouseId)
            intent.putExtra("canEdit", true)
            // The same constant is used as request code and as the expected result code in
            // onActivityResult.
            startActivityForResult(intent, TranferBackDefined.extraSetting)
        }

    }

    private fun confirmRenew(houseId: String?) {
        // Without a chosen end date nothing is sent.
        if (mEndTime == "点击设置") {
            Toast.makeText(this, "请选择续租的结束日期", Toast.LENGTH_SHORT).show()
            return
        }
        // A null houseId silently does nothing, with no loading dialog and no message.
        if (houseId != null) {
            IxviBexDialogUtils.showLoadingDialog(this)
            val map = HashMap<String, Any>()
            map["houseId"] = houseId
            map["buildingId"] = LoginUtils.BUILDING_ID
            map["endTime"] = mEndTime
            IxviBexHttpRequest.postJson(UrlConstants.HANDLE_GO_ON_HOUSE, map, LoginUtils.TOKEN, object : IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "go on house body = $body")
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, type)
                    // Only the literal code "Success" counts as success; any other code shows the
                    // server's message and keeps the screen open.
                    if (result.code == "Success") {
                        IxviBexDialogUtils.showTipsDialog(this@LeaseRenewActivity, "提示", "续租完成，是否签订租约确认书?", "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                            override fun ok() {
                                //打开签合同的界面
                                val intent = Intent(this@LeaseRenewActivity, CreateContractActivity::class.java)
                                // The remark is read from tv_edit at this moment, so it carries
                                // whatever AdditionalTermsActivity last returned.
                                intent.putExtra("houseId", houseId)
                                intent.putExtra("remark", findViewById<TextView>(R.id.tv_edit).text.toString())
                                startActivity(intent)
                                //关闭当前的界面
                                finish()
                            }

                            override fun cancel() {
                                // Result code 4 is also what deleteHandleHouse returns, so the
                                // caller sees the same code for "renewed without contract" and
                                // "deleted".
                                setResult(4)
                                finish()

                            }
                        })
                    } else {
                        Toast.makeText(this@LeaseRenewActivity, result.message, Toast.LENGTH_SHORT).show()
                    }

                }

                // Network failure only closes the loading dialog and logs, with nothing shown to
                // the user.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "go on house throwable = $throwable")
                }
            })
        }
    }

    /**
     * Returns the last day of the month lying `month` months after the start month, and also
     * stores it in mEndTime. Values under 6 return the current mEndTime untouched.
     */
    private fun setEndTime(month: Int): String {
        if (month < 6) {
            return mEndTime
        }
        // With no start date yet, mEndTime is left as it was, possibly still the placeholder.
        if (mStartTime.length > 0) {
            val format = SimpleDateFormat("yyyy-MM-dd")
            val date = format.parse(mStartTime, ParsePosition(0))
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Adding month+1 months, moving to day 1 and stepping back one day lands on the
            // month-end. For a March start and 6 months: +7 gives October, day 1, minus a day
            // gives the last day of September, whatever the start day was.
            calendar.add(Calendar.MONTH, month + 1)
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            mEndTime = format.format(calendar.time)
        }
        return mEndTime;
    }

    /**
     * Returns how many days the "yyyy-MM" month has, via the calendar's actual maximum, so
     * February gives 28 or 29.
     */
    @Throws(ParseException::class)
    private fun getDaysOfMonth(time: String): Int {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM")
        val rightNow = Calendar.getInstance()
        rightNow.setTime(simpleDateFormat.parse(time))
        return rightNow.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * Builds the picker once. Its select callback is shared by both date roles and switches on
     * mIsStartTime / mIsEndTime.
     */
    private fun initTimePicker() {//Dialog 模式下，在底部弹出
        mTimePickerView = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
            // Formatted the same way setEndTime and isValidTime parse, so stored dates stay
            // comparable.
            val time = SimpleDateFormat("yyyy-MM-dd").format(date)
            if (mIsStartTime) {
                if (isValidTime(time,mEndTime)) {
                    mStartTime = time
                    findViewById<RadioGroup>(R.id.rg_time).check(R.id.gb_other)
                } else {
                    Toast.makeText(this@LeaseRenewActivity, "租期错误，租期至少一个月", Toast.LENGTH_SHORT).show()
                    // Returning here skips clearing the flag, so the picker stays in the same mode
                    // for the next try.
                    return
                }
                mIsStartTime = false;
            } else if (mIsEndTime) {
                if (isValidTime(mStartTime,time)){
                    mEndTime = time
                    findViewById<TextView>(R.id.tv_end_time).text = mEndTime
                    // Checking gb_other fires the radio listener when the selection changes. Its
                    // -1 branch keeps this picked date and refreshes the renew button's selected
                    // state.
                    findViewById<RadioGroup>(R.id.rg_time).check(R.id.gb_other)
                } else {
                    Toast.makeText(this@LeaseRenewActivity, "租期错误，租期至少一个月", Toast.LENGTH_SHORT).show()
                    return
                }
                mIsEndTime = false;
            }
            }
        })
        .setTimeSelectChangeListener(object : OnTimeSelectChangeListener {
            override fun onTimeSelectChanged(date: Date?) {
                Log.i("pvTime", "onTimeSelectChanged")
            }
        })
        .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true) //是否显示为对话框样式
        .addOnCancelClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Log.i("pvTime", "onCancelClickListener")
            }
        })
                .setItemVisibleCount(4)
        .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

        // The dialog is present only in dialog mode. Its content is stretched full width and
        // pinned to the bottom, and the window slides up from the bottom over a light dim.
        val dialog = mTimePickerView?.dialog
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            mTimePickerView?.getDialogContainerLayout()?.layoutParams = params
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }
        }
    }

    /**
     * 结束时间须晚于开始时间15天以上；任一时间未设置时视为有效
     */
    private fun isValidTime(startTime: String, endTime: String): Boolean {
        // Any missing date, including the placeholder, counts as valid, so a first pick is never
        // rejected for lack of the other date.
        if (startTime.length == 0 || endTime.length == 0 || endTime == "点击设置") {
            return true
        }
        val format = SimpleDateFormat("yyyy-MM-dd")
        val startDate = format.parse(startTime)
        val endDate = format.parse(endTime)
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        // after() is strict: with a start on day 1, day 16 equals start+15 and is rejected, while
        // day 17 passes.
        calendar.add(Calendar.DAY_OF_MONTH, 15)
        // If the end date parses to null, the pair is treated as valid.
        return endDate?.after(calendar.time) ?: true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // AdditionalTermsActivity signals a saved remark with result code 1, and the remark is
        // shown in tv_edit.
        if (requestCode == 2 && resultCode == 1) {
            findViewById<TextView>(R.id.tv_edit).text = data?.getStringExtra("remark") ?: ""
        } else if (requestCode == TranferBackDefined.extraSetting &&
                resultCode == TranferBackDefined.extraSetting) {
            // When data is null, extraCount is null and the label reads "null件".
            val extraCount = data?.getIntExtra("extra_count", 0)
            findViewById<TextView>(R.id.tv_extras_count).text = "${extraCount}件"
        }
    }

    /**
     * The response supplies both the display fields and the renewal start date. The renewal starts
     * where the current lease ends.
     */
    private fun queryHouseDetail(houseId: String) {
        IxviBexDialogUtils.showLoadingDialog(this@LeaseRenewActivity);
        val map = HashMap<String, Any>()
        map.put("buildingId", LoginUtils.BUILDING_ID)
        map.put("houseId", houseId)
        IxviBexHttpRequest.postJson(UrlConstants.DATA_HOUSE_DETAIL, map, LoginUtils.TOKEN, object : IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                val type = object : TypeToken<HouseDetailData>() {}.type
                var houseDetailData = Gson().fromJson<HouseDetailData>(body, type)
                // The loading dialog closes after parsing. A body Gson cannot map to
                // HouseDetailData would throw before this line.
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "queryHouseDetail = $body")
                if (houseDetailData.code == "Success") {
                    mHouseDetailData = houseDetailData
                    mBaseFeeAdapter.addBaseFee(houseDetailData.data?.baseFees)
                    mOtherFeeAdapter.addOtherFee(houseDetailData.data?.extraFees)
                    findViewById<TextView>(R.id.tv_day).text = "${houseDetailData.data?.endTime}"
                    // The "%.2f" keeps two decimals for the rent and extra-fee totals.
                    findViewById<TextView>(R.id.tv_fee_money).text = String.format("%.2f", houseDetailData.data?.rentFee)
                    findViewById<TextView>(R.id.tv_other_fee_money).text = String.format("%.2f", houseDetailData.data?.extraFee)
                    findViewById<TextView>(R.id.tv_pay_type).text = houseDetailData.data?.payType
                    findViewById<TextView>(R.id.tv_extras_count).text = "${houseDetailData.data?.extraCount}件"
                    // A missing end time leaves mStartTime empty, which disables setEndTime's
                    // derivation.
                    mStartTime = houseDetailData.data?.endTime ?: ""
                    findViewById<TextView>(R.id.tv_start_time).text = mStartTime
                    // Only the label is reset; mEndTime keeps its own value.
                    findViewById<TextView>(R.id.tv_end_time).text = "点击设置"
                    findViewById<TextView>(R.id.tv_pay_time).text = getFeeDayTime(houseDetailData.data?.feeDayType)
                    findViewById<TextView>(R.id.tv_house_number).text = if (houseDetailData.data != null) houseDetailData.data?.houseNumber else null
                } else {
                    Toast.makeText(this@LeaseRenewActivity, houseDetailData.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog();
                Log.i(TAG, "onError = $throwable")
            }
        })
    }


    /**
     * Deletes the in-progress renewal for this house. On "Success" it returns result code 4 and
     * closes; other codes show the server message.
     */
    private fun deleteHandleHouse(houseId: String) {
        IxviBexDialogUtils.showLoadingDialog(this);
        val map = HashMap<String, Any>()
        map.put("houseId", houseId)
        map.put("buildingId", LoginUtils.BUILDING_ID)
        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_DELETE_HOUSE, map, LoginUtils.TOKEN, object : IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog();
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                if (result.code == "Success") {
                    setResult(4)
                    finish()
                } else {
                    Toast.makeText(this@LeaseRenewActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }

            // Failures only close the loading dialog, leaving the screen as it was.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog();
            }
        })
    }

    /**
     * Maps the server's fee-day code to a day-of-month range label. Null or any unrecognised code
     * yields an empty label.
     */
    private fun getFeeDayTime(feeDayType: String?): String {
        if (feeDayType == null) return ""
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
        } else {
            return ""
        }
    }

    companion object {
        /**
         * Log tag shared by the request callbacks.
         */
        private const val TAG = "LeaseRenewActivity"
    }
}
