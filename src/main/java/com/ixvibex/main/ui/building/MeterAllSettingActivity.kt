/*
 * Lets the user pick a meter reading length of 4 to 8 digits for one fee type and saves it for the
 * whole building. The fee type arrives in the feeType extra. It is sent with the chosen length and
 * LoginUtils.BUILDING_ID. On a Success code the screen opens MeterReadingRecordActivity with the
 * same fee type and closes; otherwise it shows the server message. mLength holds the picked value,
 * with 0 meaning none chosen, and updateLength redraws the label from it.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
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
import com.ixvibex.main.utils.Toast
import java.lang.reflect.Type

class MeterAllSettingActivity : ImmersionAppCompatActivity() {

    /**
     * Digits chosen, 0 until the picker is used; it is also sent as len on confirm, so confirming
     * before picking sends "0".
     */
    var mLength: Int = 0
    /**
     * Entry i stands for i + 4 digits.
     */
    val mLengthOptions = mutableListOf("4位", "5位", "6位", "7位", "8位")
    private var mFeeType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meter_all_setting)
        mFeeType = intent.getStringExtra("feeType")
        updateLength()
        findViewById<RelativeLayout>(R.id.rl_length).setOnClickListener {
            showPickerView(mLengthOptions, null, "表读数长度", OnOptionsSelectListener { options1, option2, options3, _ ->
                mLength = options1 + 4
                updateLength()
            })
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener { setRecordLength(mLength) }

    }

    /**
     * Shows the count in blue when one is set, or a grey placeholder while mLength is 0.
     */
    fun updateLength() {
        if (mLength > 0) {
            findViewById<TextView>(R.id.tv_length).text = "$mLength" + "位"
            findViewById<TextView>(R.id.tv_length).setTextColor(Color.parseColor("#3587FE"))
        } else {
            findViewById<TextView>(R.id.tv_length).setTextColor(Color.parseColor("#999999"))
            findViewById<TextView>(R.id.tv_length).text = "请选择位数"
        }
    }

    private fun setRecordLength(len: Int) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val hashMap = HashMap<String, String>()
        hashMap["buildingId"] = LoginUtils.BUILDING_ID.toString()
        hashMap["feeType"] = mFeeType
        hashMap["len"] = len.toString()

        IxviBexHttpRequest.postJson(UrlConstants.DATA_RECORD_ALL_LENGTH, hashMap, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {

            override fun onSuccess(s: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                val beanType: Type = object : TypeToken<Result<EmptyData>>() {}.type
                val resultData: Result<EmptyData> = Gson().fromJson(s, beanType)
                // Only the exact code "Success" counts as saved; any other code shows
                // resultData.message.
                if (resultData.code == "Success") {
                    Toast.makeText(this@MeterAllSettingActivity, "设置成功", Toast.LENGTH_SHORT).show()
                    val intent = Intent(this@MeterAllSettingActivity, MeterReadingRecordActivity::class.java)
                    intent.putExtra("feeType", mFeeType)
                    startActivity(intent)
                    finish()
                } else {
                    Toast.makeText(this@MeterAllSettingActivity, resultData.message, Toast.LENGTH_SHORT).show()
                }
            }

            // A failed request only closes the dialog; no message is shown and the screen stays
            // open.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()

            }

        })
    }

    /**
     * 仪表数长度设置弹框
     */
    fun showPickerView(optionsList1: MutableList<String>, optionsList2: MutableList<String>?, title: String,
                       listener: OnOptionsSelectListener) {
        val pvOptions: OptionsPickerView<Any> = OptionsPickerBuilder(this, listener)
                .setTitleText(title)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<Any>()
        pvOptions.setNPicker(optionsList1, optionsList2, null)
        // Opens with the first column on index 2, which in mLengthOptions is "6位", whatever
        // mLength currently holds.
        pvOptions.setSelectOptions(2, 1, 0)
        pvOptions.show()
    }
}
