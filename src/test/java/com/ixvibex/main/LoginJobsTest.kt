/*
 * Walks the sign-in, registration, WeChat, logout and password flows screen by screen under
 * Robolectric against TestServer. Replies are queued with reply() before the click that triggers a
 * request. sent() then takes that request, parses its JSON or form body into a map, checks the
 * listed fields and checks the Authorization header. started() waits for the next screen the app
 * starts and checks its class, and follow() launches that screen with the intent, so a flow can be
 * chained hop by hop. WeChat's side is played by wechatAnswers(), and the token is checked both in
 * preferences and in later Bearer headers.
 */
package com.ixvibex.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.ixvibex.main.ui.me.MineInformationActivity
import com.ixvibex.main.ui.me.ModifyPasswordActivity
import com.ixvibex.main.ui.me.ResetPasswordActivity
import com.ixvibex.main.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.net.URLDecoder
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issue 5: login, registration and the account's sign-in jobs, through MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * An 11-digit number. The tests drop one digit to trip the length checks.
     */
    private val phone = "13800000000"
    /**
     * The token expected as Bearer on calls made from an already signed-in session.
     */
    private val T = "test-token"
    /**
     * The toast shown when the new password and its confirmation differ.
     */
    private val mismatch = "设置的新密码不一致，请检查后重新输入"
    /**
     * Every login grant (password, code_login and third-party) posts to tokenPath.
     */
    private val tokenPath = "/connect/token"
    private val sendCode = "/api/Open/SendCode"
    private val wxAuth = "/api/Open/WXAppAuthorize"
    private val home = HomeActivity::class.java
    private val userCode = "/api/User/SendCode"
    private val setPwd = "/api/User/SetLoginPassword"
    private val check = "/api/Open/CheckCode"

    @Before
    fun setUp() = TestServer.reset()

    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Replies default to ok(), for calls whose reply content the app doesn't need.
     */
    private fun reply(path: String, json: String = ok()) = TestServer.reply(path, json)
    /**
     * A success envelope carrying access_token, which the app is expected to save and send as
     * Bearer.
     */
    private fun tokenReply(t: String) = """{"code":"Success","message":"Success","access_token":"$t"}"""
    /**
     * An error envelope; the flows are expected to toast its message unchanged.
     */
    private fun error(m: String) = """{"code":"Error","message":"$m"}"""
    /** The next request to [path]: its JSON or form body as a map, checked to hold [kv]. */
    private fun sent(path: String, vararg kv: Pair<String, String>, bearer: String? = null): Map<*, *> {
        val r = TestServer.take(path); val b = r.body.readUtf8()
        // When bearer is null, the assertion demands that no Authorization header is sent at all,
        // so an anonymous call fails if it carries a token.
        assertEquals(bearer?.let { "Bearer $it" }, r.getHeader("Authorization"))
        // A body starting with "{" is parsed as JSON. Any other body is treated as a form, split
        // on & and =, with each value URL-decoded: "UserName=138...&grant_type=password" gives a
        // map with those two keys. Each expected pair is compared as a string, with its key as the
        // failure message.
        val m = if (b.startsWith("{")) Gson().fromJson(b, Map::class.java)
            else b.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        kv.forEach { (k, v) -> assertEquals(k, v, m[k]) }
        return m
    }
    private fun savedToken() = SharedPreferencesUtil.getInstance()?.getSP("token")
    /**
     * Advances the looper clock by s seconds; 61 outlasts the 60-second resend countdown.
     */
    private fun idle(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /** The next screen the app starts (waiting for the reply that starts it), checked to be [cls]. */
    private fun started(cls: Class<*>): Intent {
        var i: Intent? = null
        // Polls because the next screen often starts only after a reply arrives. Each poll
        // consumes one started intent.
        waitUntil { nextStarted().also { i = it } != null }
        return i!!.also { assertEquals(cls.name, it.component!!.className) }
    }
    private fun <T : Activity> follow(cls: Class<T>): T = launch(cls, started(cls))
    /**
     * Waits because the toast appears only after an asynchronous reply.
     */
    private fun toast(t: String) = waitUntil { lastToast() == t }
    /**
     * The code view vcv keeps its EditText as child 1, so setting that field's text enters the
     * whole code.
     */
    private fun enterCode(a: Activity, c: String) =
        (a.findViewById<FrameLayout>(R.id.vcv).getChildAt(1) as EditText).setText(c)

    /** Login screen with the agreement box ticked. */
    private fun login() = launch(LoginActivity::class.java).apply { click(R.id.tv_tips_check) }

    /** Plays WeChat: hands WXEntryActivity the SDK's intent carrying a SendAuth response. */
    private fun wechatAnswers(code: String) {
        val wx = launch(WXEntryActivity::class.java, wechatAnswer(SendAuth.Resp().apply { this.code = code }))
        // WXEntryActivity must finish as soon as it has handed the answer on.
        assertTrue(wx.isFinishing)
    }

    /** The profile screen after its base info has loaded. */
    private fun mine(pwdSet: Boolean = true): MineInformationActivity {
        // isSetPwd decides the mode of the password screen: false opens the set flow, true the
        // change flow.
        reply("/api/User/BaseInfo", ok("""{"nickName":"Li","bindWeChat":false,"isSetPwd":$pwdSet,"inviterCode":""}"""))
        // Waits for the nickname so the profile has its info before anything is tapped.
        return launch(MineInformationActivity::class.java).also { m -> waitUntil { m.text(R.id.tv_nickname) == "Li" } }
    }

    /** A1: the password form goes to the token endpoint; the token is saved and Home sends it as Bearer. */
    @Test
    fun passwordLoginSavesTokenAndOpensHome() {
        val a = login()
        a.type(R.id.et_phone_number, phone); a.type(R.id.et_password, "abc123")
        reply(tokenPath, tokenReply("tok-1")); a.click(R.id.btn_login)
        // The password login goes to the token endpoint as a password grant with scope XServer.
        sent(tokenPath, "UserName" to phone, "Password" to "abc123", "grant_type" to "password", "Scope" to "XServer")
        val h = started(home)
        // Home must start with CLEAR_TASK so that the login screen is not left under it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, h.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertTrue(a.isFinishing); assertEquals("tok-1", savedToken())
        // Opening Home with that intent sends the new token as Bearer on its first request.
        launch(home, h); sent("/api/Data/BuildingPage", bearer = "tok-1")
    }

    /** A1 checks: agreement box (also for SMS, phone and WeChat entries), phone and password rules, highlight, server error. */
    @Test
    fun passwordLoginRules() {
        val a = launch(LoginActivity::class.java)
        // Until the box is ticked, all four entries give the same agreement toast and start
        // nothing.
        for (id in listOf(R.id.btn_login, R.id.tv_password_free_login, R.id.iv_phone, R.id.iv_wechat)) {
            a.click(id); assertEquals("请先同意用户协议和隐私协议", lastToast())
        }
        assertNull(nextStarted())
        a.click(R.id.tv_tips_check)
        val btn = a.findViewById<View>(R.id.btn_login)
        // Each row trips one rule in turn: empty phone, 10 digits, no password, 5-character
        // password. The button stays unhighlighted throughout.
        for ((p, pw, msg) in listOf(Triple("", "", "请输入手机号"), Triple("1380000000", "", "请输入正确手机号"),
                Triple(phone, "", "请输入密码"), Triple(phone, "12345", "请输入长度大于6的密码"))) {
            a.type(R.id.et_phone_number, p); a.type(R.id.et_password, pw); a.click(R.id.btn_login)
            assertEquals(msg, lastToast()); assertTrue(!btn.isSelected)
        }
        // Six characters are enough to highlight the button.
        a.type(R.id.et_password, "123456"); assertTrue(btn.isSelected)
        // Unticking the agreement drops the highlight; the box is ticked again for the server
        // checks.
        a.click(R.id.tv_tips_check); assertTrue(!btn.isSelected); a.click(R.id.tv_tips_check)
        reply(tokenPath, error("密码错误")); a.click(R.id.btn_login)
        sent(tokenPath); toast("密码错误")
        // A refused login starts nothing and leaves the saved token empty.
        assertNull(nextStarted()); assertEquals("", savedToken())
        val served = TestServer.server.dispatcher // a reply cut off in its body is a network failure
        // Wraps the current dispatcher so every reply is cut off mid-body, and the app must show
        // its network-timeout toast.
        TestServer.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = served.dispatch(request).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
        }
        try {
            reply(tokenPath, tokenReply("tok-2")); a.click(R.id.btn_login)
            sent(tokenPath); toast("网络链接超时")
        } finally { TestServer.server.dispatcher = served }
        assertEquals("", savedToken())
    }

    /** A2: the agreement and privacy links in tv_tips open WebActivity at their pages. */
    @Test
    fun agreementLinksOpenWebPages() {
        val tips = launch(LoginActivity::class.java).findViewById<TextView>(R.id.tv_tips)
        // LinkMovementMethod is what makes the spans clickable.
        assertTrue(tips.movementMethod is LinkMovementMethod)
        val text = tips.text as Spanned
        for ((word, type) in listOf("用户协议" to "user", "隐私政策" to "private")) {
            // Picks the one clickable span whose covered text is the word, then clicks it. Each
            // link opens WebActivity titled with the word and loading its own type page.
            text.getSpans(0, text.length, ClickableSpan::class.java)
                .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == word }.onClick(tips)
            val web = follow(WebActivity::class.java)
            assertEquals(word, web.text(R.id.tv_title))
            assertEquals("https://portal.example/h5/link?type=$type", shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        }
    }

    /** A3: a registered user's SMS login (a resend asks for a login code again) sends the code as the password grant and opens Home. */
    @Test
    fun smsLoginOfAUserOpensHome() {
        login().click(R.id.tv_password_free_login)
        val pf = follow(PasswordFreeLoginActivity::class.java)
        pf.type(R.id.et_phone, phone)
        reply(sendCode, ok("""{"isUser":true}""")); pf.click(R.id.btn_get_verification_code)
        sent(sendCode, "phoneNumber" to phone, "codeType" to "login")
        val mc = follow(MessageCodeActivity::class.java)
        // After 61 seconds the resend is allowed and asks for a login code again.
        idle(61); mc.click(R.id.tv_get_code_again)
        sent(sendCode, "phoneNumber" to phone, "codeType" to "login")
        enterCode(mc, "123456")
        reply(tokenPath, tokenReply("tok-6")); mc.click(R.id.btn_next_step)
        // The SMS code is sent as the Password of a code_login grant.
        sent(tokenPath, "UserName" to phone, "Password" to "123456", "grant_type" to "code_login")
        assertEquals("tok-6", started(home).getStringExtra("token")); assertEquals("tok-6", savedToken())
    }

    /** A3, new user: after the code login SettingPasswordActivity sets the password with the new token, then Home. */
    @Test
    fun smsLoginOfANewUserSetsPasswordThenHome() {
        // isUser false changes the button label and sends the flow on to SettingPasswordActivity
        // after the token arrives.
        val mc = launch(MessageCodeActivity::class.java, Intent().putExtra("codeType", "login").putExtra("phone", phone).putExtra("isUser", false))
        assertEquals("确认登录", mc.text(R.id.btn_next_step))
        enterCode(mc, "246810")
        reply(tokenPath, tokenReply("tok-2")); mc.click(R.id.btn_next_step)
        sent(tokenPath, "Password" to "246810")
        val sp = follow(SettingPasswordActivity::class.java)
        sp.type(R.id.et_setting_password, "secret1"); sp.type(R.id.et_confirm_password, "secret1"); sp.type(R.id.et_invite, "INV9")
        reply("/api/User/SetPwdAndInviter"); sp.click(R.id.btn_finish)
        // The password and inviter are set with the token just issued, tok-2, not the preset one.
        sent("/api/User/SetPwdAndInviter", "password" to "secret1", "inviterCode" to "INV9", bearer = "tok-2")
        started(home); assertTrue(sp.isFinishing)
    }

    /** A4: register by phone: send and check the code, set the password, create the account, sign in, Home. */
    @Test
    fun phoneRegistrationCreatesAccountAndSignsIn() {
        // The phone icon opens registration, whose code request uses codeType register.
        login().click(R.id.iv_phone)
        val pr = follow(PhoneRegisterActivity::class.java)
        pr.type(R.id.et_phone, phone)
        reply(sendCode); pr.click(R.id.btn_get_verification_code)
        sent(sendCode, "phoneNumber" to phone, "codeType" to "register")
        val mc = follow(MessageCodeActivity::class.java)
        assertEquals("下一步", mc.text(R.id.btn_next_step))
        enterCode(mc, "135790")
        // In registration the code is verified with CheckCode rather than exchanged for a token.
        reply(check); mc.click(R.id.btn_next_step)
        sent(check, "phoneNumber" to phone, "codeType" to "register", "code" to "135790")
        val sp = follow(SettingPasswordActivity::class.java)
        sp.type(R.id.et_setting_password, "secret1"); sp.type(R.id.et_confirm_password, "secret2")
        // Differing passwords are refused before anything is sent.
        sp.click(R.id.btn_finish); assertEquals("请检查密码", lastToast())
        sp.type(R.id.et_confirm_password, "secret1")
        reply("/api/Open/UserCreate"); reply(tokenPath, tokenReply("tok-4")); sp.click(R.id.btn_finish)
        // The account is created with the earlier code, and then the new password is used in a
        // password grant.
        sent("/api/Open/UserCreate", "phoneNumber" to phone, "code" to "135790", "password" to "secret1")
        sent(tokenPath, "UserName" to phone, "Password" to "secret1", "grant_type" to "password")
        started(home); assertEquals("tok-4", savedToken())
    }

    /** A3/A4 checks: the phone length, server errors as their message, the code length, the resend countdown. */
    @Test
    fun codeRules() {
        val pf = launch(PasswordFreeLoginActivity::class.java)
        // Ten digits are refused by the phone-length rule.
        pf.type(R.id.et_phone, "1380000000"); pf.click(R.id.btn_get_verification_code)
        assertEquals("请输入完整的11位手机号码", lastToast())
        reply(sendCode, error("发送太频繁"))
        pf.type(R.id.et_phone, phone); pf.click(R.id.btn_get_verification_code)
        // A server refusal shows its message and opens no code screen.
        sent(sendCode); toast("发送太频繁"); assertNull(nextStarted())
        val mc = launch(MessageCodeActivity::class.java, Intent().putExtra("codeType", "register").putExtra("phone", phone))
        // Five digits fail the code-length rule. A resend is refused while the countdown runs.
        enterCode(mc, "12345"); mc.click(R.id.btn_next_step); assertEquals("请输入完整验证码", lastToast())
        mc.click(R.id.tv_get_code_again); assertEquals("请等倒计时结束后再重试", lastToast())
        reply(check, error("验证码错误"))
        enterCode(mc, "123456"); mc.click(R.id.btn_next_step)
        // A wrong code shows the server's message and goes nowhere.
        sent(check); toast("验证码错误"); assertNull(nextStarted())
        idle(61)
        // Once 61 seconds have passed, the countdown view is gone and a resend goes through.
        assertEquals(View.GONE, mc.findViewById<View>(R.id.tv_count_down_time).visibility)
        reply(sendCode); mc.click(R.id.tv_get_code_again)
        sent(sendCode, "phoneNumber" to phone); toast("短信发送成功，请查收")
    }

    /** A5, registered user: WeChat's code is authorised, the unionid logs in, Home opens. */
    @Test
    fun wechatLoginOfAUserOpensHome() {
        login().click(R.id.iv_wechat)
        // Both replies are queued before WeChat answers, because authorisation and login follow
        // each other without a tap.
        reply(wxAuth, ok("""{"isUser":true,"access_token":"wx-tok","unionid":"u-1"}""")); reply(tokenPath, tokenReply("tok-3"))
        wechatAnswers("wx-code")
        sent(wxAuth, "code" to "wx-code")
        // A known user logs in with the unionid as external_token in a third-party grant.
        sent(tokenPath, "external_token" to "u-1", "provider" to "wechat", "grant_type" to "thrid_party_login")
        started(home); assertEquals("tok-3", savedToken())
    }

    /** A5, new user: WechatLoginActivity checks its form, sends the code, creates the account, logs in. */
    @Test
    fun wechatRegistrationOfANewUser() {
        login()
        // isUser false makes the app open the WeChat registration form instead of logging in.
        reply(wxAuth, ok("""{"isUser":false,"unionid":"u-2"}"""))
        wechatAnswers("wx-new")
        val a = follow(WechatLoginActivity::class.java)
        a.click(R.id.btn_finish); assertEquals("请输入手机号码", lastToast())
        a.type(R.id.et_phone_number, phone)
        reply(sendCode); a.click(R.id.tv_get_code)
        sent(sendCode, "phoneNumber" to phone, "codeType" to "register")
        // After the code is sent the button counts down from "60s", and a second tap during the
        // countdown is refused.
        waitUntil { a.text(R.id.tv_get_code) == "60s" }
        a.click(R.id.tv_get_code); assertEquals("请等待60秒再重试", lastToast())
        a.click(R.id.btn_finish); assertEquals("请输入验证码", lastToast())
        a.type(R.id.et_code, "112233"); a.type(R.id.et_setting_password, "secret1"); a.type(R.id.et_confirm_password, "secret9")
        a.click(R.id.btn_finish); assertEquals("请检查密码", lastToast())
        a.type(R.id.et_confirm_password, "secret1")
        reply("/api/Open/WXAppUserCreate"); reply(tokenPath, tokenReply("tok-5")); a.click(R.id.btn_finish)
        // The account is created from the unionid plus the form fields, and the login then uses
        // that unionid.
        sent("/api/Open/WXAppUserCreate", "unionId" to "u-2", "password" to "secret1", "phoneNumber" to phone, "code" to "112233")
        sent(tokenPath, "external_token" to "u-2")
        started(home); assertEquals("tok-5", savedToken())
    }

    /** J8: binding WeChat from the profile: confirm, WeChat's code, its unionid bound with the token. */
    @Test
    fun bindWechatFromProfile() {
        val m = mine()
        m.click(R.id.rl_bind_wechat)
        val d = ShadowDialog.getLatestDialog()
        // Binding asks for confirmation first. Clicking OK goes on to WeChat.
        assertEquals("是否绑定微信，绑定后无法修改", d.findViewById<TextView>(R.id.tv_message).text.toString())
        d.findViewById<View>(R.id.btn_ok).performClick()
        reply(wxAuth, ok("""{"isUser":true,"unionid":"u-7"}""")); reply("/api/User/BindWechat")
        wechatAnswers("wx-bind")
        sent(wxAuth, "code" to "wx-bind")
        // The unionid from authorisation is bound with the session token T.
        sent("/api/User/BindWechat", "unionid" to "u-7", bearer = T)
        waitUntil { m.text(R.id.tv_bind_wechat_status) == "已绑定" }
    }

    /** J8: the loading dialog closes when the server refuses WeChat's code, and when the bind succeeds. */
    @Test
    fun bindWechatClosesItsLoadingDialog() {
        val m = mine()
        // After WeChat answers, the latest dialog is the loading one. It must be closed once done
        // holds, for both the refusal and the success.
        fun bind(auth: String, done: () -> Boolean) {
            m.click(R.id.rl_bind_wechat)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
            reply(wxAuth, auth); wechatAnswers("wx-bind")
            val loading = ShadowDialog.getLatestDialog()
            waitUntil(done); assertTrue(!loading.isShowing)
        }
        bind(error("授权码无效")) { lastToast() == "授权码无效" }
        reply("/api/User/BindWechat")
        bind(ok("""{"isUser":true,"unionid":"u-7"}""")) { m.text(R.id.tv_bind_wechat_status) == "已绑定" }
    }

    /** J10: log out clears the token, opens login as a fresh task, and the next start goes to login. */
    @Test
    fun logoutEndsOnLoginAndNextStartGoesToLogin() {
        // Skips the first-run flag and seeds a token so that the profile opens on a live session.
        SharedPreferencesUtil.getInstance()?.putBoolean("isFirstTimeStarApp", false)
        SharedPreferencesUtil.getInstance()?.putSP("token", "test-token")
        mine().click(R.id.tv_exit_login)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, started(LoginActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Logout clears the token both in LoginUtils and in preferences.
        assertEquals("", LoginUtils.TOKEN); assertEquals("", savedToken())
        // Two seconds after start, the splash screen goes to login because no token is stored.
        launch(SplashActivity::class.java); idle(2)
        started(LoginActivity::class.java)
    }

    /** J6, set flow: SMS code with the token, then the new password; the resend waits for the countdown. */
    @Test
    fun setPasswordWithSmsCode() {
        mine(pwdSet = false).click(R.id.rl_modify_password)
        val a = follow(ModifyPasswordActivity::class.java)
        assertEquals("设置登录密码", a.text(R.id.tv_title))
        a.type(R.id.et_phone_number, phone)
        reply(userCode); a.click(R.id.tv_get_code)
        // The code request carries the session token and codeType loginpwd.
        sent(userCode, "phoneNumber" to phone, "codeType" to "loginpwd", bearer = T)
        waitUntil { a.text(R.id.tv_get_code) == "60s" }
        a.click(R.id.tv_get_code); assertEquals("请等待60秒再重试", lastToast())
        a.type(R.id.et_code, "8888"); a.type(R.id.et_new_password, "newpw1"); a.type(R.id.et_confirm_password, "newpw1")
        reply(setPwd); a.click(R.id.btn_confirm)
        // The set flow sends the phone and code with the new password.
        sent(setPwd, "password" to "newpw1", "phoneNumber" to phone, "code" to "8888", bearer = T)
        toast("密码设置成功"); assertTrue(a.isFinishing)
    }

    /** J6, change flow: incomplete form, mismatch, a server error, then the change with the token. */
    @Test
    fun changePasswordWithOldPassword() {
        mine().click(R.id.rl_modify_password)
        val a = follow(ModifyPasswordActivity::class.java)
        // A 5-character new password counts as an incomplete form.
        a.type(R.id.et_old_password, "oldpw1"); a.type(R.id.et_new_password, "newpw"); a.type(R.id.et_confirm_password, "newpw")
        a.click(R.id.btn_confirm); assertEquals("请填写完整信息", lastToast())
        a.type(R.id.et_new_password, "newpw1"); a.type(R.id.et_confirm_password, "newpw2")
        a.click(R.id.btn_confirm); assertEquals(mismatch, lastToast())
        a.type(R.id.et_confirm_password, "newpw1")
        val path = "/api/User/UpdateLoginPassword"
        reply(path, error("原密码错误")); a.click(R.id.btn_confirm)
        // A server error keeps the screen open.
        sent(path, bearer = T); toast("原密码错误"); assertTrue(!a.isFinishing)
        reply(path); a.click(R.id.btn_confirm)
        sent(path, "oldPassword" to "oldpw1", "newPassword" to "newpw1", bearer = T)
        toast("密码修改成功"); assertTrue(a.isFinishing)
    }

    /** J6, J7: the eye shows a new password as plain text in a text field. */
    @Test
    fun eyeShowsThePasswordAsText() {
        // Both screens are checked: ModifyPasswordActivity in change mode (titled by its extra)
        // and ResetPasswordActivity.
        for (a in listOf(launch(ModifyPasswordActivity::class.java, Intent().putExtra("title", "修改登录密码")), launch(ResetPasswordActivity::class.java))) {
            a.type(R.id.et_new_password, "newpw1"); a.click(R.id.iv_setting_eye)
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, a.findViewById<EditText>(R.id.et_new_password).inputType)
        }
        // The login screen's eye has a different id but switches to the same visible-password
        // input type.
        login().apply { click(R.id.iv_eye) }.findViewById<EditText>(R.id.et_password).let {
            assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, it.inputType)
        }
    }

    /** J7: forgot password from the change screen: phone and code rules, countdown, the reset, result 1 closes both. */
    @Test
    fun resetForgottenPassword() {
        val m = launch(ModifyPasswordActivity::class.java, Intent().putExtra("title", "修改登录密码"))
        m.click(R.id.tv_reset_password)
        // The reset screen is started for a result with request code 1.
        val req = shadowOf(m).nextStartedActivityForResult
        assertEquals(1, req.requestCode)
        val a = launch(ResetPasswordActivity::class.java, req.intent)
        a.type(R.id.et_phone_number, "1380000000"); a.click(R.id.tv_get_code); assertEquals("请输入11位手机号码", lastToast())
        a.type(R.id.et_phone_number, phone)
        reply(userCode); a.click(R.id.tv_get_code)
        sent(userCode, "codeType" to "loginpwd", bearer = T)
        waitUntil { a.text(R.id.tv_get_code) == "60s" }
        // After the countdown the button text returns to its get-code label.
        idle(61); assertEquals("获取验证码", a.text(R.id.tv_get_code))
        a.type(R.id.et_code, "12345"); a.type(R.id.et_new_password, "newpw1"); a.type(R.id.et_confirm_password, "newpw1")
        // A 5-digit code counts as incomplete.
        a.click(R.id.btn_confirm); assertEquals("请填写完整信息", lastToast())
        a.type(R.id.et_code, "123456"); a.type(R.id.et_confirm_password, "newpw2")
        a.click(R.id.btn_confirm); assertEquals(mismatch, lastToast())
        a.type(R.id.et_confirm_password, "newpw1")
        reply(setPwd); a.click(R.id.btn_confirm)
        sent(setPwd, "password" to "newpw1", "phoneNumber" to phone, "code" to "123456", bearer = T)
        waitUntil { a.isFinishing }; assertEquals(1, shadowOf(a).resultCode)
        // Result 1 delivered to the change screen closes it as well.
        shadowOf(m).receiveResult(req.intent, 1, null); assertTrue(m.isFinishing)
    }
}
