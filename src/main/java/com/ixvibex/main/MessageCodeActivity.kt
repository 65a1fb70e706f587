/*
 * Runs the SMS verification-code screen. It shows the phone number passed in, runs a 60-second
 * resend countdown on a main-thread Handler, and submits the six-character code. The codeType
 * extra picks the path: "register" checks the code through a JSON request and opens
 * SettingPasswordActivity. Any other value sends the code as the password of a form token request.
 * It then stores the returned access token and opens HomeActivity or SettingPasswordActivity
 * depending on the isUser extra. mCountDown is shared by the tick runnable, the resend click,
 * which is allowed only at zero, and getCode, which resets it and restarts the ticks.
 */
package com.ixvibex.main

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.LoginData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast
import com.tuo.customview.VerificationCodeView

class MessageCodeActivity : ImmersionAppCompatActivity() {

    /**
     * Read from the "isUser" extra in onCreate. It only matters after a successful login, where it
     * chooses between HomeActivity and password setup.
     */
    private var mIsUser: Boolean = false
    private var mPhoneNumber: String = ""
    /**
     * initView replaces this with the "codeType" extra when one is given. Any value other than
     * "register" takes the login path in the next-step click.
     */
    private var mCodeType: String = "register"

    /**
     * Seconds left before a resend is allowed; zero means resend is enabled. It starts at 60
     * because onCreate posts the first tick straight away.
     */
    private var mCountDown: Int = 60
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    // Ticks the resend countdown once per second until it reaches zero
    private val mRunnable: Runnable by lazy { Runnable {
        findViewById<TextView>(R.id.tv_count_down_time).run {
            // Pre-decrement, so the first tick after one second shows "(59s)". The sixtieth tick
            // shows "(0s)" and then hides the label.
            text = "(${--mCountDown}s)"
            if (mCountDown == 0) {
                findViewById<TextView>(R.id.tv_count_down_time).visibility = View.GONE
                this@MessageCodeActivity.findViewById<TextView>(R.id.tv_get_code_again).setTextColor(Color.parseColor("#3587FE"))
            } else {
                // The runnable reposts itself only while time remains, so the chain ends at zero
                // with nothing left queued.
                mHandler.postDelayed(mRunnable, 1000)
            }
        }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_code)
        // Must run after setContentView because it looks up the button. It also sets mCodeType
        // before any click can read it.
        initView()
        mIsUser = intent.getBooleanExtra("isUser", false)
        // If the "phone" extra is missing, mPhoneNumber stays as its initial value and later
        // requests send that value.
        val phoneNumber = intent?.extras?.getString("phone")
        if (phoneNumber != null) {
            findViewById<TextView>(R.id.tv_phone).text = phoneNumber
            mPhoneNumber = phoneNumber
        }
        // Starts the countdown one second after creation.
        mHandler.postDelayed(mRunnable, 1000)
        findViewById<Button>(R.id.btn_next_step).setOnClickListener {
            // Only a six-character input is submitted; anything shorter shows a toast and sends
            // nothing.
            if (findViewById<VerificationCodeView>(R.id.vcv).getInputContent().length == 6) {
                if (mCodeType == "register") {
                    checkCode(mPhoneNumber, findViewById<VerificationCodeView>(R.id.vcv).getInputContent())
                } else {
                    login(mPhoneNumber, findViewById<VerificationCodeView>(R.id.vcv).getInputContent())
                }
            } else {
                Toast.makeText(this, "请输入完整验证码", Toast.LENGTH_SHORT).show()
            }
        }
        findViewById<VerificationCodeView>(R.id.vcv).setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun deleteContent() {
                // The button is marked selected only when exactly six characters are entered. The
                // same check runs on delete and on completion, so the state follows every edit.
                findViewById<Button>(R.id.btn_next_step).isSelected = findViewById<VerificationCodeView>(R.id.vcv).getInputContent().isNotEmpty() && findViewById<VerificationCodeView>(R.id.vcv).getInputContent().length == 6
            }

            override fun inputComplete() {
                findViewById<Button>(R.id.btn_next_step).isSelected = findViewById<VerificationCodeView>(R.id.vcv).getInputContent().isNotEmpty() && findViewById<VerificationCodeView>(R.id.vcv).getInputContent().length == 6
            }
        })
        findViewById<TextView>(R.id.tv_get_code_again).setOnClickListener {
            // A resend is allowed only after the countdown reaches zero; otherwise a toast asks
            // the user to wait.
            if (mCountDown == 0) {
                getCode(mPhoneNumber)
            } else {
                Toast.makeText(this, "请等倒计时结束后再重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun initView() {
        val codeType = intent.getStringExtra("codeType")
        codeType?.let {
            mCodeType = it
        }
        if (mCodeType == "register") {
            findViewById<Button>(R.id.btn_next_step).text = "下一步"
        } else {
            findViewById<Button>(R.id.btn_next_step).text = "确认登录"
        }
    }

    /**
     * Shows the loading dialog and posts phone, type and code as JSON. It parses the reply as
     * Result<EmptyData> and treats only the code string "Success" as a pass; other replies show
     * the server message.
     */
    private fun checkCode(phoneNumber: String, code: String) {
        IxviBexDialogUtils.showLoadingDialog(this@MessageCodeActivity)
        val params = mutableMapOf<String, String?>()
        params["phoneNumber"] = phoneNumber
        params["codeType"] = mCodeType
        params["code"] = code
        IxviBexHttpRequest.postJson(UrlConstants.OPEN_CHECK_CODE, params, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val data = Gson().fromJson<Result<EmptyData>>(body, type)
                Log.i(TAG, "checkCode body = $body")
                IxviBexDialogUtils.dismissLoadingDialog()
                if (data.code == "Success") {
                    // Passes the checked code, type and phone to SettingPasswordActivity. This
                    // activity is not finished, so going back returns here.
                    Intent(this@MessageCodeActivity, SettingPasswordActivity::class.java).run {
                        putExtra("code", code)
                        putExtra("codeType", mCodeType)
                        putExtra("phoneNumber", phoneNumber)
                        startActivity(this)
                    }
                }
                else {
                    Toast.makeText(this@MessageCodeActivity, data.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            // Failures only close the dialog and log, with no message to the user.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "checkCode onError $throwable")
            }
        })
    }

    /**
     * Asks the server to send a new SMS code for the same phone and type. On "Success" it restarts
     * the countdown.
     */
    private fun getCode(phoneNumber: String) {
        val params = mutableMapOf<String, String?>()
        params["phoneNumber"] = phoneNumber
        params["codeType"] = mCodeType
        IxviBexHttpRequest.postJson(UrlConstants.OPEN_SEND_CODE, params, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val data = Gson().fromJson<Result<EmptyData>>(body, type)
                Log.i(TAG, "register body = $body")
                IxviBexDialogUtils.dismissLoadingDialog()
                if (data.code == "Success") {
                    findViewById<TextView>(R.id.tv_get_code_again).setTextColor(Color.parseColor("#666666"))
                    // Reset before posting, so the first tick shows 59 while the label already
                    // shows 60.
                    mCountDown = 60
                    findViewById<TextView>(R.id.tv_count_down_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_count_down_time).text = "(${60}s)"
                    // getCode is called only from the resend click when mCountDown is zero. By
                    // then the earlier tick chain has already stopped.
                    mHandler.postDelayed(mRunnable, 1000)
                    Toast.makeText(this@MessageCodeActivity, "短信发送成功，请查收", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@MessageCodeActivity, data.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "register onError $throwable")
            }
        })
    }

    /**
     * The verification code is sent in the Password field with grant_type "code_login",
     * form-encoded to the token endpoint. The reply is parsed as LoginData.
     */
    private fun login(phoneNumber: String, password: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = mutableMapOf<String, String?>()
        params["UserName"] = phoneNumber
        params["Password"] = password
        params["Client_Id"] = "YOUR_CLIENT_ID"
        params["Client_Secret"] = "YOUR_CLIENT_SECRET"
        params["Scope"] = "XServer offline_access"
        params["grant_type"] = "code_login"
        IxviBexHttpRequest.postForm(UrlConstants.CONNECT_TOKEN, params, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "login response received")
                val type = object : TypeToken<LoginData>() {}.type
                val data = Gson().fromJson<LoginData>(body, type)
                if (data.code == "Success") {
                    // The token is kept in LoginUtils.TOKEN and also saved under the key "token"
                    // in shared preferences.
                    LoginUtils.TOKEN = data.access_token
                    SharedPreferencesUtil.getInstance()?.putSP("token", LoginUtils.TOKEN)
                    if (mIsUser) {
                        Intent(this@MessageCodeActivity, HomeActivity::class.java).run {
                            // CLEAR_TASK together with NEW_TASK drops the existing back stack so
                            // HomeActivity becomes the root. finish also ends this screen.
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            putExtra("token", LoginUtils.TOKEN)
                            startActivity(this)
                            finish()
                        }
                    } else {
                        // Non-users go to password setup with codeType "login". No phone extra is
                        // passed, and this screen stays on the back stack.
                        Intent(this@MessageCodeActivity, SettingPasswordActivity::class.java).run {
                            putExtra("codeType", "login")
                            startActivity(this)
                        }
                    }
                } else {
                    Toast.makeText(this@MessageCodeActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "login onError $throwable")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any queued tick so the runnable does not touch this activity's views after it is
        // destroyed.
        mHandler.removeCallbacks(mRunnable)
    }

    companion object {
        private const val TAG = "MessageCodeActivity"
    }
}
