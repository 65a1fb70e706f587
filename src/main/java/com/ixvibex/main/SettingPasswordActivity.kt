/*
 * Collects the new password twice plus an optional invite code, then takes one of two server paths
 * chosen by the codeType extra. For "login" it sets the password and inviter using the token
 * already held. For any other value, including a missing one, it creates the account from the
 * phone number and code extras and then requests a token with the same password. A shared text
 * watcher keeps the finish button's look and the eye icons in step with both fields. Each request
 * shows the loading dialog first, and each success ends by clearing the task and opening
 * HomeActivity.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.LoginData
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.request.register.EmptyData
import com.ixvibex.main.utils.Toast

/**
 * The last step of a new account: the password typed twice and an optional invite code. After a
 * registration ("register", with the verified phone number and code) the account is created and
 * then signed in with the password; after an SMS login ("login") the signed-in user's password and
 * inviter are set. Either way the user ends on HomeActivity.
 */
class SettingPasswordActivity : ImmersionAppCompatActivity() {
    /**
     * The three intent extras read in onCreate; any of them may be null, and null values go into
     * the request maps unchanged.
     */
    private var mCodeType: String? = null
    private var mPhoneNumber: String? = null
    private var mCode: String? = null
    /**
     * Shared by both password fields, so typing in either one rechecks both.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateFinishBtnState()
        }

        override fun afterTextChanged(s: Editable) {}
    }

    private fun updateFinishBtnState() {
        // The selected state only changes the button's look, once both fields hold at least six
        // characters. The click handler does not read it, so a finish click is checked by
        // isInvalidPassword alone.
        findViewById<Button>(R.id.btn_finish).isSelected =
            findViewById<EditText>(R.id.et_setting_password).text.length >= 6
                    && findViewById<EditText>(R.id.et_confirm_password).text.length >= 6
        // Each eye icon is shown only while its own field is non-empty.
        findViewById<View>(R.id.iv_setting_eye).visibility = if (findViewById<EditText>(R.id.et_setting_password).text.length > 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_confirm_eye).visibility =
            if (findViewById<EditText>(R.id.et_confirm_password).text.length > 0) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_password)
        mCodeType = intent.getStringExtra("codeType")
        mPhoneNumber = intent.getStringExtra("phoneNumber")
        mCode = intent.getStringExtra("code")
        findViewById<EditText>(R.id.et_setting_password).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_confirm_password).addTextChangedListener(mTextWatcher)
        findViewById<View>(R.id.iv_setting_eye).setOnClickListener {
            setPasswordShowOrHide(it, findViewById(R.id.et_setting_password))
        }
        findViewById<View>(R.id.iv_confirm_eye).setOnClickListener {
            setPasswordShowOrHide(it, findViewById(R.id.et_confirm_password))
        }
        // Validation comes first, then the branch: only the exact string "login" takes the
        // set-password path, and anything else creates an account.
        findViewById<Button>(R.id.btn_finish).setOnClickListener {
            if (isInvalidPassword()) {
                Toast.makeText(this, "请检查密码", Toast.LENGTH_SHORT).show()
            } else if (mCodeType == "login") {
                setPwdAndInviter()
            } else {
                createUser()
            }
        }
    }

    // Toggles between plain-text and masked password input, keeping the cursor at the end
    private fun setPasswordShowOrHide(view: View, editText: EditText) {
        view.isSelected = view.isSelected.not()
        if (view.isSelected) {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        }
        editText.setSelection(editText.text.toString().length)
    }

    private fun isInvalidPassword(): Boolean {
        val pwd1: String = findViewById<EditText>(R.id.et_setting_password).text.toString()
        val pwd2: String = findViewById<EditText>(R.id.et_confirm_password).text.toString()
        // True when either field is empty or the two differ; for example, "abc123" and "abc124"
        // give true and show the toast. Length is not checked here.
        return (pwd1.length == 0 || pwd2.length == 0 || pwd1 != pwd2)
    }

    /**
     * Registration: creates the account with the verified phone number and code, then signs in
     * with the new password.
     */
    private fun createUser() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, String?>()
        params["phoneNumber"] = mPhoneNumber
        params["codeType"] = mCodeType
        params["code"] = mCode
        // The confirm field is sent as the password; once isInvalidPassword has passed, it equals
        // the first field. An empty invite field is sent as an empty string.
        params["password"] = findViewById<EditText>(R.id.et_confirm_password).text.toString()
        params["inviterCode"] = findViewById<EditText>(R.id.et_invite).text.toString()
        IxviBexHttpRequest.postJson(UrlConstants.OPEN_USER_CREATE, params, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                Log.i(TAG, "createUser body = $body")
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val data = Gson().fromJson<Result<EmptyData>>(body, type)
                // Only the code "Success" counts; any other code shows the server's message and
                // stops before signing in.
                if (data.code == "Success") {
                    // The loading dialog stays up until login() completes
                    login()
                } else {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Toast.makeText(this@SettingPasswordActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "createUser onError $throwable")
            }
        })
    }

    /**
     * The password grant of LoginActivity, with the phone number and the password just set.
     */
    private fun login() {
        // A form-encoded password grant in which the phone number serves as UserName.
        val paramsMap = HashMap<String, String?>()
        paramsMap["UserName"] = mPhoneNumber
        paramsMap["Password"] = findViewById<EditText>(R.id.et_confirm_password).text.toString()
        paramsMap["Client_Id"] = "YOUR_CLIENT_ID"
        paramsMap["Client_Secret"] = "YOUR_CLIENT_SECRET"
        paramsMap["Scope"] = "XServer"
        paramsMap["grant_type"] = "password"
        IxviBexHttpRequest.postForm(UrlConstants.CONNECT_TOKEN, paramsMap, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "login response received")
                val type = object : TypeToken<LoginData>() {}.type
                val loginData = Gson().fromJson<LoginData>(body, type)
                // The token is kept in LoginUtils for this run and saved under "token" in the
                // preferences file. On failure the account already exists, but the user stays on
                // this screen.
                if (loginData.code == "Success") {
                    LoginUtils.TOKEN = loginData.access_token
                    SharedPreferencesUtil.getInstance()?.putSP("token", LoginUtils.TOKEN)
                    toHome()
                } else {
                    Toast.makeText(this@SettingPasswordActivity, loginData.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "login onError $throwable")
            }
        })
    }

    /**
     * SMS login of a new user: the token is already saved, so only the password and inviter are
     * set.
     */
    private fun setPwdAndInviter() {
        IxviBexDialogUtils.showLoadingDialog(this)
        val params = HashMap<String, String?>()
        params["password"] = findViewById<EditText>(R.id.et_confirm_password).text.toString()
        params["inviterCode"] = findViewById<EditText>(R.id.et_invite).text.toString()
        // Authenticated with the token already in LoginUtils, so this path relies on the SMS login
        // having set it.
        IxviBexHttpRequest.postJson(UrlConstants.USER_SET_PWD_AND_INVITER, params, LoginUtils.TOKEN, object : IxviBexHttpRequest.IxviBexRequestCallback {
            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i(TAG, "setPwdAndInviter body = $body")
                val type = object : TypeToken<Result<EmptyData>>() {}.type
                val data = Gson().fromJson<Result<EmptyData>>(body, type)
                if (data.code == "Success") {
                    toHome()
                } else {
                    Toast.makeText(this@SettingPasswordActivity, data.message, Toast.LENGTH_SHORT).show()
                }
            }

            // Errors only log and close the dialog; the user sees no message and can press finish
            // again.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e(TAG, "setPwdAndInviter onError $throwable")
            }
        })
    }

    private fun toHome() {
        // NEW_TASK together with CLEAR_TASK empties the task before HomeActivity starts, so
        // pressing back there cannot return to these sign-up screens.
        startActivity(Intent(this@SettingPasswordActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    companion object {
        private const val TAG = "SettingPasswordActivity"
    }
}
