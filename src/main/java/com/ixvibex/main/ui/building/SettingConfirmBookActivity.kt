/*
 * Builds a contract confirmation screen from intent extras: start and end time, house id, current
 * time, deposit and remark. The user can change the deposit and the partial-month rent through
 * input dialogs and then post them to the create-contract endpoint. The two amounts live in
 * mDeposit and mFee, which the dialog callbacks and the submit handler share. Each edit rewrites
 * its own label and the total, shown as mDeposit + mFee to two decimals. Submitting first asks for
 * confirmation, then shows a loading dialog that both request callbacks dismiss; a "Success" code
 * opens CreateContractSuccessActivity and closes this screen, and any other code toasts the server
 * message.
 */
package com.ixvibex.main.ui.building

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.R
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.Toast

/**拟签约确认书配置
 */
class SettingConfirmBookActivity : ImmersionAppCompatActivity() {

    /**
     * Deposit amount, starting at 0; it is set from the "assurance" extra or the deposit dialog
     * and sent to the server as "assurance".
     */
    private var mDeposit: Float = 0.0f
    /**
     * Partial-month rent; only the second input dialog changes it, and it is sent as
     * "firstRentFee".
     */
    private var mFee: Float = 0.0f
    /**
     * Remark taken from the "remark" extra and sent unchanged; it is empty when the extra is
     * absent.
     */
    private var mRemark: String = ""

    companion object {
        private const val TAG = "SettingConfirmBookActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_confirm_book)

        val startTime: String? = getIntent().getStringExtra("startTime")
        val endTime: String? = getIntent().getStringExtra("endTime")
        val houseId: String? = getIntent().getStringExtra("houseId")
        val currentTime: String? = getIntent().getStringExtra("currentTime")
        val assurance: String? = getIntent().getStringExtra("assurance")
        if (assurance != null) {
            // mFee is still 0 at this point, so the total equals the deposit: an "assurance" of
            // "1500" shows 1500.00 in both labels.
            mDeposit = assurance.toFloat()
            findViewById<TextView>(R.id.tv_deposit).setText(String.format("%.2f", mDeposit))
            findViewById<TextView>(R.id.tv_total).setText(String.format("%.2f", mDeposit + mFee))
        }
        if (currentTime != null) {
            findViewById<TextView>(R.id.tv_current_time).setText(currentTime)
            findViewById<TextView>(R.id.tv_pay_time).setText(currentTime)
        }
        mRemark = getIntent().getStringExtra("remark") ?: ""
        findViewById<TextView>(R.id.tv_start_time).setText(startTime)
        findViewById<TextView>(R.id.tv_end_time).setText(endTime)
        // Tapping this row opens the deposit input dialog; the saved text replaces mDeposit and
        // refreshes the deposit and total labels.
        findViewById<RelativeLayout>(R.id.rl_pay_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IxviBexDialogUtils.showInputDialog(this@SettingConfirmBookActivity, "租房押金", "设置租房押金金额", "在此输入金额", "保存", object : IxviBexDialogUtils.OnInputContentListener {
                    override fun onInputContent(inputContent: String) {
                        // An entry that is not a number, such as "12,5", is ignored and the values
                        // keep their previous state.
                        mDeposit = inputContent.toFloatOrNull() ?: return
                        findViewById<TextView>(R.id.tv_deposit).setText(String.format("%.2f", mDeposit))
                        findViewById<TextView>(R.id.tv_total).setText(String.format("%.2f", mDeposit + mFee))
                    }
                })
            }
        })

        // This row edits the partial-month rent in the same way as the deposit dialog. For
        // example, a deposit of 1500 with input "300.5" shows a fee of 300.50 and a total of
        // 1800.50.
        findViewById<RelativeLayout>(R.id.rl_under_full_pay_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IxviBexDialogUtils.showInputDialog(this@SettingConfirmBookActivity, "未满月租金", "设置未满月租金金额", "在此输入金额", "保存", object : IxviBexDialogUtils.OnInputContentListener {
                    override fun onInputContent(inputContent: String) {
                        mFee = inputContent.toFloatOrNull() ?: return
                        findViewById<TextView>(R.id.tv_fee).setText(String.format("%.2f", mFee))
                        findViewById<TextView>(R.id.tv_total).setText(String.format("%.2f", mDeposit + mFee))
                    }
                })
            }
        })

        findViewById<TextView>(R.id.btn_create_confirm_book).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                IxviBexDialogUtils.showTipsDialog(this@SettingConfirmBookActivity, "创建确认书?", "是否创建确认书?", "确定", "取消", object : IxviBexDialogUtils.OnDialogBtnListener {
                    override fun ok() {
                        IxviBexDialogUtils.showLoadingDialog(this@SettingConfirmBookActivity)

                        // The amounts are read from the fields when OK is tapped, so the server
                        // gets the last values saved through the dialogs, sent as Float.
                        val map = HashMap<String, Any>()
                        map.put("houseId", houseId!!)
                        map.put("buildingId", LoginUtils.BUILDING_ID)
                        map.put("firstRentFee", mFee)
                        map.put("assurance", mDeposit)
                        map.put("remark", mRemark)

                        IxviBexHttpRequest.postJson(UrlConstants.HANDLE_CREATE_CONTRACT, map, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
                            override fun onSuccess(body: String) {
                                IxviBexDialogUtils.dismissLoadingDialog()
                                Log.i("------", "create contract body = " + body)

                                // The anonymous TypeToken subclass keeps the generic
                                // Result<String> type at runtime, so Gson can fill data as a
                                // String.
                                val type = object : TypeToken<Result<String>>() {}.getType()
                                val result = Gson().fromJson<Result<String>>(body, type)
                                // Only the exact code "Success" counts; the returned data string
                                // goes on as the "data" extra, and finish() removes this screen
                                // from the back stack.
                                if (result.code == "Success") {
                                    val intent = Intent(this@SettingConfirmBookActivity, CreateContractSuccessActivity::class.java)
                                    intent.putExtra("data", result.data)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    Toast.makeText(this@SettingConfirmBookActivity, result.message, Toast.LENGTH_LONG).show()
                                }
                            }

                            override fun onError(throwable: Throwable) {
                                // Only the loading dialog is closed, so the user stays on this
                                // screen and can submit again.
                                IxviBexDialogUtils.dismissLoadingDialog()
                            }
                        })

                    }

                    override fun cancel() {
                    }
                })
            }
        })
    }
}
