/*
 * Drives a screen that either sets a login password with an SMS code or changes it with the old
 * password, and the mode is chosen once from the launching intent's title. onCreate picks the
 * mode, shows the fields for it, gives all five inputs one shared watcher and attaches the click
 * handlers. The confirm button's selected flag is the form-valid signal: submit checks it, then
 * checks that both new-password fields match, then posts to the set or the update endpoint.
 * Requesting a code starts a 60-second countdown, run by a main-looper Handler and a
 * self-reposting Runnable that share mCountDown. A result code of 1 from the reset screen also
 * closes this screen.
 */
package com.ixvibex.main.ui.me

import android.content.Intent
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
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast

class ModifyPasswordActivity : ImmersionAppCompatActivity() {
    companion object{
        private const val TAG = "ModifyPasswordActivity"
    }
    /**
     * Seconds left before another code may be requested. A value of 0 allows a request. It becomes
     * 60 only after a successful send, and mRunnable lowers it once per tick.
     */
    private var mCountDown = 0 //短信验证码倒计时
    /**
     * Set only in onCreate from the title, and read by checkConfirmBtnStatus and the submit
     * handler. It stays false when no title extra is passed, so the modify flow is the default.
     */
    private var mIsSettingPsw = false //是否为设置密码流程
    /**
     * Bound to the main looper, so the posted runnable can update views directly.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    //倒计时
    private val mRunnable = object : Runnable {
        // Decrements before it displays, so a start of 60 shows 59s down to 1s. At 0 it stops
        // reposting and restores the label. The click handler's mCountDown == 0 check passes only
        // after this last tick.
        override fun run() {
            findViewById<TextView>(R.id.tv_get_code).text = "${--mCountDown}s"
            if (mCountDown > 0) {
                mHandler.postDelayed(this, 1000L)
            } else {
                findViewById<TextView>(R.id.tv_get_code).text = "获取验证码"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        val title = intent.getStringExtra("title")
        // Visibilities change only when the extra exists; otherwise the layout's own defaults
        // stand while the mode stays modify.
        title?.let {
            findViewById<TextView>(R.id.tv_title).text = title

            //标题如果带设置，则表示处理设置密码流程
            if (it.contains("设置")) {
                mIsSettingPsw = true
                findViewById<RelativeLayout>(R.id.rl_phone_number).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_verity_code).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_old_password).visibility = View.GONE
                findViewById<TextView>(R.id.tv_reset_password).visibility = View.GONE
            } else {
                mIsSettingPsw = false
                findViewById<RelativeLayout>(R.id.rl_phone_number).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_verity_code).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_old_password).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reset_password).visibility = View.VISIBLE
            }
        }

        // All five fields share one watcher, so any edit re-evaluates the whole form, including
        // fields hidden in the current mode.
        findViewById<EditText>(R.id.et_old_password).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_new_password).addTextChangedListener(mTextWatcher)

        //如果忘记密码，跳转重置密码界面
        findViewById<TextView>(R.id.tv_reset_password).setOnClickListener {
            // Request code 1 is the value onActivityResult matches before it closes this screen.
            startActivityForResult(
                Intent(this, ResetPasswordActivity::class.java),
                1
            )
        }

        //获取验证码
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            // A code is sent only when no countdown runs and the phone field is non-empty;
            // "loginpwd" goes as the codeType. In every other case the wait message shows the
            // current mCountDown.
            if (mCountDown == 0 && findViewById<EditText>(R.id.et_phone_number).text.toString().isNotEmpty()) {
                getCode(findViewById<EditText>(R.id.et_phone_number).text.toString(),"loginpwd")
            } else {
                Toast.makeText(this,  "请等待${mCountDown}秒再重试", Toast.LENGTH_SHORT).show()
            }
        }

        //设置或修改密码提交
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Only checkConfirmBtnStatus sets isSelected, so it means every length rule passed.
            // Only after that are the two new passwords compared as exact strings, and the mode
            // picks the request.
            if (it.isSelected) {
                if (findViewById<EditText>(R.id.et_new_password).text.toString() == findViewById<EditText>(R.id.et_confirm_password).text.toString()) {
                    if (mIsSettingPsw) {
                        settingPsw()
                    } else {
                        modifyPsw()
                    }
                } else {
                    Toast.makeText(this, "设置的新密码不一致，请检查后重新输入", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show()
            }
        }

        //清空账号
        findViewById<View>(R.id.iv_input_delete).setOnClickListener {
            // Clearing the field fires the text watcher, which then hides this delete icon again.
            findViewById<EditText>(R.id.et_phone_number).setText("")
        }

        //显示或隐藏设置密码
        findViewById<View>(R.id.iv_setting_eye).setOnClickListener {
            setPasswordShowOrHide(it, findViewById<EditText>(R.id.et_new_password))
        }

        //显示或隐藏确认密码
        findViewById<View>(R.id.iv_confirm_eye).setOnClickListener {
            setPasswordShowOrHide(it, findViewById<EditText>(R.id.et_confirm_password))
        }
    }

    /**
     * Toggling selected state flips between visible and masked password input. Both variants
     * need TYPE_CLASS_TEXT or'd in; the cursor is then moved to the end because changing
     * inputType resets the selection.
     */
    private fun setPasswordShowOrHide(view: View, editText: EditText) {
        view.isSelected = !view.isSelected
        if (view.isSelected) {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        editText.setSelection(editText.text.toString().length)
    }

    //输入监听
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Only this callback does work, so validation runs on every character change; the other
        // two callbacks are empty.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            checkConfirmBtnStatus()
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    //检测确认按钮是否可用
    private fun checkConfirmBtnStatus() {
        // Set mode needs a non-empty code, a phone of exactly 11 characters, and both new
        // passwords of at least 6 characters. For example, a 10-digit phone keeps the button
        // unselected. The old-password field is ignored here.
        if (mIsSettingPsw) {
            findViewById<Button>(R.id.btn_confirm).isSelected =
                findViewById<EditText>(R.id.et_code).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.et_phone_number).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.et_phone_number).text.length == 11 &&
                        findViewById<EditText>(R.id.et_confirm_password).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.et_confirm_password).text.length >= 6 &&
                        findViewById<EditText>(R.id.et_new_password).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.et_new_password).text.length >= 6
        } else {
            // Modify mode needs the old, new and confirm passwords to be at least 6 characters
            // each. Phone and code are not checked.
            findViewById<Button>(R.id.btn_confirm).isSelected =
                findViewById<EditText>(R.id.et_old_password).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.et_old_password).text.length >= 6 &&
                        findViewById<EditText>(R.id.et_confirm_password).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.et_confirm_password).text.length >= 6 &&
                        findViewById<EditText>(R.id.et_new_password).text.isNotEmpty() &&
                        findViewById<EditText>(R.id.et_new_password).text.length >= 6
        }

        // The delete and eye icons follow only whether their own field is empty, whatever the
        // mode.
        findViewById<View>(R.id.iv_input_delete).visibility =
            if (findViewById<EditText>(R.id.et_phone_number).text.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

        findViewById<View>(R.id.iv_setting_eye).visibility = if (findViewById<EditText>(R.id.et_new_password).text.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<View>(R.id.iv_confirm_eye).visibility = if (findViewById<EditText>(R.id.et_confirm_password).text.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    //获取验证码
    private fun getCode(phoneNumber: String, codeType: String) {
        // The loading dialog opens before the request, and both callback paths dismiss it.
        IxviBexDialogUtils.showLoadingDialog(this)
        val parameter: MutableMap<String, String> = HashMap()
        parameter["phoneNumber"] = phoneNumber
        parameter["codeType"] = codeType
        IxviBexHttpRequest.postJson(
            UrlConstants.USER_SEND_CODE,
            parameter,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // The body is parsed as Result<EmptyData>, and only a code equal to "Success"
                    // counts as success.
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result: Result<EmptyData> = Gson().fromJson(body, type)
                    Log.i(TAG, "body = $body")
                    IxviBexDialogUtils.dismissLoadingDialog()
                    if (result.code == "Success") {
                        // The countdown starts only after the server confirms the send. The label
                        // reads 60s at once, and the first tick runs one second later.
                        findViewById<TextView>(R.id.tv_get_code).text = "60s"
                        mCountDown = 60
                        mHandler.postDelayed(mRunnable, 1000L)
                        Toast.makeText(this@ModifyPasswordActivity, "短信发送成功，请查收", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Any other code shows the server's message, and mCountDown stays 0, so
                        // another request is allowed.
                        Toast.makeText(this@ModifyPasswordActivity, result.message.toString(), Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                // A transport error is only logged. With mCountDown still 0, the user can tap
                // again.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "getCode onError $throwable")

                }
            })
    }

    //设置新密码
    private fun settingPsw() {
        // Sends the new password, phone and code. The confirm field is not sent because the submit
        // handler already matched it against the new password.
        IxviBexDialogUtils.showLoadingDialog(this)
        val parameter: MutableMap<String, String> = HashMap()
        parameter["password"] = findViewById<EditText>(R.id.et_new_password).text.toString()
        parameter["phoneNumber"] = findViewById<EditText>(R.id.et_phone_number).text.toString()
        parameter["code"] = findViewById<EditText>(R.id.et_code).text.toString()
        IxviBexHttpRequest.postJson(
            UrlConstants.USER_SET_LOGIN_PASSWORD,
            parameter,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "body = $body")
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result: Result<EmptyData> = Gson().fromJson(body, type)
                    // Success closes the screen; a failure keeps the entered values so the user
                    // can correct them.
                    if (result.code == "Success") {
                        Toast.makeText(this@ModifyPasswordActivity, "密码设置成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@ModifyPasswordActivity, result.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                // On error the dialog closes and the form stays filled for another try.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError throwable = $throwable")
                }
            })
    }

    //修改密码
    private fun modifyPsw() {
        // Sends only the old and new passwords. As with the other two requests, LoginUtils.TOKEN
        // is passed as the third argument to postJson.
        IxviBexDialogUtils.showLoadingDialog(this)
        val parameter: MutableMap<String, String> = HashMap()
        parameter["oldPassword"] = findViewById<EditText>(R.id.et_old_password).text.toString()
        parameter["newPassword"] = findViewById<EditText>(R.id.et_new_password).text.toString()
        IxviBexHttpRequest.postJson(
            UrlConstants.USER_UPDATE_LOGIN_PASSWORD,
            parameter,
            LoginUtils.TOKEN,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "body = $body")
                    val type = object : TypeToken<Result<EmptyData>>() {}.type
                    val result: Result<EmptyData> = Gson().fromJson(body, type)
                    // Same success rule as the other calls: a "Success" code shows a toast and
                    // finishes, and any other code shows the server message.
                    if (result.code == "Success") {
                        Toast.makeText(this@ModifyPasswordActivity, "密码修改成功", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        Toast.makeText(this@ModifyPasswordActivity, result.message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError throwable = $throwable")
                }
            }
        )
    }

    /**
     * Closes only when both the request code and the result code are 1. Any other result from the
     * reset screen leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 1) {
            finish()
        }
    }
}
