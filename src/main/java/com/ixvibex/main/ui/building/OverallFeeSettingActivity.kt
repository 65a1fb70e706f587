/*
 * Lets the user enter a fee change amount, pick one of three month offsets and submit them for the
 * current building. The amount watcher and the date picker each recompute the save button's
 * selected state, which serves as the enabled flag: it is selected only when the amount is
 * non-empty and mMonth is not -1. Save signs the amount from the up radio button and hands it with
 * mMonth to saveFeeChange, which posts JSON with the login token. On a Success code the form is
 * reset and the record screen opens; any other code shows the server message.
 */
package com.ixvibex.main.ui.building

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent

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
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.MoneyValueFilter
import com.ixvibex.main.utils.Toast

class OverallFeeSettingActivity : ImmersionAppCompatActivity() {

    companion object {

        private const val TAG = "OFeeSettingActivity"

    }

    /**
     * Picker labels; the chosen index plus one becomes mMonth, so these three entries map to 1, 2
     * and 3.
     */
    private val mAdjustDate = mutableListOf("下个月后","两个月后", "三个月后")

    /**
     * -1 means no date has been picked yet; it keeps save unselected and is restored after a
     * successful save.
     */
    private var mMonth = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overall_fee_setting)

        // Places the cursor after any preset text in the amount field.
        findViewById<EditText>(R.id.et_money).setSelection(findViewById<EditText>(R.id.et_money).text.length)

        // Tapping anywhere on the edit row focuses the amount field and raises the keyboard.
        findViewById<RelativeLayout>(R.id.rl_edit).setOnClickListener {

            EditTextUtils.showSoftInputFromWindow(findViewById(R.id.et_money))

        }

        findViewById<EditText>(R.id.et_money).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) { }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

            // Re-checks readiness on every edit, since both an amount and a picked month are
            // required.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<Button>(R.id.btn_save).isSelected = s.isNotEmpty() && mMonth != -1
            }
        })


        // Restricts input to money values with at most two decimals, e.g. 12.34.
        findViewById<EditText>(R.id.et_money).filters = arrayOf<InputFilter>(MoneyValueFilter().setDigits(2))

        findViewById<RelativeLayout>(R.id.rl_adjust_date).setOnClickListener {

            showPickerView(mAdjustDate, null, "预调整日期", object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    findViewById<TextView>(R.id.tv_date).text = mAdjustDate[options1]
                    // Maps index to month number: choosing index 1 stores 2.
                    mMonth = options1+1

                    // Repeats the readiness check here because picking a date does not trigger the
                    // text watcher.
                    findViewById<Button>(R.id.btn_save).isSelected =
                    findViewById<EditText>(R.id.et_money).text.toString().isNotEmpty() && mMonth != -1

                }
            })

        }

        findViewById<RelativeLayout>(R.id.rl_adjust_record).setOnClickListener {
            startActivity(Intent(this, OverallAdjustRecordActivity::class.java))
        }

        findViewById<Button>(R.id.btn_save).setOnClickListener {

            // isSelected stands in for enabled, so taps before both inputs are set do nothing.
            if (!findViewById<Button>(R.id.btn_save).isSelected)
                return@setOnClickListener

            // Sign multiplier: up keeps the amount positive, otherwise it is negated, so 12.5 with
            // down checked is sent as -12.5.
            val type = if (findViewById<RadioButton>(R.id.rb_up).isChecked)
                1
            else
                -1

            val fee = findViewById<EditText>(R.id.et_money).text.toString().toFloat() * type

            saveFeeChange(fee, mMonth)

        }

    }

    /**
     * Shows a loading dialog, posts the change for LoginUtils.BUILDING_ID with the login token,
     * and dismisses the dialog in both callbacks.
     */
    private fun saveFeeChange(fee: Float, month: Int) {

        IxviBexDialogUtils.showLoadingDialog(this)

        val map = hashMapOf<String, Any>()
        map["buildingId"] = LoginUtils.BUILDING_ID
        map["changeMonth"] = month
        map["changeFee"] = fee

        IxviBexHttpRequest.postJson(UrlConstants.SETTING_FEE_CHANGE, map, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {

                    IxviBexDialogUtils.dismissLoadingDialog()

                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, type)
                    // Only the literal code Success counts as saved.
                    if (result.code == "Success") {
                        // Returns the form to its unpicked state so another submission needs fresh
                        // input; clearing the text also re-runs the watcher.
                        findViewById<TextView>(R.id.tv_date).text = "请选择调整日期"
                        mMonth = -1
                        findViewById<Button>(R.id.btn_save).isSelected = false
                        findViewById<EditText>(R.id.et_money).setText("")
                        startActivity(Intent(this@OverallFeeSettingActivity, OverallAdjustRecordActivity::class.java))
                    } else {
                        Toast.makeText(this@OverallFeeSettingActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                // Failures are only logged, and the form keeps its values so the user can submit
                // again.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError = $throwable")
                }
            })

    }


    /**
     * Builds and shows an options picker with black divider and centre text at size 20; the
     * listener receives the chosen indices.
     */
    fun showPickerView(optionsList1: List<String>, optionsList2: List<String>?, title: String, listener: OnOptionsSelectListener?) {
        //条件选择器
        val pvOptions = OptionsPickerBuilder(this, listener)
            .setTitleText(title)
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .build<Any>()
        pvOptions.setNPicker(optionsList1, optionsList2, null)
        // Pre-highlights index 2 of the first column; mMonth changes only when the listener fires
        // on confirm.
        pvOptions.setSelectOptions(2, 1, 0)
        pvOptions.show()
    }

}
