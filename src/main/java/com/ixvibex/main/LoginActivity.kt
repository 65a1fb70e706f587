/*
 * Signs a user in either with a phone number and password or through WeChat authorization, and
 * sends a signed-in user to HomeActivity. The password path posts a form with grant_type
 * "password" to UrlConstants.CONNECT_TOKEN. The WeChat path sends a SendAuth request and receives
 * the resulting code as a WechatLoginResultEvent. It exchanges that code at
 * UrlConstants.OPEN_WX_APP_AUTHORIZE, then either posts the unionid to the same token endpoint or
 * hands it to WechatLoginActivity when the account is not yet a user. A successful token is stored
 * in LoginUtils.TOKEN and under the "token" preference key, and the agreement check box
 * tv_tips_check gates every entry point.
 */
package com.ixvibex.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.LoginData
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.ui.me.WechatLoginResultEvent
import com.ixvibex.main.utils.EditTextUtils
import com.ixvibex.main.utils.ScreenUtils
import com.ixvibex.main.utils.Toast
import com.ixvibex.main.wxapi.WxAuthData
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.lang.reflect.Type
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : ImmersionAppCompatActivity() {

    companion object {
        private const val TAG = "LoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Stays registered while WeChat is in front, so the WechatLoginResultEvent posted by
        // WXEntryActivity still arrives.
        setMIsNeedUnRegisterWhenStop(false)
        // initView reads the synthetic view properties of activity_login, so it has to run after
        // setContentView.
        initView()
    }

    /**
     * Runs on the main thread because it touches the loading dialog and starts UI work. When the
     * event has a null code, the flow ends after the dialog is dismissed and no message is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WechatLoginResultEvent) {
        IxviBexDialogUtils.dismissLoadingDialog()
        event.code?.let { requestWXAuth(it) }
    }

    /**
     * Shows the loading dialog, which onSuccess and onError both dismiss. The response body is
     * parsed with Gson into WxAuthData, and only the exact code "Success" counts as accepted. Any
     * other code shows the server's message as a toast.
     */
    private fun requestWXAuth(code: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val paramsMap: MutableMap<String, String> = HashMap()
        paramsMap["code"] = code
        IxviBexHttpRequest.postJson(UrlConstants.OPEN_WX_APP_AUTHORIZE, paramsMap, object : IxviBexHttpRequest.IxviBexRequestCallback {

            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i("LoginActivity", "requestWXAuth body received")
                val wxAuthType: Type = object : TypeToken<WxAuthData>() {}.type
                val wxAuthData: WxAuthData = Gson().fromJson(body, wxAuthType)
                if (wxAuthData.code == "Success") {
                    // For an existing user, a non-null access_token is saved first. loginByUnionid
                    // overwrites it only if its own request succeeds. If unionid is null, the user
                    // stays on this screen and sees no message.
                    if (wxAuthData.data.isUser) {
                        wxAuthData.data.access_token?.let {
                            LoginUtils.TOKEN = it
                            SharedPreferencesUtil.getInstance()?.putSP("token", LoginUtils.TOKEN)
                        }
                        wxAuthData.data.unionid?.let { unionid ->
                            loginByUnionid(unionid)
                        }
                    } else {
                        // The account is not yet a user, so the unionid goes to
                        // WechatLoginActivity as the "unionid" extra, and it may be null there.
                        // This activity is not finished, so Back returns to it.
                        val wechatLoginIntent = Intent(this@LoginActivity, WechatLoginActivity::class.java)
                        wechatLoginIntent.putExtra("unionid", wxAuthData.data.unionid)
                        Log.i("LoginActivity", "data = ${wxAuthData.data.unionid}")
                        startActivity(wechatLoginIntent)
                    }
                } else {
                    Toast.makeText(this@LoginActivity, wxAuthData.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i("devuser", "throwable = $throwable")
            }
        })
    }

    /**
     * Exchanges a WeChat unionid for an access token by sending it as external_token with provider
     * "wechat". The response is handled the same way as in login. It does not show the loading
     * dialog itself, but it dismisses the dialog on both outcomes.
     */
    private fun loginByUnionid(unionid: String) {
        val paramsMap: MutableMap<String, String> = HashMap()
        paramsMap["external_token"] = unionid
        paramsMap["provider"] = "wechat"
        paramsMap["source"] = "app"
        paramsMap["Client_Id"] = "YOUR_CLIENT_ID"
        paramsMap["Client_Secret"] = "YOUR_CLIENT_SECRET"
        paramsMap["Scope"] = "XServer"
        paramsMap["grant_type"] = "thrid_party_login"
        IxviBexHttpRequest.postForm(UrlConstants.CONNECT_TOKEN, paramsMap, object : IxviBexHttpRequest.IxviBexRequestCallback {

            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i("LoginActivity", "login body received")
                val type: Type = object : TypeToken<LoginData>() {}.type
                val loginData: LoginData = Gson().fromJson(body, type)
                if (loginData.code == "Success") {
                    LoginUtils.TOKEN = loginData.access_token
                    SharedPreferencesUtil.getInstance()?.putSP("token", LoginUtils.TOKEN)
                    // NEW_TASK together with CLEAR_TASK replaces the whole existing task with
                    // HomeActivity, so Back cannot return to the login screen. finish() also ends
                    // this instance.
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                } else {
                    Toast.makeText(this@LoginActivity, loginData.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e("LoginActivity", "login onError $throwable")
            }
        })
    }

    private fun initView() {
        initBottomTips()
        EditTextUtils.setHint(et_phone_number, "请输入手机号", ScreenUtils.sp2px(15f).toInt())
        // Each of the three listeners recomputes the full condition for the selected state of
        // btn_login, because a change to any one input can flip it. The selected state only
        // changes how the button looks and does not block clicks.
        et_phone_number.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The button is selected only when the phone text is exactly 11 characters, the
                // password is at least 6 and the box is checked. For example, a 10-digit phone
                // number with the password "abcdef" leaves it unselected. Here s is the phone text
                // itself, so the length-11 check already implies that it is not empty.
                btn_login.isSelected = s.isNotEmpty() && et_password.text.toString().isNotEmpty()
                        && et_phone_number.text.length == 11
                        && et_password.text.length >= 6 && tv_tips_check.isChecked
                // The clear icon is visible only while the phone field has text. Tapping it
                // empties the field, which runs this listener again and hides the icon.
                iv_input_delete.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        EditTextUtils.setHint(et_password, "输入登录密码", ScreenUtils.sp2px(15f).toInt())
        et_password.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Here s is the password text. The eye icon is shown only while the password is
                // not empty.
                btn_login.isSelected = s.isNotEmpty() && et_phone_number.text.toString().isNotEmpty()
                        && et_phone_number.text.length == 11
                        && et_password.text.length >= 6 && tv_tips_check.isChecked
                iv_eye.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Uses the new checked state passed to the callback rather than reading the box again.
        tv_tips_check.setOnCheckedChangeListener { _, isChecked ->
            btn_login.isSelected = et_password.text.toString().isNotEmpty() && et_phone_number.text.toString().isNotEmpty()
                    && et_phone_number.text.length == 11
                    && et_password.text.length >= 6 && isChecked
        }
        iv_input_delete.setOnClickListener {
            et_phone_number.setText("")
        }
        iv_eye.setOnClickListener {
            // The selected state of the eye icon stores the current mode: selected means the
            // password is shown as plain text.
            iv_eye.isSelected = !iv_eye.isSelected
            if (iv_eye.isSelected) {
                et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                et_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Moves the cursor back to the end of the text after the input type changes.
            et_password.setSelection(et_password.text.toString().length)
        }
        iv_phone.setOnClickListener {
            if (tv_tips_check.isChecked) {
                startActivity(Intent(this, PhoneRegisterActivity::class.java))
            } else {
                Toast.makeText(this, "请先同意用户协议和隐私协议", Toast.LENGTH_SHORT).show()
            }
        }
        tv_password_free_login.setOnClickListener {
            if (tv_tips_check.isChecked) {
                startActivity(Intent(this, PasswordFreeLoginActivity::class.java))
            } else {
                Toast.makeText(this, "请先同意用户协议和隐私协议", Toast.LENGTH_SHORT).show()
            }
        }
        // The checks run in a fixed order: agreement, empty phone, phone shorter than 11, empty
        // password, password shorter than 6. The first one that fails shows a toast and stops.
        // They run whether or not the button is selected.
        btn_login.setOnClickListener {
            val phoneNumber: String = et_phone_number.text.toString()
            val password: String = et_password.text.toString()
            if (!tv_tips_check.isChecked) {
                Toast.makeText(this, "请先同意用户协议和隐私协议", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(phoneNumber)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (phoneNumber.length < 11) {
                Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (password.length < 6) {
                Toast.makeText(this, "请输入长度大于6的密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            login(password, phoneNumber)
        }
        // Sends the WeChat authorization request with scope "snsapi_userinfo" and state "AppAuth".
        // If IxviBexApplication.mWxApi is null, the tap does nothing and shows no message.
        iv_wechat.setOnClickListener {
            if (tv_tips_check.isChecked) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "AppAuth"
                IxviBexApplication.mWxApi?.sendReq(req)
            } else {
                Toast.makeText(this, "请先同意用户协议和隐私协议", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Posts a password grant with the phone number as UserName to the token endpoint, showing the
     * loading dialog until either callback dismisses it.
     */
    private fun login(password: String, phoneNumber: String) {
        IxviBexDialogUtils.showLoadingDialog(this)
        val paramsMap: MutableMap<String, String> = HashMap()
        paramsMap["UserName"] = phoneNumber
        paramsMap["Password"] = password
        paramsMap["Client_Id"] = "YOUR_CLIENT_ID"
        paramsMap["Client_Secret"] = "YOUR_CLIENT_SECRET"
        paramsMap["Scope"] = "XServer"
        paramsMap["grant_type"] = "password"
        IxviBexHttpRequest.postForm(UrlConstants.CONNECT_TOKEN, paramsMap, object : IxviBexHttpRequest.IxviBexRequestCallback {

            override fun onSuccess(body: String) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.i("LoginActivity", "login body received")
                val type: Type = object : TypeToken<LoginData>() {}.type
                val loginData: LoginData = Gson().fromJson(body, type)
                // Only the exact code "Success" stores the token and opens HomeActivity. Any other
                // code shows the server's message as a toast and leaves the screen open.
                if (loginData.code == "Success") {
                    LoginUtils.TOKEN = loginData.access_token
                    SharedPreferencesUtil.getInstance()?.putSP("token", LoginUtils.TOKEN)
                    startActivity(Intent(this@LoginActivity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                } else {
                    Toast.makeText(this@LoginActivity, loginData.message, Toast.LENGTH_SHORT).show()
                }
            }

            // A network or parse failure only closes the dialog and logs the throwable. The user
            // gets no toast.
            override fun onError(throwable: Throwable) {
                IxviBexDialogUtils.dismissLoadingDialog()
                Log.e("LoginActivity", "login onError $throwable")
            }
        })
    }

    /**
     * Builds the agreement line, which has two tappable four-character keywords. Each keyword gets
     * a click span, an underline and a colour over the same range, [start, start + 4). In the
     * current text "用户协议" starts at index 3, giving 3..7, and "隐私政策" starts at index 10, giving
     * 10..14. If the text is edited so that a keyword is missing, indexOf returns -1 and setSpan
     * throws.
     */
    private fun initBottomTips() {
        val spanStr = SpannableString("同意 用户协议 和 隐私政策 ")
        //记录关键字出现的位置并设置关键字处点击事件
        val firstSpanPosition: Int = spanStr.indexOf("用户协议", 0, false)
        val secondSpanPosition: Int = spanStr.indexOf("隐私政策", 0, false)

        //设置要点击的文字的点击事件
        spanStr.setSpan(FirstClickSpannable(this), firstSpanPosition, firstSpanPosition + 4,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spanStr.setSpan(SecondClickSpannable(this), secondSpanPosition, secondSpanPosition + 4,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        //设置要点击文字下划线
        val firstUnderlineSpan = UnderlineSpan()
        val secondUnderlineSpan = UnderlineSpan()
        spanStr.setSpan(firstUnderlineSpan, firstSpanPosition, firstSpanPosition + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanStr.setSpan(secondUnderlineSpan, secondSpanPosition, secondSpanPosition + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //设置要点击文字颜色
        spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), firstSpanPosition,
            firstSpanPosition + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), secondSpanPosition,
            secondSpanPosition + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod, taps on tv_tips would not reach the ClickableSpan objects.
        tv_tips.movementMethod = LinkMovementMethod.getInstance()
        tv_tips.text = spanStr
    }

    /**
     * A nested class rather than an inner one, so the activity is passed in explicitly. Tapping it
     * opens WebActivity with the user-agreement page's "url" and "title" extras.
     */
    class FirstClickSpannable(activity: LoginActivity) : ClickableSpan() {
        private val mActivity: LoginActivity = activity

        override fun onClick(widget: View) {
            val intent = Intent(mActivity, WebActivity::class.java)
            intent.putExtra("url", "https://portal.example/h5/link?type=user")
            intent.putExtra("title", "用户协议")
            mActivity.startActivity(intent)
        }
    }

    /**
     * Works the same way as FirstClickSpannable but opens the privacy-policy page.
     */
    class SecondClickSpannable(activity: LoginActivity) : ClickableSpan() {
        private val mActivity: LoginActivity = activity

        override fun onClick(widget: View) {
            val intent = Intent(mActivity, WebActivity::class.java)
            intent.putExtra("url", "https://portal.example/h5/link?type=private")
            intent.putExtra("title", "隐私政策")
            mActivity.startActivity(intent)
        }
    }

}
