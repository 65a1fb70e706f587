/*
 * Drives the news flows under Robolectric. A Home tip whose reply carries jumpTo "msg" switches
 * the bottom navigation to the news tab. That tab loads MsgPage counts, caps large ones and hides
 * zero ones, and its category rows start MessageActivity. The message screen loads its list from
 * MyMsgList, marks all read, pages on load more, and opens MessageDetailActivity for a tapped row.
 * Most request bodies are checked whole, parsed with Gson, so an extra or missing field fails.
 */
package com.ixvibex.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.ixvibex.main.ui.news.MessageActivity
import com.ixvibex.main.ui.news.MessageDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The news tab, a category's message list and a message's detail. */
@RunWith(RobolectricTestRunner::class)
class NewsJobsTest {

    @Before
    fun setUp() = TestServer.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Parses into a Gson JsonElement; comparing two of these ignores key order but not missing or
     * extra keys.
     */
    private fun json(s: String) = JsonParser.parseString(s)

    /** I1: the home tip's "前往查看" lands on the news tab, which shows the capped counts and opens a list. */
    @Test
    fun newsTabShowsCountsAndOpensAList() {
        // buildingId 9 with a userTip and jumpTo "msg"; the tip's link is what the test clicks.
        TestServer.reply("/api/Data/BuildingPage", ok("""{"recv":0,"recvCount":"0","buildingNumber":1,"buildingId":9,
            "buildingCount":1,"buildingInfo":"A栋","userCount":"0","settingCount":"0","controlCount":"0","freeHouse":0,
            "overtimePay":0,"notCaculateFee":0,"banners":[],"helpPhone":"","sharePath":"","userTip":"您有新消息",
            "jumpTo":"msg","msgPrice":0}"""))
        // contractCount 120 checks the display cap and feeCount 0 checks that a zero badge is
        // hidden.
        TestServer.reply("/api/Data/MsgPage", ok("""{"sysCount":3,"feeCount":0,"contractCount":120,"serverCount":1}"""))
        val home = launch(HomeActivity::class.java)
        val tip = home.findViewById<TextView>(R.id.tv_goto_charge)
        waitUntil { home.findViewById<TextView>(R.id.tv_tip).text.toString() == "您有新消息" } // the layout already reads 前往查看
        assertEquals("前往查看", tip.text.toString())
        tip.performClick()
        // Advances the main looper clock by 500 ms, so tasks posted with a delay up to then also
        // run; a plain idle would leave them queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(R.id.navigation_news, home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        // MsgPage is requested once the news tab is shown, with the same bearer token as other
        // calls.
        assertEquals("Bearer test-token", TestServer.take("/api/Data/MsgPage").getHeader("Authorization"))
        val contract = home.findViewById<TextView>(R.id.tv_contract_count)
        // The count of 120 is shown as 99.
        waitUntil { contract.text.toString() == "99" }
        assertEquals("3", home.findViewById<TextView>(R.id.tv_sys_count).text.toString())
        assertEquals(View.GONE, home.findViewById<TextView>(R.id.tv_fee_count).visibility)

        home.findViewById<View>(R.id.rl_fee_msg).performClick()
        val list = nextStarted()!!
        assertEquals(MessageActivity::class.java.name, list.component!!.className)
        // Each category row passes its own msgType; the fee row passes "fee".
        assertEquals("fee", list.getStringExtra("msgType"))
    }

    /** I2: a category's list, "全部已读", and a message's detail. */
    @Test
    fun messageListMarksAllReadAndOpensADetail() {
        // m1 is unread and m2 read, so only row 0 should show the unread dot at first.
        TestServer.reply("/api/Data/MyMsgList", ok("""{"totalCount":2,"totalPage":1,"list":[
            {"setupTime":"2024-05-01","time":"05-01","title":"确认书已签","read":"false","msgId":"m1"},
            {"setupTime":"2024-05-02","time":"05-02","title":"确认书到期","read":"true","msgId":"m2"}]}"""))
        val screen = launch(MessageActivity::class.java, android.content.Intent().putExtra("msgType", "contract"))
        assertEquals("确认书消息", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        val r = TestServer.take("/api/Data/MyMsgList")
        // Checks the whole body: the msgType from the intent and index 1 for the first page.
        assertEquals(json("""{"msgType":"contract","index":1}"""), json(r.body.readUtf8()))
        val rv = screen.findViewById<RecyclerView>(R.id.rv_message)
        waitUntil { rv.childCount == 2 }
        val dot = { i: Int -> rv.getChildAt(i).findViewById<View>(R.id.view_unread).visibility }
        assertEquals(View.VISIBLE, dot(0))

        TestServer.reply("/api/Data/MsgReadAll", ok())
        screen.findViewById<View>(R.id.tv_filter).performClick()
        // Unlike the json checks, this compares raw text, so key order and spacing must match too.
        assertEquals("""{"msgType":"contract"}""", TestServer.take("/api/Data/MsgReadAll").body.readUtf8())
        // The condition idles on each check, so the reply's UI update gets a chance to run before
        // the dot is read again.
        waitUntil { idle(); dot(0) == View.INVISIBLE }

        rv.getChildAt(0).performClick()
        val detail = nextStarted()!!
        // The detail intent carries the tapped row's msgId and the list's msgType.
        assertEquals("m1", detail.getStringExtra("msgId"))
        assertEquals("contract", detail.getStringExtra("msgType"))
        TestServer.reply("/api/Data/MyMsgDetail", ok("""{"title":"确认书已签","setupTime":"2024-05-01","content":"租客已签字"}"""))
        val page = launch(MessageDetailActivity::class.java, detail)
        // The detail request sends both values from the intent and nothing else.
        assertEquals(json("""{"msgType":"contract","msgId":"m1"}"""), json(TestServer.take("/api/Data/MyMsgDetail").body.readUtf8()))
        val content = page.findViewById<TextView>(R.id.tv_msg_content)
        waitUntil { content.text.toString() == "租客已签字" }
    }

    /** I2: after a full first page of ten, loading more asks for page 2. */
    @Test
    fun messageListLoadsTheNextPage() {
        val msg = """{"setupTime":"2024-05-01","time":"05-01","title":"账单已出","read":"true","msgId":"m1"}"""
        // Ten messages make a full first page, so load more should ask for the next one.
        TestServer.reply("/api/Data/MyMsgList", ok("""{"list":[${List(10) { msg }.joinToString(",")}]}"""))
        val screen = launch(MessageActivity::class.java, android.content.Intent().putExtra("msgType", "fee"))
        // Discards the first-page request so the next take gets the load-more request.
        TestServer.take("/api/Data/MyMsgList")
        val rv = screen.findViewById<RecyclerView>(R.id.rv_message)
        waitUntil { rv.adapter!!.itemCount == 10 }
        screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Page 2 follows the full first page of ten.
        assertEquals(json("""{"msgType":"fee","index":2}"""), json(TestServer.take("/api/Data/MyMsgList").body.readUtf8()))
    }
}
