/*
 * Drives the meter-reading and group-message screens under Robolectric: each test queues canned
 * TestServer replies, launches an activity, clicks its views and asserts both the requests sent
 * and the resulting UI. The shared top-level helpers do the repeated steps. They walk a view tree,
 * confirm a picker dialog, check a request's bearer token and JSON fields, and fetch a ViewPager2
 * page. Several tests first open their screen from Home's building tab, whose BuildingPage reply
 * carries building id 7 and message price 1.5. Replies are queued before the screen that requests
 * them is launched.
 */
package com.ixvibex.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixvibex.main.ui.building.*
import com.ixvibex.main.ui.building.data.RecordListData
import com.ixvibex.main.ui.building.message.*
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Endpoint prefixes. Each TestServer reply and request check in this file joins one of them with
 * an endpoint name.
 */
private const val D = "/api/Data/"
private const val H = "/api/Handle/"

/**
 * Runs the tasks queued on the main looper, so a click's posted callbacks, server replies and
 * dialog updates take effect before the next assertion.
 */
private fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Lists a view and all its descendants depth-first, each parent before its children; a view that
 * is not a ViewGroup yields a one-element list. pick uses it to reach dialog views by type and
 * text instead of by id.
 */
private fun tree(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())

private fun <T : View> View.v(id: Int): T = findViewById(id)
/**
 * Clicks the view and then idles, so the click's effects have run before the caller asserts
 * anything.
 */
private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); idle() }
private fun View.click(id: Int) { v<View>(id).performClick(); idle() }
private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Sets the picker's first wheel to [index] (if given) and confirms it. */
private fun pick(index: Int? = null): NumberPicker {
    // Searches the whole window of the most recent dialog. The !! fails the test if that dialog
    // has no window.
    val views = tree(ShadowDialog.getLatestDialog().window!!.decorView)
    // Takes the first visible NumberPicker in tree order, so hidden wheels are skipped. The "first
    // wheel" in the doc comment means this one.
    val wheel = views.filterIsInstance<NumberPicker>().first { it.visibility == View.VISIBLE }
    // The index is a wheel position, not the label shown. In the tests below, pick(4) on the
    // reminder picker shows 前5日 and pick(1) on the length picker shows 5位. With a null index the
    // wheel keeps its default value.
    index?.let { wheel.value = it }
    // Confirms through the TextView whose text is 确定; first throws NoSuchElementException if the
    // dialog has no such view.
    views.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
    idle()
    // Returns the wheel so tests can check maxValue, the last index. For example, 5 means six
    // choices, 1 to 6.
    return wheel
}

/** The next request to [path]: it carries the token and each of [kv] in its JSON body. */
private fun sent(path: String, vararg kv: Pair<String, Any>) {
    val r = TestServer.take(path)
    assertEquals("Bearer test-token", r.getHeader("Authorization"))
    val json = JSONObject(r.body.readUtf8())
    // Values are compared as strings, so "buildingId" to 7 matches both a JSON number 7 and a
    // string "7". JSONObject.get throws if a key is absent. Fields not named in kv are not
    // checked.
    kv.forEach { (k, v) -> assertEquals(k, v.toString(), json.get(k).toString()) }
}

/**
 * Asserts that the next started intent targets cls and returns it, so a test can check its extras
 * or launch that screen with them.
 */
private fun started(cls: Class<*>): Intent = nextStarted()!!.also { assertEquals(cls.name, it.component!!.className) }

/** A ViewPager2 page's view. */
private fun Activity.page(pos: Int): View {
    val pager = findViewById<ViewPager2>(R.id.view_pager)
    // Jumping without animation and idling lets the pager create the page before its view holder
    // is looked up.
    if (pager.currentItem != pos) { pager.setCurrentItem(pos, false); idle() }
    // ViewPager2's child 0 is its internal RecyclerView, and the holder at pos is that page. The
    // !! fails if the page has not been bound yet.
    return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pos)!!.itemView
}

/** Home's building tab, loaded from the server (message price 1.5); clicks [id], which starts [cls]. */
private fun fromHome(id: Int, cls: Class<*>): Intent {
    // Only buildingId 7 and msgPrice 1.5 matter to the tests here; the other fields are zero or
    // empty.
    TestServer.reply("${D}BuildingPage", ok("""{"recv":0,"recvCount":"0","buildingNumber":1,"buildingId":7,
        "buildingCount":1,"buildingInfo":"A栋","userCount":"0","settingCount":"0","controlCount":"0","freeHouse":0,
        "overtimePay":0,"notCaculateFee":0,"banners":[],"helpPhone":"","sharePath":"","userTip":"","jumpTo":"","msgPrice":1.5}"""))
    // Zeroing the fee first means the wait below can only pass once this Home instance has applied
    // the reply's 1.5. A value left over from an earlier test cannot satisfy it.
    LoginUtils.MSG_FEE = 0f
    val home = launch(HomeActivity::class.java)
    // Waiting here ensures the building page has loaded before the click, so the started screen is
    // opened after the price is set.
    waitUntil { LoginUtils.MSG_FEE == 1.5f }
    home.click(id)
    // The caller launches the target screen with this exact intent, carrying whatever extras Home
    // put on it.
    return started(cls)
}

/**
 * Meter-reading flows G1 to G5: reminder settings, building and house digit lengths, the reading
 * list by floor, and the keypad entry screen with its walk between houses.
 */
@RunWith(RobolectricTestRunner::class)
class MeterJobsTest {
    @Before
    fun setUp() = TestServer.reset()

    private fun reading(): MeterReadingActivity {
        // Electricity has isSetLen true and gas has false, which picks the next screen in
        // meterHomeStartsReadingByType. Hot water is not listed at all.
        TestServer.reply("${D}RecordRemind", ok("""{"feeTypes":[{"feeType":"electricity","isSetLen":true},
            {"feeType":"gas","isSetLen":false}],"remindDay":0,"currentTime":"2024-05"}"""))
        TestServer.reply("${H}SetRemindMsg", ok())
        val a = launch(MeterReadingActivity::class.java, fromHome(R.id.ll_meter_reading, MeterReadingActivity::class.java))
        sent("${D}RecordRemind", "buildingId" to 7)
        // The manual panel only becomes visible after the RecordRemind reply has been applied, so
        // it serves as the load signal.
        waitUntil { a.page(0).v<View>(R.id.rl_page_manual_yes).visibility == View.VISIBLE }
        return a
    }

    /**
     * Builds one house's JSON with current and last set to the same value and both dates equal.
     * For example, room(101, "120", 4) is house h101 with a 4-digit meter.
     */
    private fun room(n: Int, cur: String, len: Int, date: String = "2024-05-01") =
        """{"num":"$n","id":"h$n","current":"$cur","last":"$cur","ld":"$date","cd":"$date","s":"yes","offset":"0","len":$len}"""

    /** G3's list (floor 1: 101, 102 never read; floor 2: 201); taps the row at adapter [pos]. */
    private fun tapRoom(pos: Int): Intent {
        // This reply is written out in full rather than through ok. Floor 1 holds 101 and 102,
        // where 102 has current "?" and date "--" for a house never read. Floor 2 holds 201.
        TestServer.reply("${D}RecordList", """{"code":"Success","message":"Success","data":[
            {"fn":1,"list":[${room(101, "120", 4)},${room(102, "?", 5, "--")}]},{"fn":2,"list":[${room(201, "7", 6)}]}]}""")
        val a = launch(MeterReadingRecordActivity::class.java, Intent().putExtra("feeType", "electricity"))
        sent("${D}RecordList", "buildingId" to 7, "feeType" to "electricity", "feeStatus" to "all")
        val rv = a.findViewById<RecyclerView>(R.id.rv_households_list)
        // Five items are two floor headers plus three houses, so adapter position 1 is 101, 2 is
        // 102 and 4 is 201.
        waitUntil { rv.adapter!!.itemCount == 5 }
        // The extra idle lets the new items be laid out, so their view holders exist before one is
        // clicked.
        idle()
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return started(EditMeterActivity::class.java)
    }

    /**
     * Maps each digit character to its keypad button by it - '0'. For example, '3' gives index 3,
     * tv_num_three. A non-digit character would index out of range.
     */
    private fun keys(a: Activity, digits: String) = digits.forEach {
        a.click(listOf(R.id.tv_num_zero, R.id.tv_num_one, R.id.tv_num_two, R.id.tv_num_three, R.id.tv_num_four,
            R.id.tv_num_five, R.id.tv_num_six, R.id.tv_num_seven, R.id.tv_num_eight, R.id.tv_num_nine)[it - '0'])
    }

    /** G1: the types from the server; start goes to the list (length set) or the length screen. */
    @Test
    fun meterHomeStartsReadingByType() {
        val a = reading()
        val p = a.page(0)
        assertEquals(View.VISIBLE, p.v<View>(R.id.tv_gas).visibility)
        // Hot water is absent from the feeTypes reply, so its option stays hidden.
        assertEquals(View.GONE, p.v<View>(R.id.tv_hot_water).visibility)
        assertEquals("2024-05", p.v<TextView>(R.id.tv_current_time).text)
        p.click(R.id.btn_start_meter_reading)
        // Starting with no type selected only shows a toast and starts nothing.
        assertEquals("请选择抄表的类型", lastToast())
        p.click(R.id.tv_electricity); p.click(R.id.btn_start_meter_reading)
        // Electricity's length is set, so start goes straight to the reading list.
        assertEquals("electricity", started(MeterReadingRecordActivity::class.java).getStringExtra("feeType"))
        p.click(R.id.tv_gas); p.click(R.id.btn_start_meter_reading)
        // Gas has no length yet, so start opens the building length screen first.
        assertEquals("gas", started(MeterAllSettingActivity::class.java).getStringExtra("feeType"))
    }

    /** G1 check: the reminder switch (3 days on, 0 off) and the day picker (前1–6天). */
    @Test
    fun meterReminderSwitchAndDayPicker() {
        val a = reading()
        a.page(0).click(R.id.ib_switch)
        // Switching the reminder on sends a default of 3 days.
        sent("${H}SetRemindMsg", "buildingId" to 7, "msgType" to "fee_record", "remindDay" to 3, "terminalType" to "app")
        waitUntil { a.page(0).v<TextView>(R.id.tv_remind_day).text == "前3日" }
        a.page(0).click(R.id.rl_remind_day)
        // Wheel index 4 shows 前5日 and sends 5, one more than the index. A maxValue of 5 means the
        // picker offers 1 to 6 days.
        assertEquals(5, pick(4).maxValue)
        sent("${H}SetRemindMsg", "remindDay" to 5)
        waitUntil { a.page(0).v<TextView>(R.id.tv_remind_day).text == "前5日" }
        a.page(0).click(R.id.ib_switch)
        sent("${H}SetRemindMsg", "remindDay" to 0)
        // Switching off sends 0 and hides the day row.
        waitUntil { a.page(0).v<View>(R.id.rl_remind_day).visibility == View.GONE }
    }

    /** G2: the picked length for the whole building is sent, then the reading list opens. */
    @Test
    fun buildingDigitLengthIsSent() {
        TestServer.reply("${D}RecordAllLength", ok())
        // Launched directly with feeType gas; nothing is queued for BuildingPage here.
        val a = launch(MeterAllSettingActivity::class.java, Intent().putExtra("feeType", "gas"))
        assertEquals("请选择位数", a.text(R.id.tv_length))
        // Index 1 shows 5位 and later sends len 5.
        a.click(R.id.rl_length); pick(1)
        assertEquals("5位", a.text(R.id.tv_length))
        a.click(R.id.btn_confirm)
        sent("${D}RecordAllLength", "buildingId" to 7, "feeType" to "gas", "len" to 5)
        // The screen closes after a successful reply and then starts the reading list for the same
        // fee type.
        waitUntil { a.isFinishing }
        assertEquals("设置成功", lastToast())
        assertEquals("gas", started(MeterReadingRecordActivity::class.java).getStringExtra("feeType"))
    }

    /** G3: the list by floor, the unread warning, and a tap opening G4 at that house. */
    @Test
    fun readingListOpensTheTappedHouse() {
        val next = tapRoom(2)
        // The list warns because house 102 has never been read.
        assertEquals("还有未完成抄表/仅首次抄表的房间", lastToast())
        // position is the index within the tapped house's floor, so adapter position 2 (house 102)
        // becomes 1. fn is that floor, and data carries only that floor's two houses.
        assertEquals(1, next.getIntExtra("position", -1))
        assertEquals(1, next.getIntExtra("fn", -1))
        assertEquals("electricity", next.getStringExtra("feeType"))
        assertEquals(2, next.getParcelableArrayListExtra<RecordListData.DataBean>("data")!!.size)
    }

    /** G4: the keypad within the house's length, DATA_CREATE_RECORD, then the next house. */
    @Test
    fun readingIsSentAndNextHouseShown() {
        TestServer.reply("${D}CreateRecord", ok("""{"currentTime":"2024-05-20"}"""))
        // tapRoom(1) opens house 101, whose length is 4, with 102 next.
        val a = launch(EditMeterActivity::class.java, tapRoom(1))
        assertEquals("101 电表", a.text(R.id.tv_title))
        assertEquals("102", a.text(R.id.tv_next_num))
        keys(a, "12345")
        // The fifth digit is ignored because input stops at the house's 4-digit length.
        assertEquals("1234", a.text(R.id.et_input_meter_num))
        a.click(R.id.rl_key_delete)
        a.click(R.id.ll_key_ok)
        // After delete drops the 4, "123" is sent as a string with 101's house id.
        sent("${D}CreateRecord", "buildingId" to 7, "feeType" to "electricity", "amount" to "123", "houseId" to "h101")
        waitUntil { a.text(R.id.tv_title) == "102 电表" }
        // The next house after 102 is 201 on floor 2, so the walk crosses floors.
        assertEquals("201", a.text(R.id.tv_next_num))
        assertEquals("", a.text(R.id.et_input_meter_num))
        keys(a, "987654")
        // House 102's length is 5, so six keystrokes keep only five digits.
        assertEquals("98765", a.text(R.id.et_input_meter_num))
    }

    /** G4 check: the walk to the previous and next house across floors, and both ends. */
    @Test
    fun walkThroughHousesStopsAtBothEnds() {
        val a = launch(EditMeterActivity::class.java, tapRoom(1))
        a.click(R.id.iv_last)
        // Going back from the first house stays put and only shows a toast.
        assertEquals("已经是第一户了", lastToast())
        assertEquals("101 电表", a.text(R.id.tv_title))
        // No CreateRecord reply is queued. With nothing typed, each ok just moves on: 101 to 102
        // to 201.
        a.click(R.id.ll_key_ok); a.click(R.id.ll_key_ok)
        assertEquals("201 电表", a.text(R.id.tv_title))
        // On the last house, the next-house label reads 完成 instead of a number.
        assertEquals("完成", a.text(R.id.tv_next_num))
        a.click(R.id.ll_key_ok)
        // Pressing ok on the last house toasts and does not move.
        assertEquals("已经是最后一户了", lastToast())
        a.click(R.id.iv_last)
        assertEquals("102 电表", a.text(R.id.tv_title))
        assertEquals("201", a.text(R.id.tv_next_num))
    }

    /** G4 single house at move-out: a lower reading asks first, then result 1 closes the screen. */
    @Test
    fun moveOutReadingAsksWhenLowerAndReturns() {
        TestServer.reply("${D}CreateRecord", ok("""{"currentTime":"2024-05-20"}"""))
        // Without position or data extras, the screen handles this one house and titles it for
        // move-out with the gas meter.
        val a = launch(EditMeterActivity::class.java, Intent().putExtra("feeType", "gas").putExtra("last", "50")
            .putExtra("current", "80").putExtra("lastDate", "2024-03-01").putExtra("currentDate", "2024-04-01")
            .putExtra("len", 4).putExtra("houseId", "h9"))
        assertEquals("退租抄表(燃气表)", a.text(R.id.tv_title))
        // 70 is above last (50) but below current (80), and the dialog still appears, so the
        // comparison is against the current extra.
        keys(a, "70"); a.click(R.id.ll_key_ok)
        val d = ShadowDialog.getLatestDialog()
        assertEquals("本次输入值小于上次表数", d.findViewById<TextView>(R.id.tv_message).text)
        d.findViewById<View>(R.id.btn_ok).performClick()
        sent("${D}CreateRecord", "feeType" to "gas", "amount" to "70", "houseId" to "h9")
        waitUntil { a.isFinishing }
        // After the record is saved, the screen finishes with result code 1.
        assertEquals(1, shadowOf(a).resultCode)
    }

    /** G5: a house's length and reset are sent, and G4 takes both back. */
    @Test
    fun houseSettingsReturnToReading() {
        TestServer.reply("${D}RecordLength", ok())
        // The reset reply returns house 101 with reading 95 and length 6. Later, the edit screen
        // must pick these up through the setting screen's result.
        TestServer.reply("${D}ResetRecord", ok(room(101, "95", 6)))
        val edit = launch(EditMeterActivity::class.java, tapRoom(1))
        edit.click(R.id.tv_meter_setting)
        val toSetting = started(MeterSettingActivity::class.java)
        val s = launch(MeterSettingActivity::class.java, toSetting)
        assertEquals("4位", s.text(R.id.tv_length))
        // Wheel index 2 shows 6位 and sends len 6.
        s.click(R.id.rl_length); pick(2)
        sent("${D}RecordLength", "buildingId" to 7, "houseId" to "h101", "feeType" to "electricity", "len" to 6)
        waitUntil { s.text(R.id.tv_length) == "6位" }
        assertEquals("设置成功", lastToast())
        s.click(R.id.tv_reset)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        sent("${D}ResetRecord", "houseId" to "h101", "feeType" to "electricity")
        waitUntil { lastToast() == "重置成功" }
        s.onBackPressed()
        // The setting screen's result is handed to the edit screen by hand, because both were
        // launched separately and Robolectric does not route the result between them.
        shadowOf(edit).receiveResult(toSetting, shadowOf(s).resultCode, shadowOf(s).resultIntent)
        idle()
        assertEquals("95", edit.text(R.id.tv_last_degree))
        // The keypad hint now reflects the new 6-digit length from the reset reply.
        assertEquals("请输入仪表盘数值(6位)", edit.findViewById<TextView>(R.id.et_input_meter_num).hint)
    }
}

@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {
    @Before
    fun setUp() = TestServer.reset()

    /**
     * Opens the group message menu through Home, so the 1.5 price from BuildingPage is loaded
     * first.
     */
    private fun group() = launch(GroupMessageActivity::class.java, fromHome(R.id.ll_bulk, GroupMessageActivity::class.java))

    /**
     * Goes on from the menu to the instant message screen, launched with the intent the menu
     * started.
     */
    private fun instant() = group().let {
        it.click(R.id.rl_instant_message)
        launch(InstantMessageActivity::class.java, started(InstantMessageActivity::class.java))
    }

    /** H1: the menu's rows open the scheduled reminders and the sent history. */
    @Test
    fun groupMessageMenuOpensEachScreen() {
        val g = group()
        g.click(R.id.rl_timing_message); started(TimingMessageActivity::class.java)
        g.click(R.id.tv_message_record); started(MessageRecordActivity::class.java)
    }

    /** H2, with the price from the server: an incomplete notice is refused, a complete one sent. */
    @Test
    fun outageNoticeIsSent() {
        TestServer.reply("${H}CreateStopMsg", ok())
        val a = instant()
        val p = a.page(0)
        // This price comes from the BuildingPage reply in fromHome.
        assertEquals("(1.5积分/条)", p.v<TextView>(R.id.msg_price).text)
        p.click(R.id.btn_send)
        assertEquals("请完善需要发送的信息", lastToast())
        p.click(R.id.tv_stop_water)
        // pick() with no index confirms the wheel's current value for both times.
        p.click(R.id.tv_start_time); pick()
        p.click(R.id.tv_end_time); pick()
        // The second channel checkbox selects "sms", as the request check below shows.
        p.click(R.id.rl_check_2)
        val start = p.v<TextView>(R.id.tv_start_time).text.toString()
        // The picked start time is formatted as four-digit year, month, day, hours and minutes. It
        // is read from the view so the request can be checked against it.
        assertTrue(start, start.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        p.click(R.id.btn_send)
        sent("${H}CreateStopMsg", "terminalType" to "sms", "msgType" to "stop_water", "startTime" to start,
            "endTime" to p.v<TextView>(R.id.tv_end_time).text, "buildingId" to 7)
        waitUntil { a.isFinishing }
        assertEquals("消息发送成功", lastToast())
    }

    /** H3: an empty notice is refused; the property notice's text is sent and the screen closes. */
    @Test
    fun propertyNoticeIsSent() {
        TestServer.reply("${H}CreateOtherMsg", ok())
        val a = instant()
        // Page 1 of the pager is the property notice form.
        val p = a.page(1)
        p.click(R.id.btn_send)
        assertEquals("请完善需要发送的信息", lastToast())
        p.v<EditText>(R.id.et_body).setText("周六清洗水箱")
        p.click(R.id.btn_send)
        sent("${H}CreateOtherMsg", "body" to "周六清洗水箱", "buildingId" to 7)
        waitUntil { a.isFinishing }
    }

    private fun timing(): TimingMessageActivity {
        // Three tabs in order: remind_fee on for 3 days via "min", call_fee off (day 0) via sms,
        // and go_on on for 5 days via sms.
        TestServer.reply("${D}TimeRemind", ok("""[{"remindDay":3,"terminalType":"min","msgType":"remind_fee"},
            {"remindDay":0,"terminalType":"sms","msgType":"call_fee"},{"remindDay":5,"terminalType":"sms","msgType":"go_on"}]"""))
        TestServer.reply("${H}SetRemindMsg", ok())
        val a = launch(TimingMessageActivity::class.java)
        sent("${D}TimeRemind", "buildingId" to 7)
        // The pager has one page per reminder from the reply, so a count of 3 means the reply was
        // applied.
        waitUntil { a.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount == 3 }
        idle()
        return a
    }

    /** H4: a rent reminder with its day and channel is saved. */
    @Test
    fun rentReminderIsSaved() {
        val a = timing()
        val p = a.page(0)
        assertEquals("交租提醒", p.v<TextView>(R.id.tv_title).text)
        assertEquals("3天", p.v<TextView>(R.id.tv_remind_day).text)
        p.click(R.id.btn_save_and_use)
        // With no channel checked, saving only toasts.
        assertEquals("请选择发送通道", lastToast())
        p.click(R.id.rl_deadline); pick(5)
        // Wheel index 5 shows 6天, so the displayed day is again one more than the index.
        assertEquals("6天", p.v<TextView>(R.id.tv_remind_day).text)
        // The first checkbox selects the "min" channel.
        p.click(R.id.rl_check_1); p.click(R.id.btn_save_and_use)
        sent("${H}SetRemindMsg", "buildingId" to 7, "msgType" to "remind_fee", "remindDay" to 6, "terminalType" to "min")
        waitUntil { a.isFinishing }
    }

    /** H4 check: each tab saves its own day, as loaded when untouched, 0 when switched off and its day again when back on, not one picked on another tab. */
    @Test
    fun eachReminderTabSavesItsOwnDay() {
        val a = timing()
        // Picks 20 days on the last tab first. Tab 0 must still send its own loaded 3 below.
        a.page(2).click(R.id.rl_deadline); pick(19)
        val p = a.page(0)
        p.click(R.id.rl_check_1); p.click(R.id.btn_save_and_use)
        sent("${H}SetRemindMsg", "msgType" to "remind_fee", "remindDay" to 3)
        p.click(R.id.ib_switch); p.click(R.id.btn_save_and_use)
        // Switching off sends 0, and switching back on restores the tab's 3 rather than leaving 0.
        sent("${H}SetRemindMsg", "msgType" to "remind_fee", "remindDay" to 0)
        p.click(R.id.ib_switch); p.click(R.id.btn_save_and_use)
        sent("${H}SetRemindMsg", "msgType" to "remind_fee", "remindDay" to 3)
    }

    /** H4 check: the day picker needs the switch on, offers 1–6 days, and 1–30 on the last tab. */
    @Test
    fun reminderDayPickerRules() {
        val a = timing()
        a.page(1).click(R.id.rl_deadline)
        // Tab 1's reminder was loaded with day 0, so its switch is off and the picker is refused
        // with a toast.
        assertEquals("需要开启交租提醒才能进行选择", lastToast())
        a.page(1).click(R.id.ib_switch); a.page(1).click(R.id.rl_deadline)
        // maxValue 5 gives 1 to 6 days on this tab, while the last tab's 29 gives 1 to 30.
        assertEquals(5, pick().maxValue)
        val p = a.page(2)
        p.click(R.id.rl_deadline)
        assertEquals(29, pick(19).maxValue)
        assertEquals("20天", p.v<TextView>(R.id.tv_remind_day).text)
        p.click(R.id.rl_check_2); p.click(R.id.btn_save_and_use)
        sent("${H}SetRemindMsg", "msgType" to "go_on", "remindDay" to 20, "terminalType" to "sms")
    }

    /** H5: the sent messages from the server, a row expanding to its text. */
    @Test
    fun sentHistoryExpandsARow() {
        TestServer.reply("${D}RenterMsgList", ok("""{"totalCount":1,"totalPage":1,"list":[{"terminalType":"sms",
            "setupTime":"2024-05-01 10:00","title":"停水通知","body":"明日停水"}]}"""))
        val a = launch(MessageRecordActivity::class.java)
        // index 1 asks for the first page of records.
        sent("${D}RenterMsgList", "buildingId" to 7, "index" to 1)
        val rv = a.findViewById<RecyclerView>(R.id.rv_msg_record)
        waitUntil { rv.adapter!!.itemCount == 1 }
        idle()
        val header = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("停水通知", header.v<TextView>(R.id.tv_type).text)
        // Clicking the header expands it by inserting its content row right after it, at adapter
        // position 1.
        header.performClick(); idle()
        assertEquals("明日停水", rv.findViewHolderForAdapterPosition(1)!!.itemView.v<TextView>(R.id.tv_message_content).text)
    }

    /** H5 check: with a row expanded, loading more asks for the record after the ten shown. */
    @Test
    fun loadMoreCountsRecordsNotOpenRows() {
        val rec = """{"terminalType":"sms","setupTime":"2024-05-01 10:00","title":"停水通知","body":"明日停水"}"""
        // Ten records make a full first page, which lets load more ask for another.
        TestServer.reply("${D}RenterMsgList", ok("""{"list":[${List(10) { rec }.joinToString(",")}]}"""))
        val a = launch(MessageRecordActivity::class.java)
        sent("${D}RenterMsgList", "index" to 1)
        val rv = a.findViewById<RecyclerView>(R.id.rv_msg_record)
        waitUntil { rv.adapter!!.itemCount == 10 }
        idle()
        // Expanding a row adds a content row, making 11 items. The next request must still be for
        // page 2, as ten records have been loaded.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        sent("${D}RenterMsgList", "index" to 2)
    }
}
