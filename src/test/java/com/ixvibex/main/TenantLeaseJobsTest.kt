/*
 * Robolectric tests for renting out a house and the tenant, lease and contract screens that
 * follow: a three-page rent wizard with ID photos and QR scanning, renter lists and details,
 * contract creation and preview, expiring leases with renewal and move-out, and rent delay
 * requests. Each test queues canned replies with reply before the screen asks, drives views
 * through tap, which settles the main looper after every click, and then checks what the app sent
 * with sent or upload and which screen it started with started and s. The gallery and the scanner
 * are never run; pick and scan deliver their results to the activity directly. One test swaps the
 * server's dispatcher through delayLists, and restoreServer puts the saved one back after it.
 */
package com.ixvibex.main

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.ixvibex.main.ui.building.*
import com.ixvibex.main.ui.building.data.HouseDetailData
import com.ixvibex.main.ui.statistics.*
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.yzq.zxinglibrary.android.CaptureActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** Issue 8: tenants, leases and contracts (jobs E1-E12 and the checks they rest on). */
@RunWith(RobolectricTestRunner::class)
class TenantLeaseJobsTest {

    /**
     * JUnit makes a new test instance for every test, so this is non-null only in a test that
     * called delayLists.
     */
    private var saved: Dispatcher? = null

    @Before
    fun setUp() = TestServer.reset()

    @After
    fun restoreServer() { saved?.let { TestServer.server.dispatcher = it } }

    /**
     * Runs every main-looper task due within the next 600 ms of simulated time, so work posted
     * after a click has finished.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Joins the texts of the ids with single spaces, so most checks compare one string such as
     * "301 2".
     */
    private fun View.t(vararg ids: Int) = ids.joinToString(" ") { findViewById<TextView>(it).text }
    private fun Activity.t(vararg ids: Int) = window.decorView.t(*ids)
    /**
     * Every tap is followed by settle, so the click's posted work has run before the next step.
     */
    private fun View.tap(id: Int) { findViewById<View>(id).performClick(); settle() }
    private fun Activity.tap(id: Int) = window.decorView.tap(id)
    private fun Activity.type(id: Int, s: String) = v<EditText>(id).setText(s)
    private fun Activity.gone(id: Int) = v<View>(id).visibility == View.GONE
    private fun reply(p: String, json: String) = TestServer.reply("/api/$p", json)
    private fun eq(expected: Any?, actual: Any?) = assertEquals(expected, actual)

    /** The token and the [parts] named in the multipart upload the app sent. */
    private fun upload(vararg parts: String) = TestServer.take("/api/User/UploadFile").let { r ->
        r.body.readUtf8().let { b -> (listOf("${r.getHeader("Authorization")}") + parts.filter { b.contains("name=\"$it\"") }).joinToString(" ") }
    }

    /** Fields [k] of what the app sent to /api/[p], with the user's token. */
    private fun sent(p: String, vararg k: String) = TestServer.take("/api/$p").let { r ->
        assertEquals("Bearer test-token", r.getHeader("Authorization"))
        // opt gives null for a missing key, so it prints "null" instead of failing; numbers print
        // as JSON does, for example 500.0 for a float.
        org.json.JSONObject(r.body.readUtf8()).let { o -> k.joinToString(" ") { "${o.opt(it)}" } }
    }

    /** The screen started last, taken off both of Robolectric's lists. */
    private fun Activity.started(): ShadowActivity.IntentForResult { nextStarted(); return shadowOf(this).nextStartedActivityForResult }
    /**
     * started takes the last screen off both of Robolectric's lists; a plain startActivity is
     * recorded with request code -1. s gives the simple class name, the request code and each
     * extra's value; a missing extra prints null and an empty one nothing, which is why "-1  h1 5"
     * has two spaces.
     */
    private fun ShadowActivity.IntentForResult.s(vararg k: String) =
        "${intent.component!!.className.substringAfterLast('.')} $requestCode" + k.joinToString("") { " ${intent.extras?.get(it)}" }

    /** Waits for a showing dialog with [id], types [text] into its field, taps [id]. */
    private fun dlg(id: Int, text: String? = null) {
        lateinit var d: Dialog
        // Only a dialog that is still showing and holds the view id is taken, the most recent such
        // one.
        waitUntil { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }?.also { d = it } != null }
        text?.let { d.findViewById<EditText>(R.id.et_input).setText(it) }
        d.findViewById<View>(id).performClick(); settle()
    }

    private fun RecyclerView.at(i: Int): View {
        // Measuring and laying out at 1080 by 4000 makes the list bind holders for the rows that
        // fit, so findViewHolderForAdapterPosition can return position i.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun Activity.row(rv: Int, i: Int) = v<RecyclerView>(rv).at(i)
    private fun Activity.rows(rv: Int) = v<RecyclerView>(rv).adapter!!.itemCount

    /** Sets the date picker's wheels to [date] (yyyy-MM-dd) and confirms. */
    private fun pickDate(date: String) {
        val root = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The second child holds the wheels in the order year, month, day, and each part is parsed
        // as an int, so "03" sets 3; the third child of the first child is then tapped as the
        // confirm button. Setting value does not fire the wheels' listeners.
        date.split("-").forEachIndexed { i, s -> ((root.getChildAt(1) as ViewGroup).getChildAt(i) as NumberPicker).value = s.toInt() }
        (root.getChildAt(0) as ViewGroup).getChildAt(2).performClick(); settle()
    }

    /** Plays the gallery: a small JPEG in the media store, handed back as PictureSelector does (content URI on Q+). */
    private fun pick(a: Activity, slot: View) {
        Thread.sleep(850) // PictureSelector ignores an open within 800 ms of the last
        // The click opens the gallery; the result delivered below answers that request.
        slot.performClick()
        // A media store row for a small JPEG, whose content URI becomes the picked file's path.
        val uri = a.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "id.jpg"); put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg") })!!
        // A 40 by 30 bitmap compressed as JPEG at quality 80, so the app has a real image to read
        // and compress.
        val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // Robolectric's resolver returns these bytes when the app opens the URI.
        shadowOf(a.contentResolver).registerInputStream(uri, jpeg.toByteArray().inputStream())
        val media = arrayListOf(LocalMedia().apply { path = uri.toString() })
        // Delivers RESULT_OK with the list under extra_result_media, as if the gallery screen had
        // returned.
        shadowOf(a).receiveResult(Intent(a, PictureSelectorActivity::class.java), Activity.RESULT_OK, Intent().putParcelableArrayListExtra("extra_result_media", media))
        settle()
    }

    /** Plays the scanner: camera allowed, [scan] tapped, [content] comes back. */
    private fun scan(a: Activity, scan: View, content: String) {
        // The camera permission is granted first so the tap opens the scanner instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        scan.performClick(); settle()
        // The scanner's text comes back under codedContent.
        shadowOf(a).receiveResult(Intent(a, CaptureActivity::class.java), Activity.RESULT_OK, Intent().putExtra("codedContent", content))
        settle()
    }

    /**
     * An 18-character ID number; the 17-digit form in the co-tenant test is refused.
     */
    private val idNo = "110101199001011234"
    /**
     * The ID check reply whose identityId id9 later goes into the rent, co-renter and detail
     * requests.
     */
    private val idCard = ok("""{"identityId":"id9","name":"张三","identityNumber":"$idNo"}""")
    /**
     * A raw error body with code error, used to make the OCR step fail and open manual entry.
     */
    private val ocrFails = """{"code":"error","message":"识别失败"}"""

    /**
     * The rent screen for house h1, number 301, rent 1500, passed as HouseDetailData.
     */
    private fun rentScreen() = launch(SettingRentBuildingActivity::class.java, Intent().putExtra("houseId", "h1")
        .putExtra("data", HouseDetailData(data = HouseDetailData.DataBean(houseNumber = "301", rentFee = 1500f))))
    private fun SettingRentBuildingActivity.date(id: Int, d: String) { page(0).tap(id); pickDate(d) }
    private fun SettingRentBuildingActivity.pager() = v<ViewPager2>(R.id.page_house_rent_setting)
    /**
     * settle runs first so the pager has bound the page before its holder is looked up in
     * ViewPager2's inner RecyclerView.
     */
    private fun SettingRentBuildingActivity.page(i: Int): View =
        settle().let { (pager().getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView }

    /** E1: terms, ID photos compressed and uploaded before the ID check, manual entry, HANDLE_RENT_HOUSE, then the contract. */
    @Test
    fun e1RentsOutAHouseInThreeSteps() {
        // All four replies are queued at the start since the steps call them one after another.
        reply("User/UploadFile", ok("""["/u/f.jpg","/u/b.jpg"]"""))
        reply("User/AutoIdCheck", ocrFails)
        reply("User/HandIdCheck", idCard)
        reply("Handle/RentHouse", ok("""{"rentId":"r1"}"""))
        val a = rentScreen()
        // One year sets the end date; its text is kept to check against page 2 and the request.
        a.page(0).tap(R.id.gb_one_year)
        val end = a.page(0).t(R.id.tv_rent_end_time)
        a.page(0).tap(R.id.btn_next_step)
        pick(a, a.page(1).findViewById(R.id.rl_add_id_front))
        pick(a, a.page(1).findViewById(R.id.rl_add_id_back))
        a.page(1).tap(R.id.btn_next_step)
        // upload lists the token and the part names found in the multipart body, so this means
        // both photos went up with the token, before the ID check.
        eq("Bearer test-token image0 image1", upload("image0", "image1"))
        // The OCR check sends the uploaded paths in reply order, front then back, and own false.
        eq("/u/f.jpg /u/b.jpg false", sent("User/AutoIdCheck", "facePhoto", "backPhoto", "own"))
        // The OCR failure shows its message and leaves the manual fields on page 1.
        waitUntil { lastToast() == "识别失败" }
        a.page(1).run {
            mapOf(R.id.tv_name to "张三", R.id.tv_id_number to idNo, R.id.et_phone_number to "13800000000").forEach { (id, s) -> findViewById<EditText>(id).setText(s) }
            tap(R.id.btn_next_step)
        }
        // The manual check carries the typed name and number, both photo paths and the type
        // idcard.
        eq("张三 $idNo /u/f.jpg /u/b.jpg idcard false",
            sent("User/HandIdCheck", "name", "number", "facePhoto", "backPhoto", "identityType", "own"))
        waitUntil { a.pager().currentItem == 2 }
        // The start date defaults to the day the test runs.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        eq("张三 13800000000 $today $end", a.page(2).t(R.id.tv_name, R.id.tv_phone_number, R.id.tv_rent_start_time, R.id.tv_rent_end_time))
        a.page(2).tap(R.id.btn_add_finish)
        // The rent request joins the lease dates, the phone, the identityId from the ID check, the
        // house and building 7.
        eq("$today $end 13800000000 id9 h1 7", sent("Handle/RentHouse", "startTime", "endTime", "phoneNumber", "identityId", "houseId", "buildingId"))
        dlg(R.id.btn_ok)
        // The contract screen is started without a request code and with the house id, and the
        // rent screen closes.
        eq("CreateContractActivity -1 h1", a.started().s("houseId"))
        assertTrue(a.isFinishing)
    }

    /** E1 check, the lease-length rule: next is inert without an end date; the end must be over 15 days after the start. */
    @Test
    fun e1LeaseLengthRule() {
        val a = rentScreen()
        // Without an end date next keeps the pager on page 0.
        a.page(0).tap(R.id.btn_next_step)
        eq(0, a.pager().currentItem)
        a.date(R.id.tv_rent_start_time, "2030-03-01")
        // An end 15 days after the start is refused with a message, and the end goes back to its
        // placeholder.
        a.date(R.id.tv_rent_end_time, "2030-03-16")
        eq("租期错误，租期至少一个月", lastToast())
        eq("2030-03-01 点击设置", a.page(0).t(R.id.tv_rent_start_time, R.id.tv_rent_end_time))
        // 16 days after the start is accepted.
        a.date(R.id.tv_rent_end_time, "2030-03-17")
        eq("2030-03-17", a.page(0).t(R.id.tv_rent_end_time))
        a.page(0).tap(R.id.gb_half_year)
        // The half-year button computes the end from the start picked above, not from today.
        eq("2030-09-30", a.page(0).t(R.id.tv_rent_end_time))
        a.page(0).tap(R.id.btn_next_step)
        // With a start and a valid end, next moves to page 1.
        eq(1, a.pager().currentItem)
    }

    /** E1 check: a cancelled start-date picker or front-side gallery leaves its side alone when the other side is set. */
    @Test
    fun e1CancelledPickersLeaveTheirSide() {
        val a = rentScreen()
        val today = a.page(0).t(R.id.tv_rent_start_time)
        a.page(0).tap(R.id.tv_rent_start_time)
        // Cancelling the start picker must leave the start as it was.
        ShadowDialog.getLatestDialog().cancel(); settle()
        a.date(R.id.tv_rent_end_time, "2031-03-17")
        eq("$today 2031-03-17", a.page(0).t(R.id.tv_rent_start_time, R.id.tv_rent_end_time))
        a.page(0).tap(R.id.btn_next_step)
        // Waits out the gallery's 800 ms guard so the front tap opens it again.
        Thread.sleep(850)
        // The front gallery is opened but never answered; the back pick below must still land on
        // the back.
        a.page(1).tap(R.id.rl_add_id_front)
        pick(a, a.page(1).findViewById(R.id.rl_add_id_back))
        // The front placeholder stays visible and the back one is hidden.
        eq(listOf(false, true), listOf(R.id.tv_add_id_front, R.id.tv_add_id_back).map { a.page(1).findViewById<View>(it).visibility == View.GONE })
    }

    /** E1 and E4 (QR path) with the QR-content check: a code without '=' is refused; a good one is sent, then IDetailActivity. */
    @Test
    fun e1e4QrContentCheckAndScannedTenant() {
        reply("Handle/ScanRenterCode", idCard)
        val a = rentScreen()
        a.page(0).tap(R.id.gb_one_year)
        a.page(0).tap(R.id.btn_next_step)
        // Content without '=' is refused with a message and sends nothing.
        scan(a, a.page(1).findViewById(R.id.iv_qr_code), "no-code-here")
        eq("二维码错误，请重新扫码", lastToast())
        scan(a, a.page(1).findViewById(R.id.iv_qr_code), "https://r.example/renter?code=QR1")
        // Only the text after '=' is sent as the code.
        eq("QR1", sent("Handle/ScanRenterCode", "code"))
        // The scanned renter's ID result is shown on page 1 with its number.
        waitUntil { a.page(1).findViewById<View>(R.id.ll_idcard_result).visibility == View.VISIBLE }
        eq(idNo, a.page(1).t(R.id.tv_id_number))

        val add = launch(AddPersonActivity::class.java, Intent().putExtra("houseId", "h1"))
        // The add-person screen scans from two views; a bad code is refused from tv_scan too.
        scan(add, add.v(R.id.tv_scan), "bad")
        eq("二维码错误，请重新扫码", lastToast())
        scan(add, add.v(R.id.iv_qr_code), "https://r.example/renter?code=QR2")
        eq("QR2", sent("Handle/ScanRenterCode", "code"))
        waitUntil { add.isFinishing }
        // Adding by QR closes the screen with its message and starts the detail screen for
        // identity id9.
        eq("已成添加房屋", lastToast())
        val detail = add.started()
        eq("IDetailActivity -1 id9", detail.s("id"))
        val d = launch(IDetailActivity::class.java, detail.intent)
        eq("id9", d.t(R.id.tv_identity_id))
        d.tap(R.id.tv_finish)
        // Finishing the detail goes to the home screen.
        eq("HomeActivity -1", d.started().s())
    }

    /**
     * The renter count "3" differs from the two renters listed, so checks can tell which figure is
     * shown.
     */
    private val renters = ok("""{"liveStatus":"rented","name":"张三","renterCount":"3","allowEditSeconds":0,"houseNumber":"301",
        "renters":[{"name":"张三","renterId":4},{"name":"李四","renterId":5}]}""")

    /** E2: the overview shows each room's renter count; a room opens its renters, and the count they hand back is shown. */
    @Test
    fun e2TenantOverview() {
        reply("Data/HouseList", ok("""{"houses":[{"fn":3,"list":[{"id":"h1","num":"301","fee":1500,"s":"rented","r":2}]}]}"""))
        reply("Data/HouseRenter", renters)
        val info = launch(PersonInfoActivity::class.java, Intent().putExtra("buildingId", 7))
        eq("7", sent("Data/HouseList", "buildingId"))
        // One room gives two items; the room is at index 1.
        waitUntil { info.rows(R.id.rv_households_list) == 2 }
        eq("301 2", info.row(R.id.rv_households_list, 1).t(R.id.tv_house_num, R.id.tv_person_num))
        info.row(R.id.rv_households_list, 1).performClick()
        val open = info.started()
        // A room is opened with request code 104 and its id, number and floor.
        eq("PersonMessageActivity 104 h1 301 3", open.s("id", "houseNum", "floor"))
        val pm = launch(PersonMessageActivity::class.java, open.intent)
        // The renters screen shows renterCount from its own reply, 3, not the 2 the overview had.
        waitUntil { pm.t(R.id.tv_person_num) == "3" }
        pm.onBackPressed()
        // Hands the renters screen's result back to the overview, which then shows 3 for the room.
        shadowOf(info).receiveResult(open.intent, shadowOf(pm).resultCode, shadowOf(pm).resultIntent)
        eq("3", info.row(R.id.rv_households_list, 1).t(R.id.tv_person_num))
    }

    /** E2 check: an error reply to the house list shows its message. */
    @Test
    fun e2HouseListErrorIsShown() {
        // An error code other than ok, with its message shown as a toast.
        reply("Data/HouseList", """{"code":"Unauthorized","message":"登录已过期"}""")
        launch(PersonInfoActivity::class.java, Intent().putExtra("buildingId", 7))
        waitUntil { lastToast() == "登录已过期" }
    }

    /** E3: a house's renters, the allow-edit switch and its countdown, and the ways on to E4 and E5. */
    @Test
    fun e3HouseRentersAndAllowEdit() {
        reply("Data/HouseRenter", renters)
        reply("Handle/AllowRenterEdit", ok("""{"allowEditSeconds":3725}"""))
        val pm = launch(PersonMessageActivity::class.java, Intent().putExtra("id", "h1").putExtra("houseNum", "301").putExtra("floor", 3))
        eq("h1 7", sent("Data/HouseRenter", "houseId", "buildingId"))
        // liveStatus rented is shown as 出租中.
        waitUntil { pm.t(R.id.tv_live_status) == "出租中" }
        eq("张三 2", "${pm.t(R.id.tv_name)} ${pm.rows(R.id.rv_persons)}")
        pm.tap(R.id.rl_allow)
        // Turning the switch on sends flag true for the house.
        eq("true h1", sent("Handle/AllowRenterEdit", "flag", "houseId"))
        waitUntil { pm.v<View>(R.id.ib_switch).isSelected }
        // 3725 seconds is 1 h 2 min 5 s, shown as 01:02:05.
        eq("01:02:05", pm.t(R.id.tv_count_down))
        // One simulated second later the countdown has dropped by one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        eq("01:02:04", pm.t(R.id.tv_count_down))
        pm.row(R.id.rv_persons, 1).performClick()
        // The second renter, 李四, opens with an empty mainRenter, the house and renterId 5.
        eq("PersonDetailMessageActivity -1  h1 5", pm.started().s("mainRenter", "houseId", "renterId"))
        pm.tap(R.id.tv_add_person)
        eq("AddPersonActivity -1 h1", pm.started().s("houseId"))
    }

    /** E4 (photos, manual entry) with the ID-number check: upload, failed OCR, HandIdCheck, then HANDLE_CREATE_RENTER. */
    @Test
    fun e4AddCoTenantByIdPhotosAndManualEntry() {
        reply("User/UploadFile", ok("""["/u/f.jpg","/u/b.jpg"]"""))
        reply("User/AutoIdCheck", ocrFails)
        reply("User/HandIdCheck", idCard)
        reply("Handle/CreateRenter", ok())
        val a = launch(AddPersonActivity::class.java, Intent().putExtra("houseId", "h1"))
        // The driver-card type asks for a back page, and the type goes out as driver.
        a.tap(R.id.rb_driver_card)
        pick(a, a.v(R.id.rl_add_id_front))
        a.tap(R.id.tv_next_step)
        // With only the front photo, next is refused with a message.
        eq("请添加驾驶证副页信息", lastToast())
        pick(a, a.v(R.id.rl_add_id_back))
        a.tap(R.id.tv_next_step)
        eq("Bearer test-token image0 image1", upload("image0", "image1"))
        // The OCR step gets the uploaded front photo path.
        eq("/u/f.jpg", sent("User/AutoIdCheck", "facePhoto"))
        waitUntil { !a.gone(R.id.rl_hand_verified) }
        // A 17-digit number, rejected by the ID-number check below.
        a.type(R.id.et_name, "李四"); a.type(R.id.et_id_number, "11010119900101123"); a.type(R.id.et_phone_number, "13900000000")
        a.tap(R.id.tv_finish_verified)
        eq("请输入正确的身份证号码", lastToast())
        a.type(R.id.et_id_number, idNo)
        a.tap(R.id.tv_finish_verified)
        // The manual check sends the back photo path and type driver.
        eq("李四 $idNo /u/b.jpg driver", sent("User/HandIdCheck", "name", "number", "backPhoto", "identityType"))
        // The co-renter is created with identityId id9 from the ID check and the typed phone.
        eq("id9 h1 7 13900000000", sent("Handle/CreateRenter", "identityId", "houseId", "buildingId", "phoneNumber"))
        waitUntil { a.isFinishing }
    }

    /** E4 check: a cancelled front pick leaves a back pick to the back; the front photo goes up first, however old. */
    @Test
    fun e4IdPhotosKeepTheirSides() {
        val a = launch(AddPersonActivity::class.java, Intent().putExtra("houseId", "h1"))
        a.v<View>(R.id.rl_add_id_front).performClick()
        // The front gallery is cancelled with no data.
        shadowOf(a).receiveResult(Intent(a, PictureSelectorActivity::class.java), Activity.RESULT_CANCELED, null)
        pick(a, a.v(R.id.rl_add_id_back))
        // tv_font, the front placeholder, is still shown after the back pick.
        assertFalse(a.gone(R.id.tv_font))
        pick(a, a.v(R.id.rl_add_id_front))
        a.tap(R.id.tv_next_step)
        // Takes each image part's file name in body order; image0 is the front.
        val files = Regex("name=\"image\\d\"; filename=\"([^\"]+)\"").findAll(TestServer.take("/api/User/UploadFile").body.readUtf8())
            .map { it.groupValues[1] }.toList()
        assertTrue(files.toString(), files[0] > files[1]) // the front's copy, made last, has the later name
    }

    /** E5 with the phone check: a co-renter's detail, edited and saved, then deleted. */
    @Test
    fun e5RenterDetailEditAndDelete() {
        reply("Data/HouseRenterDetail", ok("""{"name":"李四","phoneNumber":"13900000000","identityType":"idcard","relation":"配偶","marriage":"已婚"}"""))
        reply("Handle/UpdateRenterInfo", ok())
        reply("Handle/DeleteRenter", ok())
        val a = launch(PersonDetailMessageActivity::class.java, Intent().putExtra("mainRenter", "").putExtra("houseId", "h1").putExtra("renterId", 5))
        eq("h1 5 7", sent("Data/HouseRenterDetail", "houseId", "renterId", "buildingId"))
        waitUntil { a.t(R.id.tv_name) == "李四" }
        // identityType idcard is shown as 身份证, and the missing company as 暂无记录.
        eq("身份证 与主承租人的关系 配偶 暂无记录", a.t(R.id.tv_type, R.id.tv_renter_title, R.id.tv_renter, R.id.tv_company))
        // The first tap puts the screen into edit mode; later taps try to save.
        a.tap(R.id.btn_modify_message)
        a.tap(R.id.tv_company)
        dlg(R.id.btn_save, "幸福公司")
        // A 7-digit phone is refused on save with a message.
        a.type(R.id.tv_phone_number, "1390000")
        a.tap(R.id.btn_modify_message)
        eq("请输入11位的手机号码", lastToast())
        a.type(R.id.tv_phone_number, "13700000000")
        a.tap(R.id.btn_modify_message)
        // The save sends the relation and marriage from the reply with the new phone and company.
        eq("5 h1 13700000000 配偶 已婚 幸福公司 7",
            sent("Handle/UpdateRenterInfo", "renterId", "houseId", "phoneNumber", "relation", "marriage", "company", "buildingId"))
        // The screen reloads the detail after saving; that request is taken so the next take is
        // the delete.
        sent("Data/HouseRenterDetail")
        a.tap(R.id.tv_delete)
        dlg(R.id.btn_ok)
        eq("5 h1 7", sent("Handle/DeleteRenter", "renterId", "houseId", "buildingId"))
        waitUntil { a.isFinishing }
    }

    /** E6 and E8: the pre-contract, additional terms, the preview, deposit and part-month rent, HANDLE_CREATE_CONTRACT, success. */
    @Test
    fun e6e8CreatesAndPreviewsALeaseConfirmationBook() {
        // The pre-contract has a 3000 deposit and fee day type a_1_5, shown as 1-5号.
        reply("Data/PreContract", ok("""{"houseLocation":"幸福里3-301","assurance":"3000","startTime":"2030-03-01","endTime":"2031-02-28",
            "currentTime":"2030-03-01","name":"张三","ownIdStatus":"success","feeDayType":"a_1_5"}"""))
        // The contract reply is a JSON string, the QR image path handed on to the success screen.
        reply("Handle/CreateContract", ok("\"/qr/c1.png\""))
        val c = launch(CreateContractActivity::class.java, Intent().putExtra("houseId", "h1"))
        eq("h1 7", sent("Data/PreContract", "houseId", "buildingId"))
        waitUntil { c.t(R.id.tv_name) == "张三" }
        eq("幸福里3-301 2030-03-01 1-5号", c.t(R.id.tv_house_location, R.id.tv_start_time, R.id.tv_pay_time))
        c.tap(R.id.rl_additional_terms)
        val terms = c.started().intent
        val t = launch(AdditionalTermsActivity::class.java, terms)
        t.type(R.id.et_remark, "水电 & 网费")
        t.tap(R.id.btn_save)
        // Passes the terms screen's result back, after which the row reads 已编辑.
        shadowOf(c).receiveResult(terms, shadowOf(t).resultCode, shadowOf(t).resultIntent)
        eq("已编辑", c.t(R.id.tv_edit))
        c.tap(R.id.tv_preview)
        val web = launch(WebActivity::class.java, c.started().intent)
        // The remark is form-encoded into the preview link: UTF-8 bytes as %XX, the space as + and
        // & as %26.
        eq("https://contract-host.example/h5/ContractPreview?id=h1&remark=%E6%B0%B4%E7%94%B5+%26+%E7%BD%91%E8%B4%B9",
            shadowOf(web.v<WebView>(R.id.webview)).lastLoadedUrl)
        eq("确认书预览", web.t(R.id.tv_title))
        c.tap(R.id.btn_create_contract_next)
        val s = launch(SettingConfirmBookActivity::class.java, c.started().intent)
        // The deposit from the pre-contract is shown with two decimals beside the lease end.
        eq("3000.00 2031-02-28", s.t(R.id.tv_deposit, R.id.tv_end_time))
        s.tap(R.id.rl_under_full_pay_time)
        dlg(R.id.btn_save, "500")
        // The part-month rent of 500 is added to the 3000 deposit, giving 3500.00.
        eq("3500.00", s.t(R.id.tv_total))
        s.tap(R.id.btn_create_confirm_book)
        dlg(R.id.btn_ok)
        // Amounts go out as floats, 500.0 and 3000.0, and the remark unencoded.
        eq("h1 7 500.0 3000.0 水电 & 网费", sent("Handle/CreateContract", "houseId", "buildingId", "firstRentFee", "assurance", "remark"))
        waitUntil { s.isFinishing }
        // The success screen gets the contract reply string as its data extra.
        val done = launch(CreateContractSuccessActivity::class.java, s.started().also { eq("/qr/c1.png", it.intent.getStringExtra("data")) }.intent)
        done.tap(R.id.tv_finish)
        eq("LeaseConfirmationActivity -1", done.started().s())
    }

    /** E6 check: the confirmation-book screen opens without a remark; amounts that are no number leave the figures. */
    @Test
    fun e6ConfirmBookKeepsItsFiguresOnBadAmounts() {
        // Launched with no remark extra, which must not stop it from opening.
        val s = launch(SettingConfirmBookActivity::class.java, Intent().putExtra("houseId", "h1").putExtra("assurance", "3000"))
        s.tap(R.id.rl_pay_time)
        dlg(R.id.btn_save, "12,5")
        s.tap(R.id.rl_under_full_pay_time)
        dlg(R.id.btn_save, "12,5")
        // "12,5" parses as no number, so deposit and total keep 3000.00.
        eq("3000.00 3000.00", s.t(R.id.tv_deposit, R.id.tv_total))
    }

    /** E7: the contract list with its statuses; a house opens its detail; back goes to the me tab. */
    @Test
    fun e7ContractListAndBackToMeTab() {
        reply("Data/ContractList", ok("""[{"fn":3,"list":[{"id":"h1","num":"301","s":"sign","t":"2030-03-01签约"},
            {"id":"h2","num":"302","s":"waiting","t":""},{"id":"h3","num":"303","s":"no_sign","t":""}]}]"""))
        val home = launch(HomeActivity::class.java)
        val a = launch(LeaseConfirmationActivity::class.java)
        eq("7", sent("Data/ContractList", "buildingId"))
        // Three houses give four items; the houses sit at 1 to 3.
        waitUntil { a.rows(R.id.rv_households_list) == 4 }
        // A signed house shows its t text, waiting is 等待签约 and no_sign is 暂未签订.
        eq("2030-03-01签约 等待签约 暂未签订", (1..3).joinToString(" ") { a.row(R.id.rv_households_list, it).t(R.id.tv_state) })
        a.row(R.id.rv_households_list, 2).performClick()
        eq("HouseMessageActivity -1 h2", a.started().s("houseId"))
        // Back closes the list but not home, and home selects the Me tab.
        a.onBackPressed()
        settle()
        assertTrue(a.isFinishing && !home.isFinishing)
        eq(R.id.navigation_me, home.v<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }

    /** E7 check: a floor picked after all floors shows its houses' states, in cells that held a free house too. */
    @Test
    fun e7AFloorShowsItsStates() {
        // Floors 1 and 2 with one house each: 101 free and 201 waiting.
        reply("Data/ContractList", ok("""[{"fn":1,"list":[{"id":"h1","num":"101","s":"free","t":""}]},
            {"fn":2,"list":[{"id":"h2","num":"201","s":"waiting","t":""}]}]"""))
        val a = launch(LeaseConfirmationActivity::class.java)
        waitUntil { a.rows(R.id.rv_households_list) == 4 }
        // Laying out row 3 binds every item of the all-floors list before the floor is picked.
        a.row(R.id.rv_households_list, 3)
        a.row(R.id.rv_house_floor, 2).performClick()
        // After floor 2 is picked the first house cell shows 201 with its state visible.
        val cell = a.row(R.id.rv_households_list, 1)
        eq("201 等待签约", cell.t(R.id.tv_house_num, R.id.tv_state))
        eq(View.VISIBLE, cell.findViewById<View>(R.id.tv_state).visibility)
    }

    private fun expiringList(): ExpiringTenantActivity {
        // Three expiring houses, one for each status the list routes differently.
        reply("Sum/LimitHouseList", ok("""[{"status":"rented","houseId":"h1","houseNumber":"301"},
            {"status":"go_on_ing","houseId":"h2","houseNumber":"302"},{"status":"back_ing","houseId":"h3","houseNumber":"303"}]"""))
        return launch(ExpiringTenantActivity::class.java).also { list -> waitUntil { list.rows(R.id.rv_expiring) == 3 } }
    }

    private fun rentDetail(status: String, phone: String) = reply("Sum/RentDetail",
        ok("""{"houseId":"h1","houseNumber":"301","status":"$status","renterName":"王五","phoneNumber":"$phone","renterCount":2}"""))

    /** E9 with each status's routing: a renewal approved, a move-out approved (result 4 goes back up), a handling cancelled, the empty-phone check. */
    @Test
    fun e9ExpiringLeasesApprovalAndCancel() {
        rentDetail("rented", "13800000000")
        // All three handle replies are queued up front; each is used by one part of the test.
        for (p in listOf("AgreeGoOnHouse", "AgreeBackHouse", "DeleteHandle")) reply("Handle/$p", ok())
        val list = expiringList()
        eq("7", sent("Sum/LimitHouseList", "buildingId"))
        // rented, go_on_ing and back_ing are shown as 暂未处理, 续租办理中 and 退租办理中.
        eq("暂未处理 续租办理中 退租办理中", (0..2).joinToString(" ") { list.row(R.id.rv_expiring, it).t(R.id.tv_state) })
        list.row(R.id.rv_expiring, 1).performClick()
        // A renewal in progress opens the renewal screen without a request code.
        eq("LeaseRenewActivity -1 h2", list.started().s("houseId"))
        list.row(R.id.rv_expiring, 2).performClick()
        // A move-out in progress opens the move-out screen with request code 4 and the house
        // number.
        eq("LeasebackDetailActivity 4 h3 303", list.started().s("houseId", "houseNumber"))
        list.row(R.id.rv_expiring, 0).performClick()
        val open = list.started()
        // An unhandled lease opens its detail with request code 4.
        eq("LeaseDetailActivity 4 h1", open.s("houseId"))
        val d = launch(LeaseDetailActivity::class.java, open.intent)
        eq("h1 7", sent("Sum/RentDetail", "houseId", "buildingId"))
        waitUntil { d.t(R.id.tv_state) == "暂未处理" }
        eq("王五 13800000000 2", d.t(R.id.tv_renter, R.id.tv_phone_number, R.id.tv_renter_count))
        d.tap(R.id.tv_lease_renew)
        // The renewal is agreed after its dialog; the detail closes and opens the renewal screen.
        dlg(R.id.btn_ok)
        eq("h1 7", sent("Handle/AgreeGoOnHouse", "houseId", "buildingId"))
        waitUntil { d.isFinishing }
        eq("LeaseRenewActivity -1 h1", d.started().s("houseId"))

        // A new detail reply: move-out applied for and no phone number.
        rentDetail("apply_back", "")
        val d2 = launch(LeaseDetailActivity::class.java, open.intent)
        waitUntil { d2.t(R.id.tv_state) == "已申请退租" }
        // For apply_back the usual bottom bar is hidden and the move-out bar shown.
        assertTrue(d2.gone(R.id.rl_bottom) && !d2.gone(R.id.rl_lease_back))
        d2.tap(R.id.iv_call)
        eq("当前电话号码为空, 无法拨打电话，请联系客服", lastToast())
        d2.tap(R.id.tv_only_lease_back)
        dlg(R.id.btn_ok)
        eq("h1 7", sent("Handle/AgreeBackHouse", "houseId", "buildingId"))
        // Waits until the move-out screen has been started for a result with code 4.
        waitUntil { shadowOf(d2).peekNextStartedActivityForResult()?.requestCode == 4 }
        val back = d2.started()
        eq("LeasebackDetailActivity 4 h1 301", back.s("houseId", "houseNumber"))
        // Plays result 4 from the move-out screen to the detail, then the detail's result to the
        // list; both close and the list returns 4.
        shadowOf(d2).receiveResult(back.intent, 4, null)
        shadowOf(list).receiveResult(open.intent, shadowOf(d2).resultCode, null)
        assertTrue(d2.isFinishing && list.isFinishing)
        eq(4, shadowOf(list).resultCode)
        val d3 = launch(LeaseDetailActivity::class.java, open.intent)
        waitUntil { d3.t(R.id.tv_state) == "已申请退租" }
        d3.tap(R.id.tv_delete_handle)
        // The cancel question names the house number from the reply.
        eq("是否取消 301 退租操作?", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString())
        dlg(R.id.btn_ok)
        eq("h1 7", sent("Handle/DeleteHandle", "houseId", "buildingId"))
        waitUntil { d3.isFinishing }
    }

    /** E10 with the lease-length rule: the renewal starts at the old end, HANDLE_GO_ON_HOUSE, then on to the contract. */
    @Test
    fun e10RenewsALease() {
        reply("Data/HouseDetail", ok("""{"endTime":"2030-03-01","houseNumber":"302","rentFee":1500,"payType":"押一付三"}"""))
        reply("Handle/GoOnHouse", ok())
        val a = launch(LeaseRenewActivity::class.java, Intent().putExtra("houseId", "h2"))
        eq("h2 7", sent("Data/HouseDetail", "houseId", "buildingId"))
        // The renewal starts where the old lease ends.
        waitUntil { a.t(R.id.tv_start_time) == "2030-03-01" }
        a.tap(R.id.tv_lease_renew)
        // Renewing without an end date is refused with a message.
        eq("请选择续租的结束日期", lastToast())
        a.tap(R.id.tv_end_time)
        pickDate("2030-03-16")
        // An end 15 days after the start is refused, and the renew button stays unselected.
        eq("租期错误，租期至少一个月", lastToast())
        assertFalse(a.v<View>(R.id.tv_lease_renew).isSelected)
        a.tap(R.id.gb_one_year)
        // One year is counted from the old end date.
        eq("2031-03-31", a.t(R.id.tv_end_time))
        a.tap(R.id.tv_lease_renew)
        // The renewal request is sent before the success dialog is confirmed.
        eq("h2 7 2031-03-31", sent("Handle/GoOnHouse", "houseId", "buildingId", "endTime"))
        dlg(R.id.btn_ok)
        // The contract screen gets the house id and an empty remark, hence the trailing space.
        eq("CreateContractActivity -1 h2 ", a.started().s("houseId", "remark"))
        assertTrue(a.isFinishing)
    }

    /** E11 with the deposit-return choice: meter reading per fee, a temporary fee, HANDLE_BACK_HOUSE and result 4. */
    @Test
    fun e11MoveOutSettlement() {
        reply("Sum/BackDetail", ok("""{"baseFeeTotal":300,"assurance":1000,"bases":[{"name":"水费","fee":300,"feeType":"water"}]}"""))
        reply("Handle/BackHouse", ok())
        val a = launch(LeasebackDetailActivity::class.java, Intent().putExtra("houseId", "h3").putExtra("houseNumber", "303"))
        eq("h3 7", sent("Sum/BackDetail", "houseId", "buildingId"))
        // The deposit 1000 is shown as 1000.00, and base fees of 300 make the total 300.00.
        waitUntil { a.t(R.id.tv_money) == "1000.00" }
        eq("300.00 300.00", a.t(R.id.tv_base_total, R.id.tv_total))
        a.row(R.id.rv_base_fee, 0).tap(R.id.tv_go)
        val meter = a.started()
        // A meter row opens the meter screen with request code 1, its fee type and the house.
        eq("EditMeterActivity 1 water h3", meter.s("feeType", "houseId"))
        // Result 1 makes the screen load its detail again; that request is taken next.
        shadowOf(a).receiveResult(meter.intent, 1, null)
        sent("Sum/BackDetail")
        // The first tap on the empty fee row asks for its name, the second for its amount.
        a.row(R.id.rv_other_fee, 0).performClick()
        dlg(R.id.btn_save, "清洁费")
        a.row(R.id.rv_other_fee, 0).performClick()
        dlg(R.id.btn_save, "50")
        // Extras are 50, and the total is 300 + 50 = 350.00.
        eq("50.00 350.00", a.t(R.id.tv_extras_fee, R.id.tv_total))
        a.tap(R.id.tv_finish_back_house)
        // Finishing without choosing whether the deposit is returned is refused.
        eq("请选择是否返还押金", lastToast())
        a.tap(R.id.rb_no)
        // Without the return the tenant owes 300 + 50 = 350.00.
        eq("退租应收取 350.00", a.t(R.id.tv_total_title, R.id.tv_total))
        a.tap(R.id.rb_yes)
        // With the return the amount to give back is 1000 − 350 = 650.00.
        eq("退租应返还 650.00", a.t(R.id.tv_total_title, R.id.tv_total))
        a.tap(R.id.tv_finish_back_house)
        dlg(R.id.btn_ok)
        // backAssurance is true and the temporary fees go as a JSON array with the fee as a
        // number.
        eq("h3 7 true [{\"name\":\"清洁费\",\"fee\":50}]", sent("Handle/BackHouse", "houseId", "buildingId", "backAssurance", "extras"))
        waitUntil { a.isFinishing }
        // Result 4 tells the screen that opened this one that the move-out is done.
        eq(4, shadowOf(a).resultCode)
    }

    /** E11: after a reload (a meter read), a temporary fee changed again is counted once in the total. */
    @Test
    fun e11ReloadCountsTemporaryFeesOnce() {
        reply("Sum/BackDetail", ok("""{"baseFeeTotal":300,"bases":[{"name":"水费","fee":300,"feeType":"water"}]}"""))
        val a = launch(LeasebackDetailActivity::class.java, Intent().putExtra("houseId", "h3"))
        waitUntil { a.t(R.id.tv_base_total) == "300.00" }
        a.row(R.id.rv_other_fee, 0).performClick()
        dlg(R.id.btn_save, "清洁费")
        a.row(R.id.rv_other_fee, 0).performClick()
        dlg(R.id.btn_save, "50")
        // The reload after the meter read raises the base total to 400.
        reply("Sum/BackDetail", ok("""{"baseFeeTotal":400,"bases":[{"name":"水费","fee":400,"feeType":"water"}]}"""))
        a.row(R.id.rv_base_fee, 0).tap(R.id.tv_go)
        shadowOf(a).receiveResult(a.started().intent, 1, null)
        waitUntil { a.t(R.id.tv_base_total) == "400.00" }
        a.row(R.id.rv_other_fee, 0).performClick()
        dlg(R.id.btn_save, "80")
        // After the amount changes to 80 the total is 400 + 80 = 480.00; the old 50 is not added
        // again.
        eq("80.00 480.00", a.t(R.id.tv_extras_fee, R.id.tv_total))
    }

    /**
     * Answers DATA_DELAY_MSG_LIST by the msgType asked for (one path, two lists); undone after the
     * test. The body is read before the saved dispatcher queues the request for the test thread.
     */
    private fun delayLists(apply: String, handle: String) {
        // The current dispatcher is kept in saved for restoreServer and for the delegation below.
        val d = TestServer.server.dispatcher.also { saved = it }
        TestServer.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A body containing "handle" in quotes gets the handle list; any other gets the
                // apply list.
                val list = if (request.body.clone().readUtf8().contains("\"handle\"")) handle else apply
                // Every request still goes through the saved dispatcher, so it is recorded and
                // other queued replies are used; only the DelayMsgList response is replaced.
                return d.dispatch(request).let {
                    if (request.path != "/api/Data/DelayMsgList") it else MockResponse().setBody(ok("""{"list":[$list]}"""))
                }
            }
        }
    }

    /**
     * A delay request of 5 days, shown as 5天.
     */
    private fun delay(id: String, status: String, num: String) = """{"msgId":"$id","status":"$status","delayDays":"5","houseNumber":"$num"}"""

    /** E12 with its status routing: pending and answered requests in two tabs; an answered one is read-only, a pending one agreed to. */
    @Test
    fun e12RentDelayRequests() {
        delayLists(delay("m1", "apply", "301"), delay("m2", "agree", "302"))
        reply("Handle/HandleDelayMsg", ok())
        val a = launch(DelayedRentActivity::class.java, Intent().putExtra("buildingId", 7))
        // The pending tab asks first with msgType apply and index 1; the answered tab asks with
        // handle.
        eq("7 1 apply", sent("Data/DelayMsgList", "buildingId", "index", "msgType"))
        eq("handle", sent("Data/DelayMsgList", "msgType"))
        settle()
        val pages = a.v<ViewPager2>(R.id.view_pager).getChildAt(0) as RecyclerView
        // Row 0 of the list on the given tab, read through ViewPager2's inner RecyclerView.
        fun item(tab: Int) = pages.findViewHolderForAdapterPosition(tab)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView).at(0)
        val pending = item(0)
        // apply is shown as 待批复.
        eq("301 待批复", pending.t(R.id.tv_house_number, R.id.tv_statue))
        // Selecting the second tab makes the pager bind that page before it is read.
        a.v<TabLayout>(R.id.tl_my_building).getTabAt(1)!!.select()
        settle()
        // agree is shown as 已同意.
        eq("302 已同意", item(1).t(R.id.tv_house_number, R.id.tv_statue))
        item(1).performClick()
        val done = launch(ApplyDetailActivity::class.java, a.started().intent)
        // An answered request opens read-only: status 同意申请 and no action bar.
        assertTrue(done.t(R.id.tv_status) == "同意申请" && done.gone(R.id.rl_bottom))
        pending.performClick()
        val d = launch(ApplyDetailActivity::class.java, a.started().intent)
        eq("301 5天 待批复", d.t(R.id.tv_house_number, R.id.tv_days, R.id.tv_status))
        d.tap(R.id.tv_agree)
        dlg(R.id.btn_ok)
        // Agreeing sends the message id with action agree, after the dialog.
        eq("m1 agree", sent("Handle/HandleDelayMsg", "msgId", "action"))
        waitUntil { d.isFinishing }
    }
}
