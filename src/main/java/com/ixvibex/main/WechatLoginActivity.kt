/*
 * Runs a registration form that links a WeChat unionid, taken from the launching intent, to a
 * phone number and password, and then logs the user in. Each edit to the four required fields
 * refreshes the finish button's selected state and the eye and clear icons. The code button posts
 * a send-code request and starts a 60-second countdown driven by a main-thread Handler. The finish
 * button validates the fields, posts a create-user request and on success chains to a token
 * request, which stores the token and opens HomeActivity in a fresh task. A camera-gated QR scan
 * fills the invite field from the scanner's result.
 */
package com.ixvibex.main

import android.Manifest
import android.app.Activity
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
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.LoginData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import com.yzq.zxinglibrary.android.CaptureActivity

class WechatLoginActivity : ImmersionAppCompatActivity() {
    /**
     * Seconds left before another code may be requested; 0 means no countdown is running, which is
     * what the code button's click handler checks. getCode sets it to 60 on success and mRunnable
     * decrements it.
     */
    private var mCountDown = 0
    /**
     * Read from the intent's "unionid" extra in onCreate; registerByWx does nothing while it is
     * null, and login sends it as the external token.
     */
    private var mUnionid: String? = null
    /**
     * One shared watcher, attached in initView to the phone, code and both password fields, so any
     * edit to them re-runs updateFinishBtnState.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateFinishBtnState()
        }

        override fun afterTextChanged(s: Editable) {}
    }
    /**
     * Bound to the main looper so countdown ticks run on the UI thread and can update the label
     * directly.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Each tick decrements before showing the value, so starting from 60 the first tick shows
     * "59s" one second after the request succeeds; it reposts itself every 1000 ms until the count
     * reaches 0, then restores the request-code label.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            val codeView = findViewById<TextView>(R.id.tv_get_code)
            mCountDown -= 1
            codeView.text = "$mCountDown" + "s"
            if (mCountDown > 0) {
                mHandler.postDelayed(this, 1000)
            } else {
                codeView.text = "获取验证码"
            }
        }
    }

    /**
     * Marks the finish button selected only when the phone field holds exactly 11 characters, the
     * code is non-empty and each password has at least 6 characters; a 10-digit number, for
     * example, leaves it unselected. Password equality is checked later, by isInvalidPassword at
     * click time. Each eye icon and the clear icon are shown only while their field has text.
     */
    private fun updateFinishBtnState() {
        val finishBtnView = findViewById<Button>(R.id.btn_finish)
        var isSelect = false
        if (findViewById<EditText>(R.id.et_phone_number).text.toString().length > 0) {
            if (findViewById<EditText>(R.id.et_phone_number).text.length == 11
                && findViewById<EditText>(R.id.et_code).text.toString().length > 0
                && (findViewById<EditText>(R.id.et_setting_password).text.toString().length > 0
                        && findViewById<EditText>(R.id.et_setting_password).text.length >= 6)
                && (findViewById<EditText>(R.id.et_confirm_password).text.toString().length > 0
                        && findViewById<EditText>(R.id.et_confirm_password).text.length >= 6)
            ) {
                isSelect = true
            }
        }
        finishBtnView.isSelected = isSelect
        findViewById<View>(R.id.iv_setting_eye).visibility = if (findViewById<EditText>(R.id.et_setting_password).text.length > 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_confirm_eye).visibility =
            if (findViewById<EditText>(R.id.et_confirm_password).text.length > 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_input_delete).visibility =
            if (findViewById<EditText>(R.id.et_phone_number).text.length > 0) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_login)
        initView()
        mUnionid = intent.getStringExtra("unionid")
        // This variable is reused: each new listener is attached to its view before the variable
        // is reassigned, so every view keeps its own listener.
        var onClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                // A request goes out only when no countdown is running and a phone number is
                // entered; in every other case, including an empty phone field with the count at
                // 0, the wait toast shows the current count.
                if (mCountDown == 0) {
                    if (findViewById<EditText>(R.id.et_phone_number).text.toString().length > 0) {
                        getCode(findViewById<EditText>(R.id.et_phone_number).text.toString())
                        return
                    }
                }
                Toast.makeText(this@WechatLoginActivity, "请等待" + mCountDown + "秒再重试", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener(onClickListener)
        onClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                startCaptureActivity()
            }
        }
        findViewById<ImageView>(R.id.iv_scan_qr_code).setOnClickListener(onClickListener)
        onClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clearing the text fires mTextWatcher, which then hides this clear icon and
                // deselects the finish button.
                findViewById<EditText>(R.id.et_phone_number).setText("")
            }
        }
        findViewById<View>(R.id.iv_input_delete).setOnClickListener(onClickListener)
        onClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                setPasswordShowOrHide(view, findViewById(R.id.et_setting_password))
            }
        }
        findViewById<View>(R.id.iv_setting_eye).setOnClickListener(onClickListener)
        onClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                setPasswordShowOrHide(view, findViewById(R.id.et_confirm_password))
            }
        }
        findViewById<View>(R.id.iv_confirm_eye).setOnClickListener(onClickListener)
    }

    // Toggles between plain-text and masked password input, keeping the cursor at the end
    private fun setPasswordShowOrHide(view: View, editText: EditText) {
        // The eye view's selected state serves as the toggle flag: selected means the password is
        // shown as plain text.
        view.isSelected = view.isSelected.not()
        if (view.isSelected) {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        editText.setSelection(editText.text.toString().length)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11 must match the request code passed to startActivityForResult in startCaptureActivity;
        // the scanner returns its decoded text under the "codedContent" extra.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val content = data.getStringExtra("codedContent")
                Log.i(TAG, "content = $content")
                if (content != null) {
                    findViewById<EditText>(R.id.et_invite).setText(content)
                }
            }
        }
    }

    /**
     * Asks for the CAMERA permission through PermissionX and opens the scanner only if it is
     * granted; a denial does nothing.
     */
    fun startCaptureActivity() {
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .request(object : RequestCallback {
                override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                    if (allGranted) {
                        val intent = Intent(this@WechatLoginActivity, CaptureActivity::class.java)
                        startActivityForResult(intent, 11)
                    }
                }
            })
    }

    /**
     * Posts the phone number with codeType "register" to the send-code endpoint behind a loading
     * dialog. A "Success" code starts the 60-second countdown, and any other code shows the
     * server's message. On a network error the dialog closes and the error is only logged, so the
     * count stays 0 and the button can be tapped again.
     */
    private fun getCode(phoneNumber: String) {
        IxviBexDialogUtils.showLoadingDialog(this@WechatLoginActivity)
        val params = HashMap<String, String>()
        params["phoneNumber"] = phoneNumber
        params["codeType"] = "register"
        IxviBexHttpRequest.postJson(UrlConstants.OPEN_SEND_CODE, params, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "getCode body = $body")
                // The anonymous TypeToken subclass keeps the generic Result<EmptyData> type so
                // Gson can parse the wrapper.
                val type = object : TypeToken<Result<EmptyData?>?>() {}.type
                val data = Gson().fromJson<Result<EmptyData>>(body, type)
                IxviBexDialogUtils.dismissLoadingDialog()
                if (data.code == "Success") {
                    val codeView = findViewById<TextView>(R.id.tv_get_code)
                    codeView.text = "60s"
                    mCountDown = 60
                    mHandler.postDelayed(mRunnable, 1000)
                    Toast.makeText(this@WechatLoginActivity, "短信发送成功，请查收", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@WechatLoginActivity, data.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "getCode onError $throwable")
            }
        })
    }

    /**
     * Sets 15sp hints on all five fields, attaches the watcher only to the four required ones
     * because the invite field is optional, and wires the finish button.
     */
    private fun initView() {
        EditTextUtils.setHint(findViewById(R.id.et_phone_number), "请输入手机号", ScreenUtils.sp2px(15f).toInt())
        EditTextUtils.setHint(findViewById(R.id.et_code), "输入验证码", ScreenUtils.sp2px(15f).toInt())
        EditTextUtils.setHint(findViewById(R.id.et_setting_password), "设置登录密码", ScreenUtils.sp2px(15f).toInt())
        EditTextUtils.setHint(findViewById(R.id.et_confirm_password), "再次输入密码", ScreenUtils.sp2px(15f).toInt())
        EditTextUtils.setHint(findViewById(R.id.et_invite), "输入邀请码 (选填)", ScreenUtils.sp2px(15f).toInt())
        findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_setting_password).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(mTextWatcher)
        findViewById<Button>(R.id.btn_finish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // This validation runs whatever the button's selected state is. It checks for an
                // empty phone, then an empty code, then a password problem, and stops at the first
                // failure with its own toast.
                if (findViewById<EditText>(R.id.et_phone_number).text.toString().length == 0) {
                    Toast.makeText(this@WechatLoginActivity, "请输入手机号码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.et_code).text.toString().length == 0) {
                    Toast.makeText(this@WechatLoginActivity, "请输入验证码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (isInvalidPassword()) {
                    Toast.makeText(this@WechatLoginActivity, "请检查密码", Toast.LENGTH_SHORT).show()
                } else {
                    registerByWx()
                }
            }
        })
    }

    /**
     * True when either password is empty or the two differ; "abc123" and "abc124" count as
     * invalid. Minimum length is enforced only by the button's selected state, not here.
     */
    private fun isInvalidPassword(): Boolean {
        val pwd1: String = findViewById<EditText>(R.id.et_setting_password).text.toString()
        val pwd2: String = findViewById<EditText>(R.id.et_confirm_password).text.toString()
        return (pwd1.length == 0 || pwd2.length == 0 || pwd1 != pwd2)
    }

    /**
     * Sends the unionid, phone, code and the confirm-field password to the create-user endpoint.
     * isInvalidPassword has already ensured the confirm field equals the first password.
     */
    private fun registerByWx() {
        if (mUnionid != null) {
            IxviBexDialogUtils.showLoadingDialog(this)
            val params = HashMap<String, String>()
            params["unionId"] = mUnionid!!
            params["password"] = findViewById<EditText>(R.id.et_confirm_password).text.toString()
            params["phoneNumber"] = findViewById<EditText>(R.id.et_phone_number).text.toString()
            params["code"] = findViewById<EditText>(R.id.et_code).text.toString()
            IxviBexHttpRequest.postJson(UrlConstants.OPEN_WX_APP_USER_CREATE, params, object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.i(TAG, "registerByWx body = $body")
                    val type = object : TypeToken<Result<EmptyData?>?>() {}.type
                    val data = Gson().fromJson<Result<EmptyData>>(body, type)
                    if (data.code == "Success") {
                        // The loading dialog stays up until login() completes
                        login()
                    } else {
                        IxviBexDialogUtils.dismissLoadingDialog()
                        Toast.makeText(this@WechatLoginActivity, data.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "registerByWx onError $throwable")
                }
            })
        }
    }

    /**
     * Exchanges the unionid for an access token with a form post to the token endpoint using a
     * third-party-login grant. On "Success" the token is kept in LoginUtils.TOKEN and saved under
     * "token" in shared preferences. HomeActivity then starts with NEW_TASK and CLEAR_TASK, which
     * removes this screen and any below it from the back stack, and this activity finishes.
     */
    private fun login() {
        val params = HashMap<String, String>()
        params["provider"] = "wechat"
        params["source"] = "app"
        params["external_token"] = mUnionid.toString()
        params["Client_Id"] = "YOUR_CLIENT_ID"
        params["Client_Secret"] = "YOUR_CLIENT_SECRET"
        params["Scope"] = "XServer"
        params["grant_type"] = "thrid_party_login"
        IxviBexHttpRequest.postForm(UrlConstants.CONNECT_TOKEN, params, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "login response received")
                val type = object : TypeToken<LoginData?>() {}.type
                val loginData = Gson().fromJson<LoginData>(body, type)
                if (loginData.code == "Success") {
                    LoginUtils.TOKEN = loginData.access_token
                    SharedPreferencesUtil.getInstance()?.putSP("token", LoginUtils.TOKEN)
                    startActivity(Intent(this@WechatLoginActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                } else {
                    // A non-success reply leaves the user on this form with the server's message,
                    // so they can tap finish again.
                    Toast.makeText(this@WechatLoginActivity, loginData.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "login onError $throwable")
            }
        })
    }

    companion object {
        /**
         * Log tag for the request bodies, scan results and errors logged in this activity.
         */
        private const val TAG = "WechatLoginActivity"
    }
}
