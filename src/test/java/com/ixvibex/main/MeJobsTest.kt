package com.ixvibex.main

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvibex.main.ui.me.*
import com.ixvibex.main.wxapi.WXPayEntryActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayResp
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

/** Issue 10: the me tab, profile and settings (J*), and the points wallet with payment (K*). */
@RunWith(RobolectricTestRunner::class)
class MeJobsTest {

    @Before
    fun setUp() = TestServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** The body of the next request to [path], which must carry the token. */
    private fun sent(path: String): JSONObject {
        val r = TestServer.take(path)
        // Every request read through here must carry the test token.
        assertEquals("Bearer test-token", r.getHeader("Authorization"))
        return JSONObject(r.body.readUtf8())
    }

    /** The next screen, which must be [cls]. */
    private fun next(cls: KClass<*>): Intent = nextStarted()!!.also { assertEquals(cls.java.name, it.component!!.className) }

    /** The row at [pos] of a list once the server's rows have arrived. */
    private fun row(a: Activity, id: Int, pos: Int = 0): View {
        val rv = a.findViewById<RecyclerView>(id)
        waitUntil { rv.adapter!!.itemCount > pos }
        // The list is measured and laid out by hand so its view holders exist; without this the
        // lookup below can return null. 4000 pixels of height leave room for more than the first
        // row.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun profile(identity: String = "success") = ok("""{"userType":"房东","isSetPwd":true,"nickName":"小王",
        "phoneNumber":"13800001111","bindWeChat":true,"identityStatus":"$identity","isPayUser":true,
        "profile":"/a.png","inviterCode":"INV8"}""")

    /** MineInformationActivity, as the me tab's avatar opens it, with the profile loaded. */
    private fun info(identity: String = "success"): MineInformationActivity {
        TestServer.reply("/api/User/BaseInfo", profile(identity))
        val a = launch(MineInformationActivity::class.java)
        waitUntil { text(a, R.id.tv_nickname) == "小王" }
        return a
    }

    /** Plays the gallery: the image picked in the picker that [id] opened, or a cancel if [path] is null. */
    private fun pick(a: Activity, id: Int, path: String?) {
        // PictureSelector ignores a click that comes too soon after the last one; clearing its
        // static last click time lets several picks in one test each open the picker.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        click(a, id)
        val picker = nextStarted()!!
        assertTrue(picker.component!!.className.startsWith("com.luck.picture.lib."))
        shadowOf(a).receiveResult(picker, if (path == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { this.path = path })))
    }

    private fun image(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(3000) { 7 }) }

    /** A list reply of ten copies of [row]: a full page, so the screen offers to load more. */
    private fun page(row: String) = ok("""{"list":[${List(10) { row }.joinToString(",")}]}""")
    private fun loadMore(a: Activity) = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()

    /** The me tab's view, once [home] has shown that tab. */
    private fun meTab(home: HomeActivity): View {
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_me
        idle()
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        var me: Fragment? = null
        // The me tab sits among the nav host's child fragments, and its view may come later than
        // the tab switch.
        waitUntil { me = host.childFragmentManager.fragments.firstOrNull { it is MeFragment }; me?.view != null }
        return me!!.requireView()
    }

    /** J1 (and the way into J2, J9, J11-J16, K1): the me tab shows the profile; its tiles open their screens. */
    @Test
    fun meTabShowsTheProfileAndOpensEachScreen() {
        TestServer.reply("/api/User/BaseInfo", profile())
        val v = meTab(launch(HomeActivity::class.java))
        assertEquals("Bearer test-token", TestServer.take("/api/User/BaseInfo").getHeader("Authorization"))
        waitUntil { v.findViewById<TextView>(R.id.tv_user_name).text == "小王" }
        assertEquals("房东", v.findViewById<TextView>(R.id.tv_identity).text)
        for (id in listOf(R.id.iv_crown, R.id.iv_yes, R.id.iv_share)) assertEquals(View.VISIBLE, v.findViewById<View>(id).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.iv_me_certification).visibility)
        v.findViewById<View>(R.id.ll_house_agent).performClick()
        assertEquals("暂未开放", lastToast())
        // Takes any start the unopened tile left pending, so each next() in the loop reads its own
        // tile's intent.
        nextStarted()
        for ((id, cls) in listOf(R.id.iv_user_head to MineInformationActivity::class, R.id.rl_system_setting to SystemSettingActivity::class,
                R.id.rl_about_us to AboutUsActivity::class, R.id.rl_help_center to HelpCenterActivity::class, R.id.rl_notice to NoticeActivity::class,
                R.id.rl_feedback to FeedbackActivity::class, R.id.ll_rent_setting to RentCollectionSettingActivity::class,
                R.id.ll_system_service to SystemServiceActivity::class)) {
            v.findViewById<View>(id).performClick()
            next(cls)
        }
        v.findViewById<View>(R.id.iv_share).performClick()
        val invite = next(InvitationCodeActivity::class)
        assertEquals("INV8", invite.getStringExtra("inviterCode"))
        assertEquals("https://rental-app.example/img/a.png", invite.getStringExtra("headUrl"))
    }

    /** J1: profile answers that come after the me tab's screen has closed, a refresh's among them, are dropped without a crash. */
    @Test
    fun meTabDropsAnswersThatComeAfterItsScreenClosed() {
        val errors = mutableListOf<Throwable>()
        // Errors that reach no live subscriber go to RxJava's global handler; collecting them
        // turns a crash from a late answer into a failed assertion.
        RxJavaPlugins.setErrorHandler { errors += it }
        val served = TestServer.server.dispatcher
        val held = CountDownLatch(1)
        // The wrapper answers BaseInfo as usual but holds each answer for up to five seconds,
        // until the latch opens, so every profile answer reaches the me tab only after its screen
        // is destroyed.
        TestServer.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                served.dispatch(request).also { if (request.path == "/api/User/BaseInfo") held.await(5, TimeUnit.SECONDS) }
        }
        try {
            TestServer.reply("/api/User/BaseInfo", profile())
            val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
            meTab(c.get()).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            repeat(3) { TestServer.take("/api/User/BaseInfo") } // on view creation, on resume, and the refresh
            // Destroyed while all three answers are still held; the latch opens only after this.
            c.pause().stop().destroy()
            held.countDown()
            // Three "body" log lines from MeFragment show that each late answer was read, so the
            // empty error list below cannot come from answers that never arrived.
            waitUntil { ShadowLog.getLogsForTag("MeFragment").count { it.msg.startsWith("body") } == 3 }
            assertEquals(listOf<Throwable>(), errors)
        } finally {
            // Opened again in case an assertion failed first, so held server threads do not wait
            // out their five seconds; restoring the dispatcher and the handler keeps later tests
            // unaffected.
            held.countDown()
            TestServer.server.dispatcher = served
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    /** J2: personal information shows the profile; its invite row opens J9. */
    @Test
    fun personalInformationShowsTheProfile() {
        val a = info()
        assertEquals("Bearer test-token", TestServer.take("/api/User/BaseInfo").getHeader("Authorization"))
        assertEquals("13800001111", text(a, R.id.tv_phone_number))
        assertEquals("已绑定", text(a, R.id.tv_bind_wechat_status))
        assertEquals("已认证", text(a, R.id.tv_identity_status))
        assertEquals("修改登录密码", text(a, R.id.tv_password_status))
        click(a, R.id.rl_invite)
        assertEquals("INV8", next(InvitationCodeActivity::class).getStringExtra("inviterCode"))
    }

    /** J3: a new nickname is sent and shown back on personal information; an empty one is refused. */
    @Test
    fun changeNickname() {
        val info = info()
        click(info, R.id.rl_nickname)
        val req = next(ModifyNicknameActivity::class)
        val a = launch(ModifyNicknameActivity::class.java, req)
        click(a, R.id.btn_confirm)
        assertEquals("输入的昵称不能为空", lastToast())
        TestServer.reply("/api/User/UpdateNickName", ok())
        type(a, R.id.et_nickname, "老王")
        click(a, R.id.btn_confirm)
        assertEquals("老王", sent("/api/User/UpdateNickName").getString("nickName"))
        waitUntil { a.isFinishing }
        assertEquals(1, shadowOf(a).resultCode)
        // The result is handed over by hand because the two screens were launched separately;
        // result code 1 is what the nickname screen set.
        shadowOf(info).receiveResult(req, 1, shadowOf(a).resultIntent)
        assertEquals("老王", text(info, R.id.tv_nickname))
    }

    /** J4: the picked avatar is copied from the gallery, uploaded, saved as the avatar, and then shown. */
    @Test
    fun changeAvatar() {
        val info = info()
        // Queued for the profile reload after the avatar is saved, with the uploaded path in place
        // of "/a.png".
        TestServer.reply("/api/User/BaseInfo", profile().replace("/a.png", "/profile/9.jpg"))
        TestServer.reply("/api/User/UploadFile", ok("""["/profile/9.jpg"]"""))
        TestServer.reply("/api/User/UpdateProfilePhoto", ok())
        pick(info, R.id.rl_upload_head, image("head.jpg").path)
        val up = TestServer.take("/api/User/UploadFile")
        assertTrue(up.path!!.endsWith("FileType=profile"))
        assertEquals("Bearer test-token", up.getHeader("Authorization"))
        val sentImage = up.body.readUtf8()
        // The uploaded part is named image0 and carries the file's raw bytes: 3000 bytes of value
        // 7, as image() writes them.
        assertTrue(sentImage.contains("name=\"image0\"") && sentImage.contains("\u0007".repeat(3000)))
        assertEquals("/profile/9.jpg", sent("/api/User/UpdateProfilePhoto").getString("img"))
        waitUntil { info.mHeadUrl == "https://media.example/img/profile/9.jpg" }
    }

    /** J5: both card photos are uploaded for the ID check; when it fails, the manual entry is sent with them. */
    @Test
    fun realNameVerification() {
        val info = info("none")
        click(info, R.id.rl_verified)
        // Identity "none" reaches this screen as the status 未认证.
        val a = launch(VerifiedActivity::class.java, next(VerifiedActivity::class).also { assertEquals("未认证", it.getStringExtra("status")) })
        click(a, R.id.tv_verity_now)
        click(a, R.id.tv_next_step)
        assertEquals("请添加身份证正面信息", lastToast())
        pick(a, R.id.rl_add_id_front, image("front.jpg").path)
        pick(a, R.id.rl_add_id_back, image("back.jpg").path)
        click(a, R.id.tv_next_step)
        assertEquals("请勾选同意《安居认证协议》", lastToast())
        TestServer.reply("/api/User/UploadFile", ok("""["/id/f.jpg","/id/b.jpg"]"""))
        TestServer.reply("/api/User/AutoIdCheck", """{"code":"Fail","message":"识别失败","data":null}""")
        TestServer.reply("/api/User/HandIdCheck", ok("""{"name":"王五","identityNumber":"110101199001011234"}"""))
        click(a, R.id.cb_check)
        // Counting from here proves that the refused number below sends nothing: exactly one
        // upload for both sides, one automatic check and one manual check.
        val before = TestServer.server.requestCount
        click(a, R.id.tv_next_step)
        val up = TestServer.take("/api/User/UploadFile").body.readUtf8()
        // Both sides go up in one request, front first, which is why the first returned path comes
        // back as facePhoto.
        assertTrue(up.contains("filename=\"front.jpg\"") && up.indexOf("front.jpg") < up.indexOf("back.jpg"))
        val auto = sent("/api/User/AutoIdCheck")
        assertEquals("/id/f.jpg /id/b.jpg true", "${auto["facePhoto"]} ${auto["backPhoto"]} ${auto["own"]}")
        waitUntil { shown(a, R.id.rl_hand_verified) }
        assertEquals("识别失败", lastToast())
        type(a, R.id.et_name, "王五")
        // Seventeen digits, one short of a full ID number, so it is refused before anything is
        // sent.
        type(a, R.id.et_id_number, "11010119900101123")
        click(a, R.id.tv_finish_verified)
        assertEquals("请输入正确的身份证号码", lastToast())
        type(a, R.id.et_id_number, "110101199001011234")
        click(a, R.id.tv_finish_verified)
        val hand = sent("/api/User/HandIdCheck")
        assertEquals("王五 110101199001011234 /id/f.jpg /id/b.jpg idcard true",
            listOf("name", "number", "facePhoto", "backPhoto", "identityType", "own").joinToString(" ") { hand[it].toString() })
        waitUntil { shown(a, R.id.rl_verified_result) }
        assertEquals("王五", text(a, R.id.tv_verified_result_name))
        assertEquals("one upload, one ID check, one manual check", before + 3, TestServer.server.requestCount)
        // The full ID number must never reach the log.
        assertTrue(ShadowLog.getLogs().none { "110101199001011234" in it.msg })
    }

    /** J5: a cancelled front picker leaves the next image to the back alone; a passed ID check is shown, and not logged. */
    @Test
    fun idCardSidesStayApartAndAPassedCheckIsNotLogged() {
        val a = launch(VerifiedActivity::class.java)
        click(a, R.id.tv_verity_now)
        click(a, R.id.cb_check)
        // After a cancelled front pick the back image must land on the back side, so the front is
        // still reported missing.
        pick(a, R.id.rl_add_id_front, null)
        pick(a, R.id.rl_add_id_back, image("back.jpg").path)
        click(a, R.id.tv_next_step)
        assertEquals("请添加身份证正面信息", lastToast())
        pick(a, R.id.rl_add_id_front, image("front.jpg").path)
        TestServer.reply("/api/User/UploadFile", ok("""["/id/f.jpg","/id/b.jpg"]"""))
        TestServer.reply("/api/User/AutoIdCheck", ok("""{"name":"王五","identityNumber":"110101199001011234"}"""))
        click(a, R.id.tv_next_step)
        waitUntil { shown(a, R.id.rl_verified_result) }
        assertEquals("110101199001011234", text(a, R.id.tv_verified_result_number))
        assertTrue(ShadowLog.getLogsForTag("VerifiedActivity").none { "110101199001011234" in it.msg })
    }

    /** J9: the invitation card shows the code and its QR, and saves as a PNG. */
    @Test
    fun invitationCodeShowsTheCodeAndSavesTheCard() {
        val a = launch(InvitationCodeActivity::class.java, Intent().putExtra("inviterCode", "INV8").putExtra("headUrl", "https://rental-app.example/img/a.png"))
        assertEquals("INV8", text(a, R.id.tv_invite_code))
        assertNotNull(a.findViewById<android.widget.ImageView>(R.id.iv_qr_code).drawable)
        shadowOf(a.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(a, R.id.tv_save)
        // The toast reads "保存至 <path> 成功"; the path between is the saved file, which must not be
        // empty.
        val saved = lastToast()!!.removePrefix("保存至 ").removeSuffix(" 成功")
        assertTrue(File(saved).length() > 0)
    }

    /** J11: settings show the version, check for updates, and the hide_money switch hides the amount on the home tab. */
    @Test
    fun systemSettings() {
        val a = launch(SystemSettingActivity::class.java)
        assertEquals("版本V1.0.0", text(a, R.id.tv_app_version))
        // version_code 1 counts as current; 2 below is newer and brings up the update dialog with
        // its content.
        TestServer.reply("/api/Message/AppVersion", """{"version_code":1}""")
        click(a, R.id.rl_check_update)
        assertTrue(TestServer.take("/api/Message/AppVersion").path!!.endsWith("appType=android"))
        waitUntil { lastToast() == "已是最新版本" }
        TestServer.reply("/api/Message/AppVersion", """{"version_code":2,"update_content":"新功能"}""")
        click(a, R.id.rl_check_update)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString() == "新功能" }
        // Queued before the home screen opens, so any version check it makes finds no newer
        // version.
        TestServer.reply("/api/Message/AppVersion", """{"version_code":1}""")
        click(a, R.id.sw_hide_money)
        val home = launch(HomeActivity::class.java)
        // With the switch just turned on, the received amount shows as four stars.
        assertEquals("****", text(home, R.id.tv_recv))
        assertTrue(launch(SystemSettingActivity::class.java).findViewById<android.widget.Switch>(R.id.sw_hide_money).isChecked)
    }

    /** J12: about us shows the service phone and WeChat id from the server (asked without a token) and copies the id. */
    @Test
    fun aboutUs() {
        TestServer.reply("/api/Message/AboutUs", ok("""{"helpPhone":"400-100","wechatId":"wx-help"}"""))
        val a = launch(AboutUsActivity::class.java)
        // About us is asked for without a token.
        assertNull(TestServer.take("/api/Message/AboutUs").getHeader("Authorization"))
        waitUntil { text(a, R.id.tv_phone_number) == "400-100" }
        click(a, R.id.iv_copy)
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertEquals("wx-help", clip)
        assertEquals("复制成功，请前往微信添加好友", lastToast())
    }

    /** J13, J14: the help centre and the notices list the server's articles and open each in WebActivity. */
    @Test
    fun helpCentreAndNoticesOpenTheirArticles() {
        for ((cls, path, host) in listOf(Triple(HelpCenterActivity::class, "/api/Message/HelpCenter", "https://rental-app.example"),
                Triple(NoticeActivity::class, "/api/Message/NoticeList", "https://portal.example"))) {
            TestServer.reply(path, ok("""{"list":[{"title":"如何收租","link":"/h/1","secondType":"hot"}]}"""))
            val a = launch(cls.java as Class<Activity>)
            sent(path)
            val item = row(a, R.id.rv_help)
            assertEquals("热门", item.findViewById<TextView>(R.id.tv_secondtype).text)
            item.performClick()
            val web = next(WebActivity::class)
            assertEquals("$host/h/1 如何收租", web.getStringExtra("url") + " " + web.getStringExtra("title"))
        }
    }

    /** J15: feedback is sent and the screen closes; empty text is refused and not sent. */
    @Test
    fun feedback() {
        TestServer.reply("/api/User/Susggest", ok())
        val a = launch(FeedbackActivity::class.java)
        click(a, R.id.tv_submit)
        assertEquals("输入的建议不能为空", lastToast())
        type(a, R.id.et_feedback, "希望增加导出")
        click(a, R.id.tv_submit)
        assertEquals("希望增加导出", sent("/api/User/Susggest").getString("body"))
        waitUntil { a.isFinishing }
        assertEquals("反馈成功，感谢您的反馈", lastToast())
    }

    private fun payments(list: String) = TestServer.reply("/api/User/Payments",
        ok("""{"wechat":{"paymentId":3,"img":"/qr.png","name":"王房东"},"list":[$list]}"""))

    /** J16: the WeChat code is shown, and a new bank account is saved with what the user entered. */
    @Test
    fun rentCollectionAddsABankAccountAndShowsTheWechatCode() {
        payments("")
        val a = launch(RentCollectionSettingActivity::class.java)
        sent("/api/User/Payments")
        waitUntil { text(a, R.id.tv_upload_default_collection_code) == "点击修改收款码" }
        click(a, R.id.rl_default_collection_code)
        val code = next(RentWechatActivity::class)
        assertEquals("/qr.png 3", code.getStringExtra("url") + " " + code.getIntExtra("paymentId", 0))
        assertEquals("王房东", text(launch(RentWechatActivity::class.java, code), R.id.tv_name))
        click(a, R.id.tv_add_collection_type)
        click(a, R.id.rl_bank)
        val b = launch(RentCollectionPayTypeActivity::class.java, next(RentCollectionPayTypeActivity::class))
        assertEquals("银行转账", text(b, R.id.tv_pay_type_name))
        TestServer.reply("/api/User/CreatePayment", ok())
        for ((id, s) in listOf(R.id.et_name to "王五", R.id.et_account to "6222001", R.id.et_bank_name to "工商银行", R.id.et_kaihu to "西湖支行", R.id.et_body to "月底前"))
            type(b, id, s)
        click(b, R.id.btn_save_and_use)
        val body = sent("/api/User/CreatePayment")
        assertEquals("bank 王五 6222001 工商银行 西湖支行 月底前",
            listOf("paymentType", "name", "account", "bankName", "openBank", "remark").joinToString(" ") { body.getString(it) })
        waitUntil { b.isFinishing }
    }

    /** J16 code: with none stored, the picked code is uploaded and created as the WeChat payment and shown on return; a stored one is updated, and a refusal shown. */
    @Test
    fun wechatCodeIsUploadedThenCreatedOrUpdated() {
        TestServer.reply("/api/User/Payments", ok("""{"wechat":{"paymentId":0,"name":"王房东"},"list":[]}"""))
        val c = Robolectric.buildActivity(RentCollectionSettingActivity::class.java).setup()
        val a = c.get()
        waitUntil { text(a, R.id.tv_name) == "王房东" }
        assertEquals("点击上传收款码", text(a, R.id.tv_upload_default_collection_code))
        TestServer.reply("/api/User/UploadFile", ok("""["/pay/q.jpg"]"""))
        TestServer.reply("/api/User/CreatePayment", ok())
        click(a, R.id.rl_default_collection_code)
        var w = launch(RentWechatActivity::class.java, next(RentWechatActivity::class))
        pick(w, R.id.tv_upload, image("q.jpg").path)
        assertTrue(TestServer.take("/api/User/UploadFile").path!!.endsWith("FileType=payment"))
        val created = sent("/api/User/CreatePayment")
        // The stored WeChat payment has paymentId 0, so the create request must carry no paymentId
        // at all.
        assertEquals("wechat /pay/q.jpg 王房东 false", "${created["paymentType"]} ${created["img"]} ${created["name"]} ${created.has("paymentId")}")
        waitUntil { w.isFinishing }
        payments("")
        // Coming back to the settings screen reloads the payments; this reply has paymentId 3 and
        // an image, so the label turns to edit and the next save becomes an update.
        c.pause().stop().restart().start().resume()
        waitUntil { text(a, R.id.tv_upload_default_collection_code) == "点击修改收款码" }

        TestServer.reply("/api/User/UpdatePayment", """{"code":"Fail","message":"收款码无法识别","data":null}""")
        click(a, R.id.rl_default_collection_code)
        w = launch(RentWechatActivity::class.java, next(RentWechatActivity::class))
        // No new upload reply is queued, so the earlier one answers again and the update carries
        // "/pay/q.jpg". A reply stays until it is replaced, as the single BaseInfo reply serving
        // three requests in the me tab test also shows.
        pick(w, R.id.tv_upload, image("q2.jpg").path)
        val updated = sent("/api/User/UpdatePayment")
        assertEquals("3 wechat /pay/q.jpg 王房东", "${updated["paymentId"]} ${updated["paymentType"]} ${updated["img"]} ${updated["name"]}")
        waitUntil { lastToast() == "收款码无法识别" }
        // A refused update leaves the code screen open and shows the server's message.
        assertFalse(w.isFinishing)
    }

    /** J16: each type may be added once; a listed method opens for editing (update) and deletion. */
    @Test
    fun rentCollectionTakesOneMethodOfEachTypeAndEditsOrDeletesOne() {
        // The cash row has only empty fields and still counts as added.
        payments("""{"paymentId":5,"name":"王五","account":"wang@pay","remark":"","paymentType":"alipay","openBank":"","bankName":""},
            {"paymentId":6,"name":"","account":"","remark":"","paymentType":"cash","openBank":"","bankName":""}""")
        val a = launch(RentCollectionSettingActivity::class.java)
        val first = row(a, R.id.rv_collection_type)
        for (id in listOf(R.id.rl_alipay, R.id.rl_cash)) {
            click(a, R.id.tv_add)
            click(a, id)
            assertEquals("该收款方式已添加，请选择其他收款方式", lastToast())
            assertNull(nextStarted())
        }
        click(a, R.id.rl_bank)
        assertEquals("bank", next(RentCollectionPayTypeActivity::class).getStringExtra("payType"))
        // The first row was captured before the chooser was used; its click opens the alipay
        // method for editing.
        first.performClick()
        val b = launch(RentCollectionPayTypeActivity::class.java, next(RentCollectionPayTypeActivity::class))
        assertEquals("wang@pay", text(b, R.id.et_account))
        TestServer.reply("/api/User/UpdatePayment", ok())
        type(b, R.id.et_account, "wang2@pay")
        click(b, R.id.btn_save_and_use)
        val up = sent("/api/User/UpdatePayment")
        assertEquals("5 alipay wang2@pay", "${up["paymentId"]} ${up["paymentType"]} ${up["account"]}")
        TestServer.reply("/api/User/DeletePayment", ok())
        click(b, R.id.tv_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(5, sent("/api/User/DeletePayment").getInt("paymentId"))
        waitUntil { b.isFinishing }
    }

    /**
     * From this reply, assets 12.5 shows as "12.50", houseCount 12 as "12" and plusCount 0 as
     * "暂无". The two chargeConfigs become the package list handed to the redeem screen.
     */
    private val system = ok("""{"registerTime":"2023-01-02","houseCount":12,"isPayUser":true,"monthFee":30,"perHouseFee":2.5,
        "chargeRate":10,"minChargeFee":10,"maxChargeFee":1000,"msgCount":4,"plusCount":0,"assets":12.5,
        "helper":{"helpPhone":"400-100","wechatId":"wx-help"},"chargeConfigs":[{"cny":10,"got":100,"extra":0},{"cny":50,"got":550,"extra":50}]}""")

    /** The intent SystemServiceActivity's redeem button builds, from [system]. */
    private fun redeemIntent(): Intent {
        TestServer.reply("/api/Wallet/MySystem", system)
        val a = launch(SystemServiceActivity::class.java)
        waitUntil { text(a, R.id.tv_my_integral) == "12.50" }
        click(a, R.id.tv_redeem)
        return next(RedeemPointsActivity::class)
    }

    /** K1: the system service screen shows the points account and hands the charge settings on to K3; K2 opens from it. */
    @Test
    fun systemServiceShowsThePointsAccount() {
        val r = redeemIntent()
        sent("/api/Wallet/MySystem")
        // chargeRate 10 comes back as the float 10.0, then min 10, max 1000 and the two packages.
        assertEquals("10.0 10 1000 2", "${r.getFloatExtra("chargeRate", 0f)} ${r.getIntExtra("minChargeFee", 0)} ${r.getIntExtra("maxChargeFee", 0)} " +
                r.getParcelableArrayListExtra<android.os.Parcelable>("data")!!.size)
        val a = launch(SystemServiceActivity::class.java)
        waitUntil { text(a, R.id.tv_count) == "12" }
        assertEquals("400-100 暂无", text(a, R.id.tv_phone_number) + " " + text(a, R.id.tv_plus_count))
        assertTrue(shown(a, R.id.ll_base_service) && !shown(a, R.id.rl_register))
        click(a, R.id.tv_integral_record)
        next(IntegralTurnoverActivity::class)
    }

    /** K2: the points turnover lists what the server sends; after a full page, loading more asks for page 2. */
    @Test
    fun pointsTurnover() {
        // Ten rows make a full page, so the list offers a second one.
        TestServer.reply("/api/Wallet/SpendOrders", page("""{"orderType":"basefee","setupTime":"2024-03-01","totalFee":30}"""))
        val a = launch(IntegralTurnoverActivity::class.java)
        assertEquals(1, sent("/api/Wallet/SpendOrders").getInt("index"))
        val item = row(a, R.id.rv_integral_turnover)
        // Order type basefee shows as 月结, and totalFee 30 shows with two decimals.
        assertEquals("月结 2024-03-01 30.00", listOf(R.id.tv_order_type, R.id.tv_setup_time, R.id.tv_total_fee)
            .joinToString(" ") { item.findViewById<TextView>(it).text })
        loadMore(a)
        assertEquals(2, sent("/api/Wallet/SpendOrders").getInt("index"))
    }

    /** K3: a package tap goes to payment with that package; K5 opens from the redeem screen. */
    @Test
    fun redeemPointsChoosesAPackage() {
        val a = launch(RedeemPointsActivity::class.java, redeemIntent())
        row(a, R.id.rv_point, 1).performClick()
        val pay = launch(OrderPayActivity::class.java, next(OrderPayActivity::class))
        // Row 1 is the second package: 50 yuan for 550 points.
        assertEquals("50.0 550", text(pay, R.id.tv_money) + " " + text(pay, R.id.num_got))
        click(a, R.id.tv_redeem_record)
        next(RedeemRecordActivity::class)
    }

    /** K3: custom points must lie within the server's limits (both inclusive) and cost points / rate. */
    @Test
    fun redeemLimits() {
        val a = launch(RedeemPointsActivity::class.java, redeemIntent())
        for ((points, toast) in listOf("9" to "兑换积分不能小于10", "1001" to "兑换积分不能大于1000")) {
            type(a, R.id.et_points, points)
            click(a, R.id.tv_ok)
            assertEquals(toast, lastToast())
            assertNull(nextStarted())
        }
        // Price is points / chargeRate at a rate of 10: 10 gives 1, 1000 gives 100 and 125 gives
        // 12.5. Both limits themselves are accepted, while 9 and 1001 above are refused.
        for ((points, cny) in listOf("10" to 1f, "1000" to 100f, "125" to 12.5f)) {
            type(a, R.id.et_points, points)
            click(a, R.id.tv_ok)
            val pay = next(OrderPayActivity::class)
            assertEquals("$cny $points", "${pay.getFloatExtra("cny", 0f)} ${pay.getIntExtra("got", 0)}")
        }
    }

    /** K3: started with the rate and limits but no package list, the screen still opens and shows them. */
    @Test
    fun redeemPointsOpensWithoutPackages() {
        // No maxChargeFee and no data list are passed, so the screen must open with both missing.
        val a = launch(RedeemPointsActivity::class.java, Intent().putExtra("chargeRate", 10f).putExtra("minChargeFee", 10))
        assertTrue(text(a, R.id.tv_tips).startsWith("自定义单次兑换：最低10积分"))
    }

    /** The payment screen for a 10 yuan package, paid with WeChat or, after a tap on its row, Alipay. */
    private fun order(alipay: Boolean): ActivityController<OrderPayActivity> {
        TestServer.reply("/api/Wallet/AppCharge", ok("""{"orderId":"O-77"}"""))
        val c = Robolectric.buildActivity(OrderPayActivity::class.java, Intent().putExtra("cny", 10f).putExtra("got", 100)
            .setClass(RuntimeEnvironment.getApplication(), OrderPayActivity::class.java)).setup()
        if (alipay) click(c.get(), R.id.rl_alipay)
        click(c.get(), R.id.btn_pay)
        // The 10f cny extra is sent as the number 10.
        assertEquals(10.0, sent("/api/Wallet/AppCharge").getDouble("cny"), 0.0)
        return c
    }

    /** Plays WeChat's answer to the pay request: WeChat covers the pay screen, then opens WXPayEntryActivity. */
    private fun wechatAnswers(c: ActivityController<*>, errCode: Int) {
        // WXPayEntryActivity must finish at once. The pay screen comes back only after that, as it
        // would on return from WeChat.
        c.pause().stop()
        assertTrue(launch(WXPayEntryActivity::class.java, wechatAnswer(PayResp().apply { this.errCode = errCode })).isFinishing)
        c.restart().resume()
        idle()
    }

    /** K4: WeChat Pay: the order and its prepay go to the server; a cancelled answer leaves it unpaid, a paid one shows success. */
    @Test
    fun payByWechat() {
        TestServer.reply("/api/Wallet/AppWXPay", ok("""{"appid":"wx1","partnerid":"p1","prepayid":"pp1","package":"Sign=WXPay","noncestr":"n","timestamp":"1","sign":"s"}"""))
        val c = order(alipay = false)
        val a = c.get()
        assertEquals("微信支付 ¥10.0", text(a, R.id.btn_pay))
        assertEquals("O-77", sent("/api/Wallet/AppWXPay").getString("orderId"))
        // In the WeChat SDK, -2 means the user cancelled and 0 means paid.
        wechatAnswers(c, -2)
        assertFalse(shown(a, R.id.ll_pay_finish))
        wechatAnswers(c, 0)
        assertTrue(shown(a, R.id.ll_pay_finish) && !shown(a, R.id.rl_pay))
    }

    /** K4: Alipay: the order string goes to Alipay's SDK; with no Alipay here its answer leaves the order unpaid. */
    @Test
    fun payByAlipay() {
        TestServer.reply("/api/Wallet/AppAliPay", ok("\"app_id=1&biz_content=x&sign=s\""))
        val a = order(alipay = true).get()
        assertEquals("支付宝支付 ¥10.0", text(a, R.id.btn_pay))
        assertEquals("O-77", sent("/api/Wallet/AppAliPay").getString("orderId"))
        // Waits until the latest dialog has closed after Alipay's SDK answers, before the order is
        // checked as unpaid.
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(shown(a, R.id.ll_pay_finish))
        assertTrue(shown(a, R.id.rl_pay))
    }

    /** K5: redemption records list what the server sends; after a full page, loading more asks for page 2. */
    @Test
    fun redemptionRecords() {
        TestServer.reply("/api/Wallet/ChargeOrders", page("""{"cny":12.5,"got":125,"orderType":"custom","setupTime":"2024-03-02"}"""))
        val a = launch(RedeemRecordActivity::class.java)
        assertEquals(1, sent("/api/Wallet/ChargeOrders").getInt("index"))
        val item = row(a, R.id.rv_redeem_record)
        // Order type custom shows as 自定义兑换, cny 12.5 as ¥12.50 and got 125 as 125.00.
        assertEquals("自定义兑换 ¥12.50 125.00", listOf(R.id.tv_order_type, R.id.tv_cny, R.id.tv_got)
            .joinToString(" ") { item.findViewById<TextView>(it).text })
        loadMore(a)
        assertEquals(2, sent("/api/Wallet/ChargeOrders").getInt("index"))
    }
}
