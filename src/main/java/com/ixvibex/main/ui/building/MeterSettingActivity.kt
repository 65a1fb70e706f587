/*
 * Screen for one house's meter that sets how many digits its reading has and resets the reading,
 * sending each change to the server and handing the outcome back to the calling screen. onCreate
 * reads the fee type, house id, length and floor from the launching intent and shows the current
 * length. Picking a new length from the wheel picker posts it, and mLength and the label change
 * only after the server answers "Success". The reset button asks for confirmation first, then
 * posts a reset and keeps the returned record. Leaving by back packs house id, length, floor and
 * any reset record into the result intent.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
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
import com.ixvibex.main.ui.building.data.RecordListData
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.utils.TranferBackDefined
import kotlinx.android.synthetic.main.activity_meter_setting.*

class MeterSettingActivity : ImmersionAppCompatActivity() {
    // 表数长度
    private var mLength: Int? = null
    // Picker index i stands for a length of i + 4, so index 2 ("6位") means 6 digits.
    private val mLengthOptions = mutableListOf("4位", "5位", "6位", "7位", "8位")
    private var mHouseId =""
    // Read from the "floor" extra and returned unchanged in onBack; nothing else here uses it.
    private var mFn =0
    private var mFeeType =""
    // Set only after a successful reset, so a non-null value tells onBack to attach the record.
    var mResetData: RecordListData.DataBean.ListBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_setting)
        mFeeType = intent.getStringExtra("feeType")
        mHouseId = intent.getStringExtra("houseId")
        // getIntExtra falls back to 0 when the extra is missing, and updateLength treats 0 as not
        // yet chosen.
        mLength = intent.getIntExtra("length",0)
        mFn = intent.getIntExtra("floor",0)
        updateLength()

        rl_length.setOnClickListener {
            // 第一项对应4位,故选中序号加4即为位数
            showPickerView(mLengthOptions, null, "表读数长度", OnOptionsSelectListener { options1, option2, options3, v -> when {
                // A request goes out only when the picked length differs from the current one:
                // with mLength 6, index 2 (6) does nothing, while index 3 sends len=7.
                mLength == null||mLength!=options1 + 4 -> setRecordLength(options1 + 4) } })
        }
        tv_reset.setOnClickListener {
            IxviBexDialogUtils.showTipsDialog(this,"是否重置该抄表数?", "表的读数将恢复到上一次抄表数","确定","取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                override fun ok() {
                    resetRecord();
                }

                override fun cancel() {
                }
            })
        }
    }

    // 更新表数长度显示
    private fun updateLength() {
        // Anything not above zero shows the grey prompt; a set value such as 6 shows "6位" in blue.
        if (mLength != null && mLength!! > 0) {
            tv_length.text = mLength.toString() + "位"
            tv_length.setTextColor(Color.parseColor("#3587FE"))
        } else {
            tv_length.setTextColor(Color.parseColor("#999999"))
            tv_length.text = "请选择位数"
        }
    }

    //楼栋编号,房屋编号,表类型,len表读数字符串长度
    private fun setRecordLength(len: Int) {
        // The loading dialog is closed in both callbacks, so it stays up until the request
        // finishes.
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, String>()
        map["buildingId"] =LoginUtils.BUILDING_ID.toString()
        map["houseId"] = mHouseId
        map["feeType"] = mFeeType
        map["len"] = len.toString()
        IxviBexHttpRequest.postJson(UrlConstants.DATA_RECORD_LENGTH, map,
                LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            // On a network error only the dialog closes; the length and label keep their old value
            // and no message is shown.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }

            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val result = Gson().fromJson<Result<EmptyData>>(body, type)
                // Success is an exact match on the code string; any other code shows the server's
                // message and leaves mLength unchanged.
                if (result.code == "Success") {
                    mLength = len
                    updateLength()
                    Toast.makeText(this@MeterSettingActivity, "设置成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@MeterSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    // Posts the same house and fee-type fields as setRecordLength but without len, and the reply
    // carries the record as it stands after the reset.
    private fun resetRecord(){
        IxviBexDialogUtils.showLoadingDialog(this)
        val map = HashMap<String, String>()
        map["buildingId"] =LoginUtils.BUILDING_ID.toString()
        map["houseId"] = mHouseId
        map["feeType"] = mFeeType
        IxviBexHttpRequest.postJson(UrlConstants.DATA_RESET_RECORD, map,
                LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
            }

            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val type = object : TypeToken<Result<RecordListData.DataBean.ListBean>>() {}.type
                val result = Gson().fromJson<Result<RecordListData.DataBean.ListBean>>(body, type)
                if (result.code == "Success") {
                    // Not shown on this screen; it only travels back to the caller through onBack.
                    mResetData = result.data
                    Toast.makeText(this@MeterSettingActivity, "重置成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@MeterSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun showPickerView(optionsList1: List<String>, optionsList2: List<String>?, title: String,
                       listener: OnOptionsSelectListener) {
        val pvOptions = OptionsPickerBuilder(this, listener).setTitleText(title).setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK).setContentTextSize(20).build<String>()
        pvOptions.setNPicker(optionsList1, optionsList2, null)
        // The first column always opens on index 2 ("6位"), whatever length is currently set.
        pvOptions.setSelectOptions(2, 1, 0)
        pvOptions.show()
    }

    override fun onBack() {
        val intent = Intent()
        intent.putExtra("houseId", mHouseId)
        intent.putExtra("length", mLength)
        intent.putExtra("floor", mFn)
        if (mResetData != null) {
            val bundle = Bundle()
            bundle.putParcelable("resetData", mResetData)
            intent.putExtras(bundle)
        }
        // The caller receives TranferBackDefined.extraSetting as the result code instead of
        // RESULT_OK, so it has to check for that value.
        setResult(TranferBackDefined.extraSetting, intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when{
            // Sending the back key through onBack makes sure the result is set before the activity
            // finishes.
            keyCode ==KeyEvent.KEYCODE_BACK-> onBack()
        }
        return false
    }
}
