/*
 * Robolectric tests that drive the statistics tab and the screens it leads to against the test's
 * mock server: the monthly bill page, bills by house, a bill's detail, the fee breakdown, overdue
 * lists, house bill history, the month summary and ad-hoc fees. Each test first queues a canned
 * JSON reply for an API path with TestServer.reply, then launches or follows a screen, so the
 * reply must be in place before the screen asks for it. It then takes each recorded request
 * through sent to check the token and the fields, and polls the views with waitUntil and row until
 * the reply has been drawn. Most requests are expected to carry buildingId 7.
 */
package com.ixvibex.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.lzyzsd.circleprogress.DonutProgress
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvibex.main.ui.building.*
import com.ixvibex.main.ui.statistics.*
import com.ixvibex.main.utils.TranferBackDefined
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelmsg.*
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import androidx.fragment.app.FragmentManager
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** Issue 9, F jobs: the statistics tab, bills and ad-hoc fees. */
@RunWith(RobolectricTestRunner::class)
class StatisticsJobsTest {
    /**
     * Prefix of the summary API paths; the tests append the endpoint name, as in BillPage or
     * SumBill.
     */
    private val sum = "/api/Sum/"
    private val houses = "/api/Data/HouseList"
    /**
     * Queues a house list of one floor (fn 1) holding one rented house, id h9 and number 101,
     * which the history and not-received tests open.
     */
    private fun houseList() = TestServer.reply(houses, ok("""{"houses":[{"fn":1,"list":[{"id":"h9","num":"101","s":"rented"}]}]}"""))

    @Before
    fun setUp() = TestServer.reset()

    /** The JSON body of the next request to [path], after checking its token. */
    private fun sent(path: String): JSONObject = TestServer.take(path).let {
        // Fails the test unless the request carried the test token, then parses the body as a JSON
        // object; calls for one path see that path's requests one after another, as the
        // overdue-detail test relies on for its two tabs.
        assertEquals("Bearer test-token", it.getHeader("Authorization")); JSONObject(it.body.readUtf8())
    }
    /**
     * Reads each key with getString, in the order given; org.json coerces numbers to text, so a
     * numeric buildingId 7 compares equal to "7", and a missing key throws and fails the test.
     */
    private fun JSONObject.of(vararg k: String) = k.map { getString(it) }

    /**
     * Walks the view tree depth first, each view before its children, so every descendant of a
     * ViewGroup is reached.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())
    /**
     * Collects the text of every TextView in the tree, which includes buttons and edit fields
     * since they extend TextView.
     */
    private fun View.texts() = all().filterIsInstance<TextView>().map { it.text.toString() }.toList()
    /**
     * Passes only if every given text is the whole text of some TextView; the failure message
     * lists all texts found.
     */
    private fun View.has(vararg t: String) = assertTrue(texts().toString(), texts().containsAll(t.toList()))
    private fun View.txt(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Each id is looked up from the window's decor view, and the texts come back in the order of
     * the ids.
     */
    private fun Activity.txts(vararg ids: Int) = ids.map { window.decorView.txt(it) }
    private fun Activity.click(id: Int) = window.decorView.click(id)
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    /** The row of a list that shows [text], once it is there. */
    private fun RecyclerView.row(text: String): View {
        // The search is handed to waitUntil and only looks at children the RecyclerView currently
        // has attached, so a row scrolled out of view is never found; a match needs a TextView
        // whose whole text equals text.
        var r: View? = null
        waitUntil { r = (0 until childCount).map(::getChildAt).firstOrNull { text in it.texts() }; r != null }
        return r!!
    }

    /** Follows the app to the screen it started last, which must be [cls]. */
    private fun <T : Activity> open(cls: Class<T>): T =
        launch(cls, nextStarted()!!.also { assertEquals(cls.name, it.component!!.className) })

    /**
     * Throws if no dialog has been shown yet; the latest one is taken each time, so a dialog
     * opened by the previous step is the one acted on.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    private fun confirmDialog() = dialog().click(R.id.btn_ok)
    private fun input(text: String) {
        // The text is set directly on the field, so no key events are sent; save then reads
        // whatever the field holds.
        dialog().findViewById<EditText>(R.id.et_input).setText(text)
        dialog().click(R.id.btn_save)
    }

    /** Turns the picker's first wheel to [i] and confirms. */
    private fun pick(i: Int) = dialog().all().let { d ->
        d.filterIsInstance<NumberPicker>().first().value = i
        // Setting NumberPicker.value directly does not call the picker's change listener, so the
        // choice only counts where the confirm button reads the wheel itself; the confirm view is
        // found by its text 确定.
        d.first { it is TextView && it.text.toString() == "确定" }.performClick()
    }

    /**
     * Queues a bill page for month "3" with bill day type b_6_10; the tab test checks these are
     * drawn as "03" and "账单日 6-10号", and totals with two decimals, 1200 as "1200.00".
     */
    private fun page(total: Int, un: Int) = TestServer.reply("${sum}BillPage", ok("""{"month":"3","feeDayType":"b_6_10",
        "monthTotal":$total,"monthUnTotal":$un,"buildingNumber":"1","freeRate":"1%","houseCount":"2","freeCount":"0","buildingInfo":"A座"}"""))

    /** Home's statistics tab, opened from the bottom bar. */
    private fun statsTab(): View {
        val home = launch(HomeActivity::class.java)
        // Selecting the statistics item makes the bottom bar navigate; idling the main looper lets
        // the fragment transaction run before the fragment is looked up.
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_statistics
        shadowOf(Looper.getMainLooper()).idle()
        // The statistics fragment lives in the child fragment manager of the navigation host, not
        // in the activity's own manager.
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        return host.childFragmentManager.fragments.first { it is StatisticsFragment }.requireView()
    }

    /** F1: the tab's page, its own building switch, the month handed to the summary. */
    @Test
    fun statisticsTabShowsThePageAndSwitchesBuilding() {
        page(1200, 400)
        val v = statsTab()
        // The tab asks for its page as soon as it opens, which is why page() is called before
        // statsTab().
        assertEquals(7, sent("${sum}BillPage").getInt("buildingId"))
        waitUntil { v.txt(R.id.tv_month_total) == "1200.00" }
        assertEquals(listOf("03", "400.00", "账单日 6-10号", "A座"),
            listOf(R.id.tv_month, R.id.tv_month_un_total, R.id.tv_fee_day_type, R.id.tv_building_name).map { v.txt(it) })
        // The building list and the default-building call are queued before iv_down is tapped,
        // since the tap loads the list of buildings.
        TestServer.reply("/api/Data/Buildings", ok("""[{"buildingId":7,"buildingInfo":"A座"},{"buildingId":9,"buildingInfo":"B座"}]"""))
        TestServer.reply("/api/Setting/DefaultBuilding", ok())
        v.click(R.id.iv_down)
        v.findViewById<RecyclerView>(R.id.rv_building).row("B座").performClick()
        // Picking B座 first saves building 9 as default and then reloads the page for building 9;
        // the two takes check that order of requests.
        assertEquals(9, sent("/api/Setting/DefaultBuilding").getInt("buildingId"))
        assertEquals(9, sent("${sum}BillPage").getInt("buildingId"))
        v.click(R.id.ll_statistics_bill)
        // The summary screen gets the month as the server sent it, "3", not the "03" shown on the
        // tab.
        assertEquals("3", nextStarted()!!.getStringExtra("month"))
    }

    /** F1: a refresh answered after the tab has gone crashes nothing; the server's word is still shown. */
    @Test
    fun refreshAnsweredAfterTheTabHasGone() {
        page(1200, 400)
        val v = statsTab()
        sent("${sum}BillPage")
        waitUntil { v.txt(R.id.tv_month_total) == "1200.00" }
        // The old dispatcher is kept so the wrapper can delegate to it and the finally block can
        // put it back.
        val d = TestServer.server.dispatcher
        val gate = CountDownLatch(1)
        TestServer.server.dispatcher = object : Dispatcher() {
            // The reply is worked out by the old dispatcher and then held until the latch opens,
            // so the test decides when the app receives it.
            override fun dispatch(request: RecordedRequest) = d.dispatch(request).also { gate.await() }
        }
        try {
            TestServer.reply("${sum}BillPage", """{"code":"Fail","message":"登录已过期"}""")
            v.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            sent("${sum}BillPage")
            // Removing the fragment while its reply is held means the response arrives after the
            // tab's view is gone; the toast must still show the server's message.
            FragmentManager.findFragment<StatisticsFragment>(v).let { it.parentFragmentManager.beginTransaction().remove(it).commitNow() }
            gate.countDown()
            waitUntil { lastToast() == "登录已过期" }
        } finally {
            // Opening the latch again in finally releases a held server thread when an assertion
            // above failed; an extra countDown on an open latch does nothing.
            gate.countDown()
            TestServer.server.dispatcher = d
        }
    }

    /** F2 rules: total 0.00 or unpaid 0.00 give their message and open nothing; no building, no tile. */
    @Test
    fun billTilesNeedABillAndAnUnpaidOne() {
        // Both totals are 0, so the receivable tile must answer with a message and start nothing.
        page(0, 0)
        val v = statsTab()
        waitUntil { v.txt(R.id.tv_building_name) == "A座" }
        v.click(R.id.ll_receivable)
        assertEquals("还未出账单,请等待账单日结算后查看", lastToast())
        // A new page reply for the refresh: a bill exists (1200) but nothing is unpaid (0), so the
        // not-received tile is refused next.
        page(1200, 0)
        v.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitUntil { v.txt(R.id.tv_month_total) == "1200.00" }
        v.click(R.id.ll_not_received)
        assertEquals("本月暂无未收账单", lastToast())
        assertNull(nextStarted())
        // With building id 0 the overdue tile starts nothing.
        LoginUtils.BUILDING_ID = 0
        v.click(R.id.ll_overdue)
        assertNull(nextStarted())
    }

    /** F2: bills by house (all / un); a room opens its bill and shows 已收 once confirmed. */
    @Test
    fun billsByHouseOpenABillAndShowItReceived() {
        page(1200, 400)
        val v = statsTab()
        waitUntil { v.txt(R.id.tv_month_un_total) == "400.00" }
        v.click(R.id.ll_receivable)
        // The receivable tile opens the bill list with billType all; the not-received tile opens
        // it with un, as the request checked below shows.
        assertEquals("all", nextStarted()!!.getStringExtra("billType"))
        v.click(R.id.ll_not_received)
        // Queued before open() launches the list screen, which asks for the house bills at once.
        // House 201 has got 0 of 800 and shows 未收 with 800.00; 202 has got 500 of 500 and shows
        // 已收.
        TestServer.reply("${sum}HouseBillList", ok("""[{"fn":2,"list":[{"billId":"b1","num":"201","id":"h1","got":0,"total":800},
            {"billId":"b2","num":"202","id":"h2","got":500,"total":500}]}]"""))
        val a = open(MonthReceivableActivity::class.java)
        assertEquals("un", sent("${sum}HouseBillList").getString("billType"))
        assertEquals("本月未收", a.txts(R.id.tv_title)[0])
        val grid = a.list(R.id.rv_households_list)
        grid.row("202").has("已收")
        grid.row("201").has("未收", "800.00")
        grid.row("201").performClick()
        val bill = nextStarted()!!
        // The bill screen gets the bill id, the house id and the floor number fn, 2, as an int
        // extra.
        assertEquals(listOf("b1", "h1", 2), listOf(bill.getStringExtra("billId"), bill.getStringExtra("houseId"), bill.getIntExtra("floor", 0)))
        // Plays the bill screen's answer that the bill for house h1 on floor 2 was received; the
        // grid must mark that room 已收 from this result alone.
        shadowOf(a).receiveResult(bill, TranferBackDefined.toBillList,
            Intent().putExtra("house_fn", 2).putExtra("house_id", "h1").putExtra("house_got", true))
        waitUntil { "已收" in grid.row("201").texts() }
    }

    /** F2: a single floor's rooms are drawn as bills, as under all floors. */
    @Test
    fun aSingleFloorShowsItsRoomsAsBills() {
        // Two floors, 2 and 3, with one unpaid room each; all floors are shown first, so 201 is
        // there before a floor is picked.
        TestServer.reply("${sum}HouseBillList", ok("""[{"fn":2,"list":[{"billId":"b1","num":"201","id":"h1","got":0,"total":800}]},
            {"fn":3,"list":[{"billId":"b3","num":"301","id":"h3","got":0,"total":600}]}]"""))
        val a = launch(MonthReceivableActivity::class.java, Intent().putExtra("billType", "all"))
        val grid = a.list(R.id.rv_households_list)
        grid.row("201")
        a.list(R.id.rv_house_floor).row("3楼").performClick()
        // Picking 3楼 must drop the floor-2 room before the floor-3 room is checked.
        waitUntil { (0 until grid.childCount).none { "201" in grid.getChildAt(it).texts() } }
        // The room cell of a single floor must hold exactly these texts in this order, as a bill
        // cell does under all floors.
        assertEquals(listOf("301", "未收", "600.00"), grid.row("301").texts())
    }

    private fun bill(): ReceivableInfoActivity {
        // Bill detail for house 201, 3 days overdue, with a total of 1300.0 made of rent 1000.0,
        // base 200.0 and extra 100.0.
        TestServer.reply("${sum}BillDetail", ok("""{"billStatus":"waiting","payStatus":"wait_pay","houseNumber":"201","houseId":"h1",
            "applyDays":"0","delayDays":"3","total":"1300.0","rentFee":"1000.0","baseFee":"200.0","extraFee":"100.0"}"""))
        // The detail screen is opened as the bill list opens it, with bill id, house id and floor.
        val a = launch(ReceivableInfoActivity::class.java, Intent().putExtra("billId", "b1").putExtra("houseId", "h1").putExtra("floor", 2))
        assertEquals("b1", sent("${sum}BillDetail").getString("billId"))
        waitUntil { a.txts(R.id.tv_house_num)[0] == "201" }
        return a
    }

    /** F3: a bill's detail; remind, share to WeChat, confirm and report back. */
    @Test
    fun billDetailRemindsSharesAndConfirms() {
        val a = bill()
        // payStatus wait_pay is shown as 暂未付款 and delayDays "3" as "3天".
        assertEquals(listOf("暂未付款", "3天"), a.txts(R.id.tv_pay_status, R.id.tv_delay_days))
        TestServer.reply("/api/Handle/CreateRemindMsg", ok())
        a.click(R.id.tv_send)
        // A fee reminder goes out with msgType call_fee for house h1 in building 7.
        assertEquals(listOf("call_fee", "h1", "7"), sent("/api/Handle/CreateRemindMsg").of("msgType", "houseId", "buildingId"))
        waitUntil { lastToast() == "已发送" }
        // No WeChat here, so its API answers false; this one also keeps what it was sent.
        val real = IxviBexApplication.mWxApi!!
        val reqs = ArrayList<SendMessageToWX.Req>()
        // A dynamic proxy over IWXAPI: sendReq records its request and answers false; a method
        // with no arguments gets a null args array, hence the empty array passed to invoke.
        IxviBexApplication.mWxApi = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") { reqs.add(args[0] as SendMessageToWX.Req); false } else m.invoke(real, *(args ?: emptyArray()))
        } as IWXAPI
        a.click(R.id.iv_qr_code)
        // Exactly one share request is made, and its mini program path carries the bill id b1.
        assertEquals("pages/home/index?bid=b1", (reqs.single().message.mediaObject as WXMiniProgramObject).path)
        TestServer.reply("/api/Handle/ConfirmBill", ok())
        a.click(R.id.tv_confirm)
        confirmDialog()
        assertEquals("b1", sent("/api/Handle/ConfirmBill").getString("billId"))
        waitUntil { a.txts(R.id.tv_pay_status)[0] == "已付款" }
        // Once the bill is paid the bottom bar with its actions is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_bottom).visibility)
        a.onBackPressed()
        // Going back returns toBillList with house_got true, the same result the bills-by-house
        // test plays to its list.
        assertEquals(TranferBackDefined.toBillList, shadowOf(a).resultCode)
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("house_got", false))
    }

    /** F4: the fee breakdown in sections. */
    @Test
    fun feeBreakdownShowsItsSections() {
        // Opening the receivable row starts the breakdown screen; the reply below is queued before
        // open() launches it.
        bill().click(R.id.rl_receivable)
        TestServer.reply("${sum}BillExtraDetail", ok("""{"bases":[{"name":"水费","price":"5","unit":"吨","last":"10","current":"14",
            "offset":"4","fee":"20"}],"extras":[{"name":"网费","fee":"100"}]}"""))
        val rv = open(FeeDetailInfoActivity::class.java).list(R.id.rv_fee_detail)
        assertEquals("b1", sent("${sum}BillExtraDetail").getString("billId"))
        // Price "5" with unit 吨 is shown as ¥5/吨, next to the current reading 14 and the fee 20.
        rv.row("水费").has("¥5/吨", "14", "20")
        // The rent 1000.0 is the bill detail's rentFee; the BillExtraDetail reply has no rent
        // field.
        rv.has("房屋租金", "1000.0", "基础费用", "其他费用", "网费")
    }

    /** F5: overdue bills page by page; a row opens its bill. */
    @Test
    fun overdueTenantsOpenTheirBill() {
        // One overdue row as JSON, reused for the second page with a different house number.
        val row = """{"houseNumber":"305","billId":"b5","total":"900","delayDays":6,"limitDate":"2024-03-05"}"""
        TestServer.reply("${sum}DelayHouseList", ok("""{"list":[$row]}"""))
        val a = launch(OverdueTenantActivity::class.java)
        // The first page is index 1 of building 7.
        assertEquals(listOf("7", "1"), sent("${sum}DelayHouseList").of("buildingId", "index"))
        val rv = a.list(R.id.rv_overdue)
        rv.row("305").has("900", "2024-03-05", "6", "未收租")
        TestServer.reply("${sum}DelayHouseList", ok("""{"list":[${row.replace("305", "306")}]}"""))
        a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Loading more asks for index 2, and its row 306 is added while 305 stays in the list.
        assertEquals(2, sent("${sum}DelayHouseList").getInt("index"))
        rv.row("306")
        rv.row("305").performClick()
        assertEquals("b5", nextStarted()!!.getStringExtra("billId"))
    }

    /** F6 and F9: a refused house list (an expired session, no data) shows the server's message. */
    @Test
    fun refusedHouseListIsShown() {
        // Error bodies are given raw, without ok, with code Fail and a message.
        TestServer.reply(houses, """{"code":"Fail","message":"登录已过期"}""")
        launch(BillingActivity::class.java)
        waitUntil { lastToast() == "登录已过期" }
        TestServer.reply(houses, """{"code":"Fail","message":"请重新登录"}""")
        // A second screen loading the same house list must also show its refusal message.
        launch(MonthNotReceivedActivity::class.java)
        waitUntil { lastToast() == "请重新登录" }
    }

    /** F6: a house's bill history and a past bill. */
    @Test
    fun houseBillHistoryAndAPastBill() {
        houseList()
        val b = launch(BillingActivity::class.java)
        assertEquals(7, sent(houses).getInt("buildingId"))
        b.list(R.id.rv_households_list).row("101").performClick()
        // Queued before open() launches the history screen for the tapped house h9.
        TestServer.reply("${sum}HouseHistoryBill", ok("""[{"date":"2024-03","billType":"end","billId":"b9"}]"""))
        val h = open(HistoryBillActivity::class.java)
        assertEquals("h9", sent("${sum}HouseHistoryBill").getString("houseId"))
        // billType end is shown as 退租账单.
        h.list(R.id.rv_history_bill).row("2024-03").apply { has("退租账单") }.performClick()
        TestServer.reply("${sum}HistoryDetail", ok("""{"billType":"normal","total":"1300","rentFee":"1000","extraFee":"100",
            "gotType":"wechat","payTime":"2024-03-06","applyDays":0,"delayDays":2,"extras":[{"name":"网费","fee":"100"}]}"""))
        val d = open(BillDetailActivity::class.java)
        assertEquals("b9", sent("${sum}HistoryDetail").getString("billId"))
        waitUntil { d.txts(R.id.tv_money)[0] == "1300" }
        // gotType wechat is shown as 微信支付, and billType normal gives the title 本月应收.
        assertEquals(listOf("微信支付", "2024-03-06", "本月应收"), d.txts(R.id.tv_pay_type, R.id.tv_pay_time, R.id.tv_recv_title))
        // Collects the texts under each visible ViewGroup; the overdue row must be a visible group
        // holding exactly the label and "2天". Only the group's own visibility is checked, not its
        // parents'.
        val shown = d.window.decorView.all().filter { it is ViewGroup && it.visibility == View.VISIBLE }.map { it.texts() }
        assertTrue(listOf("逾期天数", "2天") in shown)
        d.list(R.id.rv_fee_detail).has("房屋租金", "1000", "网费")
    }

    private fun summary(): StatisticsBillActivity {
        // The bill has got 799 of 1200: rent 900, base extras 150, time extras 50 and other extras
        // 100, which add up to the total.
        TestServer.reply("${sum}SumBill", ok("""{"bill":{"month":3,"year":2024,"got":799,"total":1200,"rentFee":900,"baseExtraFee":150,
            "timeExtraFee":50,"otherExtraFee":100,"baseExtras":[{"name":"水费","unit":"吨","offset":4.9,"price":5,"fee":24.5}]}}"""))
        // The summary screen takes the month as the string extra month.
        val a = launch(StatisticsBillActivity::class.java, Intent().putExtra("month", "3"))
        assertEquals(listOf("7", "3"), sent("${sum}SumBill").of("buildingId", "month"))
        waitUntil { a.txts(R.id.tv_total)[0] == "1200.00" }
        return a
    }

    /** F7: the month's summary, saved as a PNG. */
    @Test
    fun monthlySummaryIsShownAndSavedAsAnImage() {
        val a = summary()
        // Uncollected money is 1200 − 799 = 401.00; amounts have two decimals and the fee lines a
        // ¥ sign.
        assertEquals(listOf("03", "799.00", "401.00", "¥900.00", "¥150.00"),
            a.txts(R.id.tv_month, R.id.tv_received_money, R.id.tv_uncollected_money, R.id.tv_rent_fee, R.id.tv_base_extra_fee))
        // Price 5 per 吨 is shown as ¥5.00/吨 and the fee 24.5 as ¥24.50.
        a.list(R.id.rv_base_fee).row("水费").has("¥5.00/吨", "¥24.50")
        // Write permission is granted first so the save button goes ahead to write the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.click(R.id.btn_save_bill)
        waitUntil { lastToast()?.startsWith("保存至") == true }
        // The image is written to the ixvibex folder of external storage, and it must be the only
        // file there.
        val png = File(Environment.getExternalStorageDirectory(), "ixvibex").listFiles()!!.single()
        // A PNG file starts with byte 0x89 followed by the letters P and N; masking with 0xff
        // turns the signed bytes into 0 to 255 so 0x89 compares as 137.
        assertEquals(listOf(0x89, 'P'.code, 'N'.code), png.readBytes().take(3).map { it.toInt() and 0xff })
    }

    /** F7 rules: shares of the total, the donut cut down (799/1200 is 66), the month picker (a month without fees clears them), the empty view. */
    @Test
    fun summarySharesDonutAndMonthPicker() {
        val a = summary()
        // Each share is its fee over the total with two decimals: 900/1200 = 75.00%, 150/1200 =
        // 12.50%, 50/1200 = 4.1666 → 4.17%, 100/1200 = 8.333 → 8.33%.
        assertEquals(listOf("75.00%", "12.50%", "4.17%", "8.33%"),
            a.txts(R.id.tv_rent_proportion, R.id.tv_base_proportion, R.id.tv_time_proportion, R.id.tv_other_proportion))
        // 799/1200 is 66.58%; the donut's progress, cut down by toInt, must read 66.
        assertEquals(66, a.findViewById<DonutProgress>(R.id.donut_progress).progress.toInt())
        a.click(R.id.tv_switch_bill)
        // This month has no base extras and nothing received, so the fee list must empty out.
        TestServer.reply("${sum}SumBill", ok("""{"bill":{"month":6,"year":2024,"got":0,"total":900,"rentFee":900,"baseExtras":[]}}"""))
        // Wheel value 5 is sent as month 6; below, value 4 is sent as month 5.
        pick(5)
        assertEquals("6", sent("${sum}SumBill").getString("month"))
        waitUntil { a.txts(R.id.tv_total)[0] == "900.00" }
        assertEquals(0, a.list(R.id.rv_base_fee).adapter!!.itemCount)
        a.click(R.id.tv_switch_bill)
        // A Fail reply with data null: the screen hides its main content and shows the no-record
        // view.
        TestServer.reply("${sum}SumBill", """{"code":"Fail","message":"记录不存在","data":null}""")
        pick(4)
        assertEquals("5", sent("${sum}SumBill").getString("month"))
        waitUntil { a.findViewById<View>(R.id.ll_no_record).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_main).visibility)
    }

    /** F8: the month's overdue detail: paid-late and unpaid tabs; a row opens its bill; a refresh with no rows shows the empty view. */
    @Test
    fun overdueDetailForTheMonth() {
        // Opening the overdue detail from the summary passes on its month 3 and year 2024.
        summary().click(R.id.tv_overdue_detail)
        // One reply serves both tabs: the sum 1234.5 and one house, 402, three days overdue.
        TestServer.reply("${sum}SumDelayHouseList", ok("""{"sum":1234.5,"list":[{"houseNumber":"402","total":600,"delayDays":3,"billId":"b4"}]}"""))
        val d = open(OverdueDetailActivity::class.java)
        // The paid-late tab asks first, with status pay and index 1; the unpaid tab's request with
        // status unpay follows.
        assertEquals(listOf("3", "2024", "pay", "1"), sent("${sum}SumDelayHouseList").of("month", "year", "status", "index"))
        assertEquals("unpay", sent("${sum}SumDelayHouseList").getString("status"))
        waitUntil { d.txts(R.id.tv_fee)[0] == "¥1234.50" }
        // The heading joins year and month as in the reply, without a leading zero.
        assertEquals("2024-3 欠收总额", d.txts(R.id.tv_date)[0])
        val pager = d.findViewById<ViewPager2>(R.id.view_pager)
        // A local page that hides the outer page(): it turns the pager without animation, idles
        // the looper so the page is bound, and reads the page's holder from ViewPager2's inner
        // RecyclerView.
        fun page(i: Int): View {
            pager.setCurrentItem(i, false)
            shadowOf(Looper.getMainLooper()).idle()
            return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView
        }
        fun tab(i: Int) = page(i).findViewById<RecyclerView>(R.id.recyclerView).row("402")
        // The paid-late tab shows the fee with two decimals, 已收租金 and "逾期 3 天".
        tab(0).has("¥600.00", "已收租金", "逾期 3 天")
        tab(1).apply { has("未收租金") }.performClick()
        assertEquals("b4", nextStarted()!!.getStringExtra("billId"))
        // An empty list queued for the refresh; the pay tab must ask again and then show its empty
        // view.
        TestServer.reply("${sum}SumDelayHouseList", ok("""{"sum":0,"list":[]}"""))
        page(0).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        assertEquals("pay", sent("${sum}SumDelayHouseList").getString("status"))
        waitUntil { page(0).findViewById<View>(R.id.ll_no_record).visibility == View.VISIBLE }
    }

    /** F8: a refused list closes the loading dialog; rows scrolled into reused holders show their own days. */
    @Test
    fun overdueDetailClosesItsDialogAndShowsEachRowsDays() {
        // The screen is first launched against a refusal, so the loading dialog must be dismissed
        // on failure.
        TestServer.reply("${sum}SumDelayHouseList", """{"code":"Fail","message":"记录不存在"}""")
        val intent = Intent().putExtra("month", "3").putExtra("year", "2024")
        launch(OverdueDetailActivity::class.java, intent)
        waitUntil { lastToast() == "记录不存在" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Thirty rows where integer division gives rows 1 to 15 zero days and rows 16 to 30 three
        // overdue and two extension days, so the last rows are bound into holders that showed no
        // days.
        val rows = (1..30).joinToString(",") { """{"houseNumber":"r$it","total":1,"delayDays":${it / 16 * 3},"applyDays":${it / 16 * 2},"billId":"b"}""" }
        TestServer.reply("${sum}SumDelayHouseList", ok("""{"sum":30,"list":[$rows]}"""))
        val d = launch(OverdueDetailActivity::class.java, intent)
        waitUntil { d.txts(R.id.tv_fee)[0] == "¥30.00" }
        val rv = (d.findViewById<ViewPager2>(R.id.view_pager).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolls far past the end so the list recycles holders down to r30.
        rv.scrollBy(0, 100000)
        val last = rv.row("r30").apply { has("逾期 3 天", "延期 2 天") }
        // Both day labels must be visible on r30, not left hidden from the holder's earlier row.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.tv_overdue, R.id.tv_extension).map { last.findViewById<View>(it).visibility })
    }

    /** F9: the not-received list (nothing starts it), a room, the reminder page's message price. */
    @Test
    fun notReceivedListAndReminderPrice() {
        houseList()
        val a = launch(MonthNotReceivedActivity::class.java)
        assertEquals(7, sent(houses).getInt("buildingId"))
        a.list(R.id.rv_households_list).row("101").performClick()
        val room = nextStarted()!!
        // A room opens the bill screen with the house id and its floor number as an int.
        assertEquals(listOf(ReceivableInfoActivity::class.java.name, "h9", 1),
            listOf(room.component!!.className, room.getStringExtra("houseId"), room.getIntExtra("floor", 0)))
        a.click(R.id.tv_group_message)
        // MSG_FEE is set before the reminder screen launches, and 0.1 is shown as "(0.1积分/条)".
        LoginUtils.MSG_FEE = 0.1f
        assertEquals(listOf("(0.1积分/条)"), open(RemindRentFeeActivity::class.java).txts(R.id.tip_msgPrice))
    }

    /** A house's fee list, as [start] opens it. */
    private fun fees(start: () -> TimeRecordHouseActivity): TimeRecordHouseActivity {
        // Queued before start() opens the fee list; both callers open house h2, which the check
        // below requires.
        TestServer.reply("/api/Data/HouseTimeFee", ok("""[{"id":5,"name":"保洁","type":"every","fee":30}]"""))
        return start().also { assertEquals("h2", sent("/api/Data/HouseTimeFee").getString("houseId")) }
    }

    /** F10: a free room is refused; a new fee is sent once name, amount and duration are set. */
    @Test
    fun adHocFeeIsAddedForARentedRoom() {
        // Floor 1 has a free room 101 and a rented room 102 with fee 30.
        TestServer.reply("/api/Data/TimeFeeList", ok("""[{"fn":1,"list":[{"id":"h1","s":"free","num":"101"},{"id":"h2","s":"rented","fee":30,"num":"102"}]}]"""))
        val grid = launch(TimeRecordActivity::class.java).list(R.id.rv_households_list)
        assertEquals(7, sent("/api/Data/TimeFeeList").getInt("buildingId"))
        grid.row("101").performClick()
        // A free room is refused with a message and opens nothing.
        assertEquals("未出租房屋无法记录随手账", lastToast())
        assertNull(nextStarted())
        grid.row("102").performClick()
        val h = fees { open(TimeRecordHouseActivity::class.java) }
        // Fee type every is shown as 长期有效 and the fee 30 as ¥30.00.
        h.list(R.id.rv_time_list).row("保洁").has("长期有效", "¥30.00")
        h.click(R.id.tv_time_add2)
        val e = open(TimeRecordEditActivity::class.java)
        e.click(R.id.rl_time_name); input("停车费")
        // The comma form is entered first and then replaced; only 12.5 reaches the request below.
        e.click(R.id.rl_time_value); input("12,5")
        e.click(R.id.rl_time_value); input("12.5")
        e.click(R.id.tv_confirm_time) // no duration yet: nothing is sent
        // Wheel value 0 chooses the once fee type.
        e.click(R.id.rl_time_type); pick(0)
        TestServer.reply("/api/Data/CreateHouseTimeFee", ok())
        e.click(R.id.tv_confirm_time)
        // The fee goes out as the text 12.5, with buildingId 7 and the house id from the list.
        assertEquals(listOf("h2", "停车费", "once", "12.5", "7"),
            sent("/api/Data/CreateHouseTimeFee").of("houseId", "name", "feeType", "fee", "buildingId"))
        waitUntil { e.isFinishing }
        assertEquals("设置成功", lastToast())
    }

    /** F10 check: rooms let since the last load show their fee, whichever cell held a free room before. */
    @Test
    fun roomsLetSinceShowTheirFee() {
        TestServer.reply("/api/Data/TimeFeeList", ok("""[{"fn":1,"list":[{"id":"h1","s":"free","num":"101"},{"id":"h2","s":"rented","fee":30,"num":"102"}]}]"""))
        val a = launch(TimeRecordActivity::class.java)
        val grid = a.list(R.id.rv_households_list)
        grid.row("101")
        // The next load has both rooms rented, 101 now with fee 40.
        TestServer.reply("/api/Data/TimeFeeList", ok("""[{"fn":1,"list":[{"id":"h1","s":"rented","fee":40,"num":"101"},{"id":"h2","s":"rented","fee":30,"num":"102"}]}]"""))
        // switchBuilding(8) makes the screen load again; the row showing 40.00 proves the new list
        // was drawn.
        a.switchBuilding(8)
        grid.row("40.00")
        // The room number is the assertion message, so a failure names the cell whose state is
        // hidden.
        for (num in listOf("101", "102")) assertEquals(num, View.VISIBLE, grid.row(num).findViewById<View>(R.id.tv_state).visibility)
    }

    /** F10 check: a single floor's rooms are drawn as on the all-floors grid. */
    @Test
    fun aFloorKeepsTheRoomCells() {
        TestServer.reply("/api/Data/TimeFeeList", ok("""[{"fn":1,"list":[{"id":"h1","s":"free","num":"101"}]},
            {"fn":2,"list":[{"id":"h2","s":"rented","fee":30,"num":"201"}]}]"""))
        val a = launch(TimeRecordActivity::class.java)
        val grid = a.list(R.id.rv_households_list)
        // The top padding of a room cell on the all-floors grid, compared after a single floor is
        // picked.
        val cell = grid.row("201").paddingTop
        a.list(R.id.rv_house_floor).row("2楼").performClick()
        // 50 ms of simulated time lets the grid redraw for the picked floor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(cell, grid.row("201").paddingTop)
    }

    /** F10: a listed fee is edited, then deleted after the question. */
    @Test
    fun adHocFeeIsEditedAndDeleted() {
        // The fee list is launched directly with the extras the house grid would pass.
        val intent = Intent().putExtra("houseId", "h2").putExtra("floor", 1).putExtra("houseNumber", "102")
        val row = fees { launch(TimeRecordHouseActivity::class.java, intent) }.list(R.id.rv_time_list).row("保洁")
        // Tapping a listed fee opens the edit screen, followed through the started intent.
        fun edit() = row.performClick().let { open(TimeRecordEditActivity::class.java) }
        val e = edit()
        assertEquals(listOf("编辑随手记", "¥30.00"), e.txts(R.id.tv_time_title, R.id.tv_time_value))
        e.click(R.id.rl_time_value); input("45")
        TestServer.reply("/api/Data/EditHouseTimeFee", ok())
        e.click(R.id.tv_confirm_time)
        // The edit keeps id 5 and type every, and the new amount goes out as 45.0.
        assertEquals(listOf("5", "45.0", "every"), sent("/api/Data/EditHouseTimeFee").of("id", "fee", "feeType"))
        waitUntil { lastToast() == "修改成功" }
        val e2 = edit()
        TestServer.reply("/api/Data/DeleteHouseTimeFee", ok())
        e2.click(R.id.tv_time_delete)
        confirmDialog()
        // Delete sends the fee id as a number, after the confirmation dialog.
        assertEquals(5, sent("/api/Data/DeleteHouseTimeFee").getInt("id"))
        waitUntil { e2.isFinishing }
    }
}
