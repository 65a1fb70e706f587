/*
 * Lets a user request a login SMS code for an 11-digit phone number and, when the server accepts,
 * opens MessageCodeActivity to enter it. onCreate inflates the layout, then initView wires the
 * input. A text watcher keeps the button's selected look and the clear icon in step with what is
 * typed. A button click checks the length and calls getCode, which shows a loading dialog and
 * posts the number with codeType "login". It then parses the reply into Result<SendCodeData> and
 * dismisses the dialog in both callbacks. On success it forwards the phone, the codeType and the
 * reply's isUser flag as extras; on error it only logs.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.Result
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_password_free_login.*

class PasswordFreeLoginActivity : ImmersionAppCompatActivity() {
    companion object {
        private const val TAG = "PFLoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_free_login)

        initView()
    }

    private fun initView() {
        EditTextUtils.setHint(et_phone, "请输入手机号", ScreenUtils.sp2px(15F).toInt())
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The button looks ready only at exactly 11 characters: 10 digits gives false, 11
                // gives true, 12 gives false again.
                btn_get_verification_code.isSelected = s.isNotEmpty() && et_phone.text.length == 11
                // The clear icon appears as soon as there is any text and hides when the field is
                // empty.
                iv_input_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        iv_input_delete.setOnClickListener {
            // Setting empty text fires onTextChanged again, which deselects the button and hides
            // this icon.
            et_phone.setText("")
        }
        btn_get_verification_code.setOnClickListener {
            // Leading and trailing whitespace is ignored when counting. Any other length shows a
            // toast and sends no request.
            if (et_phone.text.toString().trim().length == 11) {
                getCode(et_phone.text.toString())
            } else {
                Toast.makeText(this@PasswordFreeLoginActivity, "请输入完整的11位手机号码", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 获取验证码
     * @param phoneNumber 传入的手机号
     */
    private fun getCode(phoneNumber: String) {
        // The dialog stays up until one of the two callbacks below dismisses it.
        IxviBexDialogUtils.showLoadingDialog(this)

        val map: HashMap<String, String> = HashMap()
        map["phoneNumber"] = phoneNumber
        // The same "login" value is passed on to MessageCodeActivity as the codeType extra.
        map["codeType"] = "login"

        IxviBexHttpRequest.postJson(UrlConstants.OPEN_SEND_CODE,
            map,
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    // The TypeToken keeps the generic argument, so Gson builds the data field as
                    // SendCodeData rather than a plain map.
                    val type = object : TypeToken<Result<SendCodeData>>() {}.type
                    val data: Result<SendCodeData> = Gson().fromJson(body, type)
                    Log.i(TAG, "body = $body")
                    IxviBexDialogUtils.dismissLoadingDialog()
                    // Only the exact code string "Success" counts. Any other code shows the
                    // server's message and leaves the user on this screen.
                    if (data.code == "Success") {
                        val intent = Intent(this@PasswordFreeLoginActivity, MessageCodeActivity::class.java)
                        intent.putExtra("codeType", "login")
                        intent.putExtra("phone", phoneNumber)
                        // isUser is copied from the parsed reply's data into the extras. The
                        // register flow sends no such extra.
                        intent.putExtra("isUser", data.data.isUser)
                        Toast.makeText(
                            this@PasswordFreeLoginActivity,
                            "短信发送成功，请查收",
                            Toast.LENGTH_SHORT,
                        ).show()
                        startActivity(intent)
                    } else {
                        Toast.makeText(
                            this@PasswordFreeLoginActivity,
                            data.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // A failed request dismisses the dialog and logs the throwable, with no message
                // shown to the user.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.e(TAG, "onError $throwable")
                }

            }
        )
    }
}
