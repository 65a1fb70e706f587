/*
 * Lets a user reset the login password with a phone number and an SMS code. First a send-code
 * request goes out with code type "loginpwd", and then a set-password request carries the new
 * password, the phone number and the code. One TextWatcher on four fields calls
 * checkConfirmBtnStatus on every change, which updates the confirm button's selected flag and the
 * visibility of the clear and eye icons. The confirm click then uses that flag as its gate.
 * mCountDown is shared by the code click, the send callback and mRunnable, so a nonzero value
 * blocks new requests until the runnable counts it down to zero.
 */
package com.ixvibex.main.ui.me

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast

class ResetPasswordActivity : ImmersionAppCompatActivity() {

    /**
     * Seconds left before another code may be requested, where 0 means allowed. It is set to 60
     * only after a successful send and lowered only by mRunnable.
     */
    private var mCountDown = 0
    private val mHandler = Handler(Looper.getMainLooper())
    private val mRunnable: Runnable by lazy { object : Runnable{
        override fun run() {
            findViewById<TextView>(R.id.tv_get_code).apply {
                mCountDown --
                text = "${mCountDown}s"
                if (mCountDown > 0) {
                    // It reposts only while the count is above zero, so the chain stops on its
                    // own. Every tick runs on the main looper through mHandler.
                    mHandler.postDelayed(this@ResetPasswordActivity.mRunnable, 1000)
                } else {
                    text = "获取验证码"
                }
            }
        }
    } }
    /**
     * One instance is attached to the phone, code and both password fields, and only onTextChanged
     * acts.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {

            checkConfirmBtnStatus()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    private fun checkConfirmBtnStatus() {
        // The code must be exactly 6 characters, the phone exactly 11, and each password at least
        // 6, so each "> 0" check is already implied by its partner. Lengths count untrimmed text.
        // The two passwords are not compared here, since that happens on the confirm click.
        findViewById<Button>(R.id.btn_confirm).isSelected = findViewById<EditText>(R.id.et_code).text.length > 0
                && findViewById<EditText>(R.id.et_code).text.length == 6
                && findViewById<EditText>(R.id.et_phone_number).text.length > 0
                && findViewById<EditText>(R.id.et_phone_number).text.length == 11
                && findViewById<EditText>(R.id.et_confirm_password).text.length > 0
                && findViewById<EditText>(R.id.et_confirm_password).text.length >= 6
                && findViewById<EditText>(R.id.et_new_password).text.length > 0
                && findViewById<EditText>(R.id.et_new_password).text.length >= 6
        // Each icon is visible only while its own field has text.
        findViewById<View>(R.id.iv_input_delete).visibility =
            if (findViewById<EditText>(R.id.et_phone_number).text.length > 0)
                View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_setting_eye).visibility =
            if (findViewById<EditText>(R.id.et_new_password).text.length > 0)
                View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_confirm_eye).visibility =
            if (findViewById<EditText>(R.id.et_confirm_password).text.length > 0)
                View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        // 获取验证码
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val phoneNumber = findViewById<EditText>(R.id.et_phone_number).text.toString()
                // Only the trimmed length is checked, so "13800000000 " passes with its trailing
                // space kept in the text read below.
                if (phoneNumber.trim().length != 11) {
                    Toast.makeText(this@ResetPasswordActivity, "请输入11位手机号码", Toast.LENGTH_SHORT).show()
                    return
                }
                // A running countdown blocks the request and tells the user how many seconds
                // remain instead.
                if (mCountDown == 0 && findViewById<EditText>(R.id.et_phone_number).text.toString().isNotEmpty()) {
                    getCode(phoneNumber = findViewById<EditText>(R.id.et_phone_number).text.toString(), codeType = "loginpwd")
                } else {
                    Toast.makeText(this@ResetPasswordActivity, "请等待${mCountDown}秒再重试", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // 确认新密码
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The selected flag set by checkConfirmBtnStatus is the only completeness gate, so
                // the button still reacts when unselected and shows a prompt.
                if (findViewById<Button>(R.id.btn_confirm).isSelected) {
                    // Exact string equality with no trimming, so a trailing space makes the
                    // passwords differ.
                    if (findViewById<EditText>(R.id.et_new_password).text.toString() == findViewById<EditText>(R.id.et_confirm_password).text.toString()) {
                        settingPsw()
                    } else {
                        Toast.makeText(this@ResetPasswordActivity, "设置的新密码不一致，请检查后重新输入", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@ResetPasswordActivity, "请填写完整信息", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // 验证码相关
        findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(mTextWatcher)

        // 设置密码 确认密码 改变
        findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_new_password).addTextChangedListener(mTextWatcher)

        // 删除
        findViewById<View>(R.id.iv_input_delete).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Setting empty text fires mTextWatcher, which hides this icon and deselects the
                // confirm button.
                findViewById<EditText>(R.id.et_phone_number).setText("")
            }
        })

        // 新密码密文或显示
        findViewById<View>(R.id.iv_setting_eye).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setPasswordShowOrHide(v!!, findViewById<EditText>(R.id.et_new_password))
            }
        })

        // 确认密码密文或显示
        findViewById<View>(R.id.iv_confirm_eye).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setPasswordShowOrHide(v!!, findViewById<EditText>(R.id.et_confirm_password))
            }
        })
    }

    /**
     * The eye icon's selected state records whether the password is shown, and each click flips it
     * and switches the field between visible and masked password input.
     */
    private fun setPasswordShowOrHide(v: View, editText: EditText) {
        v.isSelected = !v.isSelected
        if (v.isSelected) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Changing inputType can move the caret, so it is placed back at the end of the current
        // text.
        editText.setSelection(editText.text.toString().length)
    }

    private fun getCode(phoneNumber : String, codeType : String) {
        // The loading dialog is shown before posting, and both callbacks dismiss it.
        IxviBexDialogUtils.showLoadingDialog(this)
        val hashMap = HashMap<String, Any>()
        hashMap["phoneNumber"] = phoneNumber
        hashMap["codeType"] = codeType
        IxviBexHttpRequest.postJson(UrlConstants.USER_SEND_CODE, hashMap, LoginUtils.TOKEN, object :IxviBexHttpRequest.IxviBexRequestCallback{
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                // An anonymous TypeToken keeps the generic Result<EmptyData> type at runtime so
                // Gson can fill it.
                val typeToken = object : TypeToken<Result<EmptyData>>(){}.type
                val result = Gson().fromJson<Result<EmptyData>>(body, typeToken)
                Log.i(TAG, "body = $body")

                IxviBexDialogUtils.dismissLoadingDialog()
                if (result.code == "Success") {
                    // 60秒
                    findViewById<TextView>(R.id.tv_get_code).text = "60s"
                    mCountDown = 60
                    mHandler.postDelayed(mRunnable, 1000)
                    Toast.makeText(this@ResetPasswordActivity, "短信发送成功，请查收", Toast.LENGTH_SHORT).show()
                } else {
                    // On failure the server's message is shown and the countdown stays at 0, so
                    // the user may request again.
                    Toast.makeText(this@ResetPasswordActivity, result.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                // Errors are only logged, with no toast and no countdown, so the code button stays
                // usable.
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "getCode onError $throwable")
            }

        })
    }

    // 设置密码
    private fun settingPsw() {
        // Field values are read at send time, after the confirm click has checked lengths and that
        // the passwords match.
        IxviBexDialogUtils.showLoadingDialog(this)
        val hashMap = HashMap<String, Any>()
        hashMap["password"] = findViewById<EditText>(R.id.et_new_password).text.toString()
        hashMap["phoneNumber"] = findViewById<EditText>(R.id.et_phone_number).text.toString()
        hashMap["code"] = findViewById<EditText>(R.id.et_code).text.toString()
        IxviBexHttpRequest.postJson(UrlConstants.USER_SET_LOGIN_PASSWORD, hashMap, LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback{
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "body = $body")
                    val typeToken = object : TypeToken<Result<EmptyData>>(){}.type
                    val result = Gson().fromJson<Result<EmptyData>>(body, typeToken)
                    if (result.code == "Success") {
                        Toast.makeText(this@ResetPasswordActivity, "密码设置成功", Toast.LENGTH_SHORT).show()
                        // Result code 1 tells the caller that the password was changed before this
                        // screen closes.
                        setResult(1)
                        finish()
                    } else {
                        Toast.makeText(this@ResetPasswordActivity, result.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    // On a network error the form keeps its input and the user can press confirm
                    // again.
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError throwable = $throwable")
                }

            })
    }

    companion object {
        /**
         * Log tag shared by both request callbacks.
         */
        private const val TAG: String = "ResetPasswordActivity"
    }
}
