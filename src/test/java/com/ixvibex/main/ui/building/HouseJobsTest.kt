/*
 * Drives the building's house screens under Robolectric against canned server answers, and checks
 * both what each screen sends and what it shows. Each test sets the answers with reply, then
 * launches or follows a screen. It reads each request with body, which also checks the token, and
 * then waits for the views to reflect the answer. Screen changes are traced by reading the last
 * started intent with next and launching it with follow. Results go back to the caller by hand,
 * through receiveResult, with the child's resultCode and resultIntent.
 */
package com.ixvibex.main.ui.building

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixvibex.main.*
import com.ixvibex.main.ui.statistics.LeaseDetailActivity
import com.ixvibex.main.utils.TranferBackDefined
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Issue 7, D jobs: houses, their settings and the building's fee settings. */
@RunWith(RobolectricTestRunner::class)
class HouseJobsTest {
    /**
     * Shared house-list answer. Floor 1 holds 101 (fee 850, status free) and floor 2 holds 201
     * (fee 900, status limit). The tip is the text the list test expects as a toast.
     */
    private val houses = ok("""{"tip":"1间即将到期","houses":[{"fn":1,"list":[{"id":"h1","num":"101","fee":850,"s":"free"}]},
        {"fn":2,"list":[{"id":"h2","num":"201","fee":900,"s":"limit"}]}]}""")

    /**
     * Resets the shared TestServer before every test, so each test starts from its own replies.
     */
    @Before
    fun setUp() = TestServer.reset()

    /**
     * Sets the answer for /api/[path]. The default body is a bare ok(), which noAdjustmentRecords
     * relies on as a Success answer with no record list.
     */
    private fun reply(path: String, json: String = ok()) = TestServer.reply("/api/$path", json)

    /**
     * Only liveStatus, feeDayType and rentFee vary. The fixed fields are read back elsewhere:
     * extraFee 20 shows as 20.00, extraCount 1 as 1件, and endTime as the end date.
     */
    private fun detail(status: String, feeDay: String = "c_11_15", fee: Int = 850) = reply("Data/HouseDetail", """{"code":"Success",
        "data":{"houseLocation":"幸福路1号","liveStatus":"$status","rentFee":$fee,"extraFee":20,"feeDayType":"$feeDay","extraCount":1,
        "startTime":"2024-01-01","endTime":"2024-12-31"}}""")

    /** The JSON body of the next request to /api/[path], which must carry the session's token. */
    private fun body(path: String) = TestServer.take("/api/$path").let {
        // The token is compared exactly, including the Bearer prefix and the single space.
        assertEquals("Bearer test-token", it.getHeader("Authorization"))
        JSONObject(it.body.readUtf8())
    }

    /**
     * Reads several keys as strings, in the order given, so a whole request is checked with one
     * list: buildingId 7 reads as "7" and a fee of 50.0 as "50.0". JSONObject.get throws for a
     * missing key, so an absent field fails the test.
     */
    private fun JSONObject.of(vararg keys: String) = keys.map { get(it).toString() }

    /**
     * Flattens a view tree depth-first, parent before children; a leaf yields just itself.
     * Activities, dialogs and RecyclerView rows are all searched through this list.
     */
    private fun View.views(): List<View> =
        if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).views() } else listOf(this)

    /** Lets pending layout passes run. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The shown view with this text after a layout pass, or null. */
    private fun View.find(text: String): View? {
        // Layout runs first, so rows a RecyclerView binds after a data change are in the tree
        // before the search.
        idle()
        // Matches the exact text and only views that are shown, so hidden or filtered-out rows
        // count as absent. The first match in tree order wins.
        return views().firstOrNull { it is TextView && it.text.toString() == text && it.isShown }
    }

    private fun Activity.find(text: String) = window.decorView.find(text)
    /**
     * Reads TextViews by id in the order given, so several labels are compared as one list.
     */
    private fun Activity.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun Activity.text(id: Int) = texts(id)[0]
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Returns the view untyped; callers cast it where they need the RecyclerView.
     */
    private fun Activity.rv(id: Int) = findViewById<View>(id)
    private fun Activity.tapRow(text: String) = window.decorView.tapRow(text)
    /**
     * Lists every text in the floor list after a layout pass. Tests compare it to exactly 全部, 1楼,
     * 2楼, so a missing or doubled floor fails.
     */
    private fun Activity.floors() = idle().let { rv(R.id.rv_house_floor).views().filterIsInstance<TextView>().map { it.text.toString() } }

    /** Taps the list row (or grid cell) holding this text. */
    private fun View.tapRow(text: String) {
        // The text must be shown, or the !! fails the test.
        var v = find(text)!!
        // Climbs from the matched TextView to the direct child of a RecyclerView, which is the row
        // whose click is performed. If the text is in no RecyclerView, the climb reaches the
        // window root and the cast fails.
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
    }

    /**
     * Takes the last shown dialog that is still showing and holds a view with this id, so closed
     * or unrelated dialogs are skipped. last throws when none matches.
     */
    private fun dialog(id: Int) = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Types into the text dialog and presses save. Any refusal or toast after that comes from the
     * screen.
     */
    private fun input(text: String) = dialog(R.id.et_input).run {
        findViewById<EditText>(R.id.et_input).setText(text)
        findViewById<View>(R.id.btn_save).performClick()
    }

    /**
     * The title is checked before OK is pressed, so a different question fails the test.
     */
    private fun confirm(title: String) = dialog(R.id.btn_ok).run {
        assertEquals(title, findViewById<TextView>(R.id.tv_title).text.toString())
        findViewById<View>(R.id.btn_ok).performClick()
    }

    /** Chooses row [i] of the open option picker and confirms. */
    private fun pick(i: Int) = ShadowDialog.getShownDialogs().last { d -> d.isShowing && d.window!!.decorView.views().any { it is NumberPicker } }
        .window!!.decorView.run {
            (views().first { it is NumberPicker } as NumberPicker).value = i
            // Setting value selects the row directly. The dialog must read the picker's value when
            // 确定 is pressed. Rows count from 0: in payDayAndDeposit, pick(3) gives 押4付1.
            find("确定")!!.performClick()
        }

    /** The intent of the screen started last, which must be a [T]. */
    private inline fun <reified T : Activity> next(): Intent = nextStarted()!!.also { assertEquals(T::class.java.name, it.component!!.className) }

    /**
     * Launches the screen with the intent given, by default the last started one, which must be a
     * [T]. Passing the intent in lets a test keep it for receiveResult later.
     */
    private inline fun <reified T : Activity> follow(next: Intent = next<T>()): T = launch(T::class.java, next)

    /** D1: floors and houses show with the tip; a floor narrows the grid; a house's detail returns its fee. */
    @Test
    fun currentHouses() {
        // The list is answered before launch, because the screen asks for it as it starts.
        reply("Data/HouseList", houses)
        val a = launch(MyBuildingsActivity::class.java)
        assertEquals(7, body("Data/HouseList").getInt("buildingId"))
        waitUntil { a.find("101") != null }
        assertEquals("1间即将到期", lastToast())
        assertTrue(a.find("850.00") != null && a.find("即将到期") != null)
        // Floor 2 narrows the grid, so 101 is no longer shown; 全部 brings every floor back.
        a.rv(R.id.rv_house_floor).tapRow("2楼")
        assertNull(a.find("101"))
        a.rv(R.id.rv_house_floor).tapRow("全部")
        assertEquals(listOf("全部", "1楼", "2楼"), a.floors())
        a.tapRow("101")
        // The intent is kept so the detail screen's result can be fed back to the list with the
        // intent that opened it.
        val open = next<HouseMessageActivity>()
        // The detail answers fee 880 instead of the list's 850, so the fee handed back shows as a
        // visible change.
        detail("free", fee = 880)
        val hm = follow<HouseMessageActivity>(open)
        assertEquals("h1", body("Data/HouseDetail").getString("houseId"))
        waitUntil { hm.text(R.id.tv_fee_money) == "880.00" }
        hm.onBackPressed()
        // The back press only sets the result; it is delivered to the list here by hand.
        shadowOf(a).receiveResult(open, shadowOf(hm).resultCode, shadowOf(hm).resultIntent)
        assertTrue(a.find("880.00") != null)
    }

    /** D1 check, the filter: choices are sent and kept on reopening; reset sends none; floors are not doubled. */
    @Test
    fun houseFilter() {
        reply("Data/HouseList", houses)
        reply("Data/HouseTypes", ok("""{"houseTypes":["单间","2房1厅"]}"""))
        val a = launch(MyBuildingsActivity::class.java)
        // The first list request is consumed here, so the next body call reads the filtered one.
        body("Data/HouseList")
        // The first pass chooses filters. The second reopens the dialog, expects the choices still
        // checked, and then resets.
        for (again in listOf(false, true)) {
            a.click(R.id.tv_filter)
            // House types are asked for each time the dialog opens, both times for building 7.
            assertEquals(7, body("Data/HouseTypes").getInt("buildingId"))
            val d = dialog(R.id.tv_complete)
            // The type buttons are built from the HouseTypes answer, so the test waits for them.
            waitUntil { d.window!!.decorView.find("2房1厅") != null }
            val type = d.window!!.decorView.find("2房1厅") as RadioButton
            val limit = d.findViewById<RadioButton>(R.id.tv_limit)
            if (again) {
                assertTrue(type.isChecked && limit.isChecked)
                d.findViewById<View>(R.id.tv_reset).performClick()
            } else {
                type.performClick()
                limit.performClick()
                d.findViewById<View>(R.id.tv_complete).performClick()
                // Completing sends rentLimit "limit" and the chosen houseType.
                assertEquals(listOf("limit", "2房1厅"), body("Data/HouseList").of("rentLimit", "houseType"))
            }
        }
        // Reset reloads the list with buildingId and no other key, so no empty filter fields go
        // out.
        assertEquals(listOf("buildingId"), body("Data/HouseList").keys().asSequence().toList())
        waitUntil { a.find("101") != null }
        // The reload must not double the floor list.
        assertEquals(listOf("全部", "1楼", "2楼"), a.floors())
    }

    /** D1 and D4 checks: an error reply to the house list shows its message. */
    @Test
    fun houseListErrorIsShown() {
        // A non-Success code and a Fail answer are both shown as their message toast, on two
        // screens that read the same list endpoint.
        reply("Data/HouseList", """{"code":"Unauthorized","message":"登录已过期"}""")
        launch(MyBuildingsActivity::class.java)
        waitUntil { lastToast() == "登录已过期" }
        reply("Data/HouseList", """{"code":"Fail","message":"楼栋不存在"}""")
        launch(HouseSettingActivity::class.java)
        waitUntil { lastToast() == "楼栋不存在" }
    }

    /** D2: the detail shows the answer, no rent dialog once rented, routes the deal, returns the house on back. */
    @Test
    fun houseDetail() {
        detail("rented")
        val a = launch(HouseMessageActivity::class.java, Intent().putExtra("houseId", "h1").putExtra("floor", 1))
        assertEquals(listOf("h1", "7"), body("Data/HouseDetail").of("houseId", "buildingId"))
        waitUntil { a.text(R.id.tv_status) == "已出租" }
        // feeDayType c_11_15 reads as 11-15号; 850 and 20 gain two decimals; extraCount 1 shows as
        // 1件.
        assertEquals(listOf("850.00", "20.00", "11-15号", "2024-12-31", "补充确认书", "1件"), a.texts(R.id.tv_fee_money,
            R.id.tv_other_fee_money, R.id.tv_fee_day, R.id.tv_end_time, R.id.tv_supplementary_lease, R.id.tv_extras_count))
        // Once the house is rented, the rent row opens no amount dialog.
        a.click(R.id.rl_setting_house_fee2)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.et_input) != null })
        a.click(R.id.tv_deal)
        assertEquals("h1", next<LeaseDetailActivity>().getStringExtra("houseId"))
        a.onBackPressed()
        // Back returns toMyBuilding, with the fee as shown and the status as answered.
        assertEquals(TranferBackDefined.toMyBuilding, shadowOf(a).resultCode)
        assertEquals(listOf("850.00", "rented"), shadowOf(a).resultIntent.run { listOf(getStringExtra("house_fee"), getStringExtra("house_status")) })
    }

    /** D2 check: a house free when opened and let before the screen resumes shows its confirmation entry and lease dates. */
    @Test
    fun houseLetWhileAwayShowsItsLease() {
        // The first answer carries no lease fields.
        reply("Data/HouseDetail", """{"code":"Success","data":{"liveStatus":"free","rentFee":850}}""")
        val c = Robolectric.buildActivity(HouseMessageActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HouseMessageActivity::class.java).putExtra("houseId", "h1")).setup()
        val a = c.get()
        waitUntil { a.text(R.id.tv_status) == "空闲中" }
        // The detail answer changes while the screen is open; pause and resume must ask again and
        // show the lease.
        detail("rented")
        c.pause().resume()
        waitUntil { a.text(R.id.tv_status) == "已出租" }
        assertEquals(listOf(true, true), listOf("补充确认书", "2024-12-31").map { a.find(it) != null })
    }

    /** D3: a free house's rent is set through the amount dialog, sent to two decimals and shown. */
    @Test
    fun houseRent() {
        detail("free")
        reply("Setting/HouseRentFee")
        val a = launch(HouseMessageActivity::class.java, Intent().putExtra("houseId", "h1"))
        waitUntil { a.text(R.id.tv_status) == "空闲中" }
        a.click(R.id.rl_setting_house_fee2)
        // 1200.5 is sent as the string 1200.50 and shown the same way.
        input("1200.5")
        assertEquals(listOf("h1", "7", "1200.50"), body("Setting/HouseRentFee").of("houseId", "buildingId", "rentFee"))
        waitUntil { a.text(R.id.tv_fee_money) == "1200.50" }
    }

    /**
     * Opens the single-house settings with the given intent and waits until its rent of 850.00
     * shows. The request must name h1 and building 7, whichever key the intent used.
     */
    private fun singleHouse(open: Intent): SingleHouseSettingActivity {
        reply("Data/HouseBaseDetail", ok("""{"houseNumber":"101","rentFee":"850.00","houseType":"单间","area":"20"}"""))
        val s = launch(SingleHouseSettingActivity::class.java, open)
        assertEquals(listOf("h1", "7"), body("Data/HouseBaseDetail").of("houseId", "buildingId"))
        waitUntil { s.text(R.id.tv_fee_money) == "850.00" }
        return s
    }

    /**
     * Opens the house settings for building 7 and waits for 101. Single houses are opened from
     * here, and overall() reaches the building fees from here too.
     */
    private fun houseSetting(): HouseSettingActivity {
        reply("Data/HouseList", houses)
        val hs = launch(HouseSettingActivity::class.java, Intent().putExtra("buildingId", 7))
        assertEquals(7, body("Data/HouseList").getInt("buildingId"))
        waitUntil { hs.find("101") != null }
        return hs
    }

    /** D3 check, the amount dialog: a set rent asks first; empty and over 6 integer digits are refused; decimals cut to 2. */
    @Test
    fun amountDialog() {
        reply("Setting/HouseRentFee")
        houseSetting().tapRow("101")
        val s = singleHouse(next<SingleHouseSettingActivity>())
        // Two spaces are refused as empty. 1234567.5 has seven integer digits and is refused as
        // too large. 999999.999 is accepted and cut, not rounded, to 999999.99. A null toast means
        // no message is checked.
        for ((typed, toast) in listOf("  " to "输入的内容为空", "1234567.5" to "输入的金额过大", "999999.999" to null)) {
            s.click(R.id.rl_setting_house_fee)
            // Because the rent is already set (850.00), a confirmation comes before each amount
            // input.
            confirm("是否设置新租金")
            input(typed)
            if (toast != null) assertEquals(toast, lastToast())
        }
        // The first HouseRentFee request must carry the third value, so the refused inputs must
        // send nothing.
        assertEquals("999999.99", body("Setting/HouseRentFee").getString("rentFee"))
        waitUntil { s.text(R.id.tv_fee_money) == "999999.99" }
    }

    /** D4: a house's type, area and number are set; the new number shows back in the building's grid. */
    @Test
    fun houseSettings() {
        // All three settings endpoints are answered with the default body.
        for (p in listOf("HouseType", "HouseArea", "HouseNumber")) reply("Setting/$p")
        val hs = houseSetting()
        hs.tapRow("101")
        val open = next<SingleHouseSettingActivity>()
        val s = singleHouse(open)
        s.click(R.id.rl_setting_house_type)
        // Row 3 of the type picker is 3房1厅.
        pick(3)
        assertEquals("3房1厅", body("Setting/HouseType").getString("houseType"))
        s.click(R.id.rl_setting_house_area)
        input("35")
        // 35 goes as 35.00 and then shows with the ㎡ unit.
        assertEquals("35.00", body("Setting/HouseArea").getString("area"))
        waitUntil { s.texts(R.id.tv_house_type, R.id.tv_house_area) == listOf("3房1厅", "35.00 ㎡") }
        s.click(R.id.rl_setting_house_num)
        val numIntent = next<SettingHouseNumberActivity>()
        val n = follow<SettingHouseNumberActivity>(numIntent)
        // Typing 08 for house 101 must send houseNumber 108.
        n.findViewById<EditText>(R.id.et_custom_house_number).setText("08")
        n.click(R.id.btn_save_and_use)
        assertEquals(listOf("h1", "108"), body("Setting/HouseNumber").of("houseId", "houseNumber"))
        waitUntil { n.isFinishing }
        // The result passes from the number screen to the single house, then from the single house
        // to the grid, so 108 shows there.
        shadowOf(s).receiveResult(numIntent, shadowOf(n).resultCode, shadowOf(n).resultIntent)
        assertEquals("108", s.text(R.id.tv_house_num))
        s.onBackPressed()
        shadowOf(hs).receiveResult(open, shadowOf(s).resultCode, shadowOf(s).resultIntent)
        assertTrue(hs.find("108") != null)
    }

    /** D5: a house's rent-change history is asked for that house and listed. */
    @Test
    fun houseRentHistory() {
        reply("Data/HouseFeeChangeRecord", ok("""{"list":[{"setupTime":"2024-05-01","changeDate":"2024-06-01","changeFee":"50",
            "oldFee":"850","newFee":"900"}]}"""))
        // This intent names the house under the key id, not houseId.
        singleHouse(Intent().putExtra("id", "h1")).click(R.id.tv_overall_setting)
        val r = follow<SingleHouseAdjustRecordActivity>()
        // index 1 asks for the first page.
        assertEquals(listOf("h1", "1", "7"), body("Data/HouseFeeChangeRecord").of("houseId", "index", "buildingId"))
        // changeFee 50 shows signed, as +50.
        waitUntil { r.find("+50") != null }
        assertTrue(listOf("850", "900", "2024-06-01").all { r.find(it) != null })
    }

    /** D5 check: load-more asks from the next record and adds its page under the first. */
    @Test
    fun houseRentHistoryLoadsMore() {
        // Builds n records numbered from `from`; for example, page(1, 10) holds records 1 to 10.
        // Empty dates and house numbers keep the rows minimal.
        fun page(from: Int, n: Int) = ok((from until from + n).joinToString(",", """{"list":[""", "]}") {
            """{"setupTime":"","changeDate":"","changeFee":"$it","oldFee":"0","newFee":"$it","houseNumber":""}""" })
        reply("Data/HouseFeeChangeRecord", page(1, 10))
        val r = launch(SingleHouseAdjustRecordActivity::class.java, Intent().putExtra("id", "h1"))
        val rows = (r.rv(R.id.rv_adjust_record) as RecyclerView).adapter!!
        body("Data/HouseFeeChangeRecord")
        waitUntil { rows.itemCount == 10 }
        reply("Data/HouseFeeChangeRecord", page(11, 1))
        r.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // A full first page of 10 makes the next request ask for index 2. Its single record is
        // appended to make 11 rows.
        assertEquals(2, body("Data/HouseFeeChangeRecord").getInt("index"))
        waitUntil { rows.itemCount == 11 }
    }

    /** D6: the configuration is listed; an item deleted, a preset (not showing the deleted remark) and a custom item added, the list saved; back returns the count. */
    @Test
    fun propertyConfig() {
        detail("free")
        reply("Data/HouseExtra", """{"code":"Success","data":[{"id":1,"name":"冰箱","remark":"海尔"}]}""")
        reply("Setting/CreateExtra")
        val hm = launch(HouseMessageActivity::class.java, Intent().putExtra("houseId", "h1"))
        waitUntil { hm.text(R.id.tv_status) == "空闲中" }
        hm.click(R.id.rl_house_extras)
        val pc = follow<PropertyConfigActivity>()
        // The detail screen opens the configuration as editable.
        assertTrue(pc.intent.getBooleanExtra("canEdit", false))
        assertEquals("h1", body("Data/HouseExtra").getString("houseId"))
        waitUntil { pc.find("海尔") != null }
        pc.click(R.id.btn_add_config)
        val add = follow<AddPropertyConfigActivity>()
        // The delete icon shares a parent with the remark's text, so it deletes that row once the
        // dialog is confirmed.
        add.find("海尔")!!.parent.let { it as View }.findViewById<View>(R.id.iv_delete).performClick()
        dialog(R.id.btn_ok).findViewById<View>(R.id.btn_ok).performClick()
        // Choosing the washing-machine preset must show it, while the deleted remark stays gone.
        add.click(R.id.rb_washing_machine)
        assertNotNull(add.find("洗衣机"))
        assertNull(add.find("海尔"))
        add.click(R.id.tv_add_extras)
        input("书桌")
        add.click(R.id.btn_save_and_use)
        body("Setting/CreateExtra").run {
            assertEquals("h1", getString("houseId"))
            val items = getJSONArray("list")
            // Only the preset and the custom item are sent, in that order; the deleted fridge is
            // not.
            assertEquals(listOf("洗衣机", "书桌"), (0 until items.length()).map { items.getJSONObject(it).getString("name") })
        }
        waitUntil { add.isFinishing }
        pc.onBackPressed()
        assertEquals(TranferBackDefined.extraSetting, shadowOf(pc).resultCode)
        assertEquals(1, shadowOf(pc).resultIntent.getIntExtra("extra_count", 0))
    }

    /** D6 check: a remark added on the add screen shows on return; in edit mode 保存并启用 saves the rows. */
    @Test
    fun propertyConfigShowsNewRemarkAndSavesEdits() {
        reply("Data/HouseExtra", """{"code":"Success","data":[{"id":1,"name":"冰箱","remark":""}]}""")
        reply("Setting/CreateExtra")
        val c = Robolectric.buildActivity(PropertyConfigActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PropertyConfigActivity::class.java).putExtra("houseId", "h1")).setup()
        val pc = c.get()
        body("Data/HouseExtra")
        waitUntil { pc.find("冰箱") != null }
        reply("Data/HouseExtra", """{"code":"Success","data":[{"id":1,"name":"冰箱","remark":"海尔"}]}""")
        // stop, restart and resume act as a return from another screen. The list must be asked for
        // again and show the new remark.
        c.pause().stop().restart().resume()
        waitUntil { pc.find("海尔") != null }
        // In edit mode the add button saves instead: it sends the rows with their remarks and then
        // closes the screen.
        pc.click(R.id.tv_edit_config)
        pc.click(R.id.btn_add_config)
        body("Setting/CreateExtra").run {
            assertEquals("h1", getString("houseId"))
            assertEquals("海尔", getJSONArray("list").getJSONObject(0).getString("remark"))
        }
        waitUntil { pc.isFinishing }
    }

    /** D7: once the detail is in, the QR code dialog opens with the house's location. */
    @Test
    fun houseQrCode() {
        detail("free")
        val a = launch(HouseMessageActivity::class.java, Intent().putExtra("houseId", "h1"))
        waitUntil { a.text(R.id.tv_status) == "空闲中" }
        a.click(R.id.tv_house_qr_code)
        // The address comes from houseLocation in the detail, which is why the test waits for the
        // detail before opening the dialog.
        assertEquals("幸福路1号", dialog(R.id.iv_house_qr_code).findViewById<TextView>(R.id.tv_address).text.toString())
    }

    /** D8: vacant houses load by house type; a type chip narrows the grid; a house opens its detail. */
    @Test
    fun vacantHouses() {
        // Free houses are grouped by house type, each with its floors, so the chips in
        // rv_house_floor are types rather than floors.
        reply("Data/FreeHouseList", ok("""{"houses":[{"houseType":"单间","floors":[{"fn":1,"list":[{"id":"h1","num":"101","s":"free"}]}]},
            {"houseType":"2房1厅","floors":[{"fn":2,"list":[{"id":"h2","num":"202","s":"free"}]}]}]}"""))
        val a = launch(FreeBuildingsActivity::class.java)
        assertEquals(7, body("Data/FreeHouseList").getInt("buildingId"))
        waitUntil { a.find("202") != null && a.find("101") != null }
        a.rv(R.id.rv_house_floor).tapRow("2房1厅")
        assertNull(a.find("101"))
        a.tapRow("202")
        assertEquals("h2", next<HouseMessageActivity>().getStringExtra("houseId"))
    }

    /**
     * Opens the building fee settings from the house settings. Water fee 3.5 showing as 3.50 marks
     * the load as done.
     */
    private fun overall(): OverallSettingActivity {
        reply("Data/BuildingFeeDetail", ok("""{"coldWaterFee":3.5,"electricityFee":1.2,"feeDayType":"b_6_10","payType":"押1付1","extra":[]}"""))
        houseSetting().click(R.id.tv_overall_setting)
        val o = follow<OverallSettingActivity>()
        assertEquals(7, body("Data/BuildingFeeDetail").getInt("buildingId"))
        waitUntil { o.text(R.id.tv_water_fee_num) == "3.50" }
        return o
    }

    /** D9: the building's fees show as answered; a unit price is saved, a rejected one rolls back. */
    @Test
    fun buildingFees() {
        val o = overall()
        // b_6_10 reads as 6-10号, the pay type shows as answered, 1.2 shows as 1.20, and the empty
        // extra list leaves the add label.
        assertEquals(listOf("6-10号", "押1付1", "1.20", "添加配置"), o.texts(R.id.tv_date, R.id.tv_bet_pay_date, R.id.tv_electricity_fee_num, R.id.tv_add_config))
        reply("Setting/BuildingBaseFee")
        o.click(R.id.rl_water_fee)
        input("4")
        // 4 is sent as 4.00 under feeType cold_water.
        assertEquals(listOf("7", "cold_water", "4.00"), body("Setting/BuildingBaseFee").of("buildingId", "feeType", "fee"))
        reply("Setting/BuildingBaseFee", """{"code":"Fail","message":"价格无效"}""")
        o.click(R.id.rl_electricity_fee)
        input("9")
        assertEquals("electricity", body("Setting/BuildingBaseFee").getString("feeType"))
        waitUntil { lastToast() == "价格无效" }
        // The refused 9 rolls back to 1.20, while the saved water fee stays at 4.00.
        assertEquals(listOf("4.00", "1.20"), o.texts(R.id.tv_water_fee_num, R.id.tv_electricity_fee_num))
    }

    /** D9 check: each pay day is sent as its code and shown, house detail reads each code alike; deposit goes as 押N付1. */
    @Test
    fun payDayAndDeposit() {
        val o = overall()
        reply("Setting/FeeDayType")
        reply("Setting/BuildingPayType")
        // Row i sends codes[i] and shows labels[i]: row 2 sends c_11_15 and shows 11-15号, and
        // f_26_end shows as 26号到月底.
        val codes = listOf("a_1_5", "b_6_10", "c_11_15", "d_16_20", "e_21_25", "f_26_end")
        val labels = listOf("1-5号", "6-10号", "11-15号", "16-20号", "21-25号", "26号到月底")
        for (i in codes.indices) {
            o.click(R.id.rl_lease_date)
            pick(i)
            assertEquals(codes[i], body("Setting/FeeDayType").getString("feeDayType"))
            waitUntil { o.text(R.id.tv_date) == labels[i] }
            // The house detail must read each code as the same label the fee screen shows.
            detail("free", feeDay = codes[i])
            val hm = launch(HouseMessageActivity::class.java, Intent().putExtra("houseId", "h1"))
            waitUntil { hm.text(R.id.tv_fee_day) == labels[i] }
        }
        o.click(R.id.rl_charge_cycle)
        // Row 3 sends 押4付1, while the screen shows only 押4.
        pick(3)
        assertEquals("押4付1", body("Setting/BuildingPayType").getString("payType"))
        assertEquals("押4", o.text(R.id.tv_bet_pay_date))
    }

    /** D9 check: a deposit that is not saved (the network's canned answer) leaves the one shown before. */
    @Test
    fun unsavedDepositIsNotShown() {
        val o = overall()
        // This code-error answer must leave the deposit shown from the fee detail, 押1付1, in place.
        reply("Setting/BuildingPayType", """{"code":"error","message":"网络链接超时"}""")
        o.click(R.id.rl_charge_cycle)
        pick(3)
        body("Setting/BuildingPayType")
        waitUntil { lastToast() == "网络链接超时" }
        assertEquals("押1付1", o.text(R.id.tv_bet_pay_date))
    }

    /** D10: a preset fee is priced and saved (unpriced ones left out); the list comes back to the caller. */
    @Test
    fun otherFees() {
        val o = overall()
        o.click(R.id.tv_add_config)
        val f = follow<OtherFeeSettingActivity>()
        // The building's existing fee types are passed in, in this order.
        assertEquals(listOf("electricity", "cold_water"), f.intent.getStringArrayListExtra("feeTypes"))
        // Two presets are chosen, but only the priced one, 网络费, is saved.
        f.click(R.id.rb_internet_fee)
        f.click(R.id.rb_public_fee)
        // Finds the fee button within the row of 网络费.
        fun fee() = (f.rv(R.id.rv_other_config).find("网络费")!!.parent as View).views().first { it.id == R.id.tv_fee }.performClick()
        fee()
        // A comma amount is typed first; the later 50 must win, showing as ¥50.00.
        input("12,5")
        fee()
        input("50")
        waitUntil { f.find("¥50.00") != null }
        reply("Setting/CreateExtraFee")
        f.click(R.id.btn_save_and_use)
        body("Setting/CreateExtraFee").run {
            // The list holds the single priced fee, and its fee is a number that reads back as
            // 50.0.
            assertEquals(listOf("7", "1"), listOf(getString("buildingId"), getJSONArray("list").length().toString()))
            assertEquals(listOf("网络费", "50.0"), getJSONArray("list").getJSONObject(0).of("name", "fee"))
        }
        waitUntil { f.isFinishing }
        // The result is handed back with f.intent standing as the request intent.
        shadowOf(o).receiveResult(f.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        assertTrue(o.rv(R.id.rv_other_fee).find("网络费") != null)
    }

    /** D11: each meter's tab shows its fee; a type set on one tab and a quantity on another go to their own meter. */
    @Test
    fun serviceFee() {
        // Two meters: electricity with acturally_use and fee 1, and cold_water with fee 1 and no
        // calculate type.
        reply("Setting/RecordServiceList", """{"code":"Success","message":"操作成功","data":[{"remark":"electricity","name":"电表","baseFee":2,
            "caculateType":"acturally_use","fee":1},{"remark":"cold_water","name":"水表","fee":1}]}""")
        reply("Setting/EditRecordService")
        launch(OtherFeeSettingActivity::class.java, Intent().putExtra("feeTypes", arrayListOf("electricity", "cold_water"))
            .putExtra("list", ArrayList<FeeTypeData>()).putExtra("hasServiceFee", true)).click(R.id.rl_service_fee)
        val pager = follow<ServiceFeeSettingActivity>().findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(7, body("Setting/RecordServiceList").getInt("buildingId"))
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child. Each page's holder
        // is found by adapter position once laid out.
        fun page(i: Int): View {
            pager.setCurrentItem(i, false)
            val rv = pager.getChildAt(0) as RecyclerView
            waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
            return rv.findViewHolderForAdapterPosition(i)!!.itemView
        }
        fun View.tap(id: Int) = views().first { it.id == id }.performClick()
        fun sent() = body("Setting/EditRecordService").of("remark", "name", "caculateType", "fee")
        waitUntil { pager.find("电表") != null && pager.find("实际使用量(N)") != null }
        page(1).run {
            assertTrue(find("水表") != null)
            // On the water tab the save button starts unselected, before any change.
            assertFalse(views().first { it.id == R.id.btn_service_fee_save }.isSelected)
            tap(R.id.rl_service_fee_type)
        }
        // Row 0 of the type picker is static_use, here chosen for the water meter.
        pick(0)
        page(1).tap(R.id.btn_service_fee_save)
        // The water meter goes with its name, its fee of 1.0 and the new type.
        assertEquals(listOf("cold_water", "水表", "static_use", "1.0"), sent())
        page(0).tap(R.id.rl_service_fee_value)
        input("12,5")
        page(0).tap(R.id.rl_service_fee_value)
        input("3")
        page(0).tap(R.id.btn_service_fee_save)
        // The quantity 3 goes with the electricity meter, which keeps acturally_use, so the water
        // tab's change does not leak into it.
        assertEquals(listOf("electricity", "电表", "acturally_use", "3.0"), sent())
        waitUntil { lastToast() == "设置成功" }
    }

    /** D12: a rent cut (2 decimals) waits for amount and month, is sent signed; the records open, a waiting one is deleted. */
    @Test
    fun rentAdjustment() {
        reply("Setting/FeeChange")
        reply("Data/FeeChangeRecord", ok("""{"list":[{"id":"r1","changeFee":"-30.55","status":"waiting"},{"id":"r2","changeFee":"20","status":"done"}]}"""))
        reply("Setting/DeleteFeeChange")
        overall().click(R.id.btn_overall_adjust_fee)
        val a = follow<OverallFeeSettingActivity>()
        val money = a.findViewById<EditText>(R.id.et_money)
        "30.555".forEach { money.text.append(it) }
        assertEquals("30.55", money.text.toString())
        // This save comes before a month is chosen. The only FeeChange request is read later, so
        // this one must send nothing.
        a.click(R.id.btn_save)
        a.click(R.id.rl_adjust_date)
        // Row 1 is 两个月后 and sends changeMonth 2.
        pick(1)
        assertEquals("两个月后", a.text(R.id.tv_date))
        // Choosing down makes the sent fee negative, -30.55.
        a.click(R.id.rb_down)
        a.click(R.id.btn_save)
        assertEquals(listOf("7", "2", "-30.55"), body("Setting/FeeChange").of("buildingId", "changeMonth", "changeFee"))
        var records: Intent? = null
        // The records screen starts after the save, so the test waits for its intent.
        waitUntil { records = nextStarted(); records != null }
        // Typing after the save must leave the save button unselected.
        money.text.append("5")
        assertFalse(a.findViewById<View>(R.id.btn_save).isSelected)
        val r = follow<OverallAdjustRecordActivity>(records!!)
        assertEquals(listOf("7", "1"), body("Data/FeeChangeRecord").of("buildingId", "index"))
        waitUntil { r.find("暂未实施") != null && r.find("已实施") != null }
        // Exactly one delete button is shown, on the waiting record r1; the done record r2 shows
        // none.
        r.window.decorView.views().single { it.id == R.id.tv_delete_adjust && it.isShown }.performClick()
        confirm("删除记录？")
        assertEquals("r1", body("Setting/DeleteFeeChange").getString("id"))
        waitUntil { r.find("暂未实施") == null }
    }

    /** D12 check: a Success answer with no record list shows the empty state. */
    @Test
    fun noAdjustmentRecords() {
        // A bare ok() carries no list, which must show the empty state.
        reply("Data/FeeChangeRecord", ok())
        val r = launch(OverallAdjustRecordActivity::class.java)
        body("Data/FeeChangeRecord")
        waitUntil { r.findViewById<View>(R.id.ll_no_record).visibility == View.VISIBLE }
    }
}
