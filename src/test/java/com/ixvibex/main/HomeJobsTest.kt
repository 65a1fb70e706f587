/*
 * Drives the home screen, and the screens it opens, under Robolectric. TestServer.reply sets the
 * JSON a path answers with before the action that calls it, and TestServer.take hands back the
 * recorded request so its body, query or headers can be checked. Most tests start from home(),
 * which queues a dashboard reply built by page(), launches HomeActivity and waits until the reply
 * is bound, so every check runs on a loaded screen. Clicks and waits idle the main looper so that
 * posted UI work, dialogs and started intents exist before they are asserted. LoginUtils fields
 * and SharedPreferencesUtil values are set directly to steer the app, and read back to observe it.
 */
package com.ixvibex.main

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixvibex.main.ui.building.BuildingFragment
import com.ixvibex.main.ui.building.DelayedRentActivity
import com.ixvibex.main.ui.building.HouseControllerActivity
import com.ixvibex.main.ui.building.HouseMessageActivity
import com.ixvibex.main.ui.building.MeterReadingActivity
import com.ixvibex.main.ui.building.SearchActivity
import com.ixvibex.main.ui.statistics.StatisticsFragment
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/** The home screen: update check, tabs, dashboard, entry gate, share, search, building switch. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    @Before
    fun setUp() = TestServer.reset()

    /**
     * Builds the BuildingPage reply. number fills buildingNumber and count fills buildingCount;
     * with the defaults 1 and 2 the building tile reads "2". more is raw text spliced in just
     * before the closing brace, so it must begin with a comma, as in ,"enter":{...}. recv 1234.5
     * is expected on screen as "1234.50", and recvCount "3" produces the received-count line that
     * home() waits for.
     */
    private fun page(number: Int = 1, count: Int = 2, more: String = "") = ok(
        """{"recv":1234.5,"recvCount":"3","buildingNumber":$number,"buildingId":9,"buildingCount":$count,
        "buildingInfo":"A栋","userCount":"5","settingCount":"6","controlCount":"0","freeHouse":1,
        "overtimePay":150,"notCaculateFee":12,"banners":[{"id":"1","image":"/b1.png","link":"/ad1"},
        {"id":"2","image":"/b2.png","link":"/ad2"}],"helpPhone":"4001234","sharePath":"/qr.png",
        "userTip":"","jumpTo":"","msgPrice":0.1$more}"""
    )

    /** Opens HomeActivity with this dashboard reply and waits until it is shown. */
    private fun home(reply: String = page()): HomeActivity {
        // The reply must be queued before launch, because HomeActivity asks for the page as it
        // starts.
        TestServer.reply("/api/Data/BuildingPage", reply)
        val home = launch(HomeActivity::class.java)
        // The dashboard request must carry the session token as a Bearer header.
        assertEquals("Bearer test-token", TestServer.take("/api/Data/BuildingPage").getHeader("Authorization"))
        // The received-count text appears only once the reply has been bound, so it serves as the
        // signal that the dashboard has loaded.
        waitUntil { home.text(R.id.tv_recv_count) == "本月已收3笔" }
        return home
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idling after performClick lets any handlers, dialogs or intents posted by the click run
     * before the caller asserts.
     */
    private fun click(v: View) = v.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Ten rounds of idling, each followed by a 30 ms sleep, give about 300 ms for work done off
     * the main thread to post back and be processed.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }

    /** A6: two seconds after start the app asks for the version; only a newer one offers the update. */
    @Test
    fun updateCheckOffersOnlyANewerVersion() {
        // Installed 1 is the same version and 0 is older, so neither may show a dialog; only 2 is
        // newer. Each pass launches a fresh home screen.
        for (code in listOf(1, 0, 2)) { // the installed versionCode is 1
            TestServer.reply("/api/Message/AppVersion", """{"version_code":$code,"apk_url":"/app.apk","update_content":"修复问题"}""")
            home()
            // Moves the looper clock forward two seconds so the delayed version request fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals("appType=android", TestServer.take("/api/Message/AppVersion").requestUrl!!.query)
            settle()
            val dialog = ShadowDialog.getLatestDialog()
            // For codes 1 and 0 no dialog may be the latest one; the loop moves on to the next
            // code.
            if (code < 2) { assertNull("version $code", dialog); continue }
            assertEquals("修复问题", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
            // Confirming opens a VIEW intent on apk_url, resolved against the server's base URL.
            click(dialog.findViewById(R.id.btn_ok))
            val view = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals("https://rental.example/app.apk", view.dataString)
        }
    }

    /** A7: four tabs; switching keeps each tab's fragment and state; back twice exits. */
    @Test
    fun tabsKeepTheirStateAndBackTwiceExits() {
        val home = home()
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(4, nav.menu.size())
        // Tab fragments live in the nav host's child fragment manager, and its
        // primaryNavigationFragment is the tab on show.
        val tabs = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val building = tabs.primaryNavigationFragment as BuildingFragment
        // Masks the amount before leaving the tab. Finding "****" again on return proves the same
        // fragment, with its state, came back.
        click(home.findViewById(R.id.iv_show_and_hide))
        nav.selectedItemId = R.id.navigation_statistics
        settle()
        assertTrue(tabs.primaryNavigationFragment is StatisticsFragment)
        // The home tab is only hidden, not destroyed, while statistics shows.
        assertTrue(building.isHidden)
        nav.selectedItemId = R.id.navigation_home
        settle()
        assertEquals(building, tabs.primaryNavigationFragment)
        assertFalse(building.isHidden)
        assertEquals("****", home.text(R.id.tv_recv))

        // The first back press only shows the exit toast; the second one finishes the activity.
        home.onBackPressed()
        assertEquals("再按一次退出佳e租", lastToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /** A7: a tab shown again resumes: home reloads for a building switched on 统计; 我的 and 消息 reload each time. */
    @Test
    fun aShownTabRefreshes() {
        val home = home()
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        fun show(tab: Int) { nav.selectedItemId = tab; settle() }
        show(R.id.navigation_statistics)
        // Changing BUILDING_ID while away makes the home tab's return load BuildingPage again,
        // which the take below expects.
        LoginUtils.BUILDING_ID = 40 // what the title's building switch on 统计 sets
        show(R.id.navigation_home)
        TestServer.take("/api/Data/BuildingPage")
        show(R.id.navigation_me)
        // The first show of this tab requests BaseInfo twice, once when it is created and again
        // when it resumes.
        repeat(2) { TestServer.take("/api/User/BaseInfo") } // created, then resumed
        show(R.id.navigation_news)
        TestServer.take("/api/Data/MsgPage")
        // Each later show requests the tab's data again: BaseInfo here and MsgPage on the news
        // tab.
        show(R.id.navigation_me)
        TestServer.take("/api/User/BaseInfo")
        show(R.id.navigation_news)
        TestServer.take("/api/Data/MsgPage")
    }

    /** B1: the dashboard shows the reply, capped badges, the banners and the enter pop-up. */
    @Test
    fun dashboardShowsTheBuildingPage() {
        // Adds an enter object so the dashboard pops up its promotion dialog.
        val home = home(page(more = ""","enter":{"id":"e","image":"/enter.png","link":"/promo"}"""))
        assertEquals("1234.50", home.text(R.id.tv_recv))
        assertEquals("本月已收3笔", home.text(R.id.tv_recv_count))
        assertEquals("2", home.text(R.id.tv_building_count))
        // overtimePay 150 is shown capped as "99", while notCaculateFee 12 is under the cap and
        // appears as is.
        assertEquals("99", home.text(R.id.tip_delay))
        assertEquals("12", home.text(R.id.tip_meter))
        // helpPhone is copied into LoginUtils.PHONE_NUMBER; the remote-control test later dials
        // this number.
        assertEquals("4001234", LoginUtils.PHONE_NUMBER)
        // Two banners in the reply give two pager pages.
        assertEquals(2, home.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount)

        val enter = ShadowDialog.getLatestDialog()
        click(enter.findViewById(R.id.iv_enter))
        // Tapping the image opens a screen whose "url" extra is the link resolved against the base
        // URL.
        assertEquals("https://rental.example/promo", nextStarted()!!.getStringExtra("url"))
        // Don't-show-again closes the dialog and stores true under the full image URL.
        click(enter.findViewById(R.id.tv_no_see))
        assertFalse(enter.isShowing)
        assertTrue(SharedPreferencesUtil.getInstance()!!.getBoolean("https://rental.example/img/enter.png", false))
    }

    /** B1: the tab kept while its view goes: the banner loop stops with the view, a reply that comes later is let be. */
    @Test
    fun dashboardViewGoneWhileKept() {
        val tabs = home().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val building = tabs.primaryNavigationFragment as BuildingFragment
        // Detach destroys the fragment's view but keeps the fragment, which is the situation this
        // test needs.
        tabs.beginTransaction().detach(building).commitNow()
        // Five seconds of looper time would let a banner auto-scroll left running fire against a
        // view that no longer exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        var lost: Throwable? = null // what a callback throws ends here (on a phone, the app's crash)
        // Rx errors that reach no subscriber are collected in lost instead of being thrown.
        RxJavaPlugins.setErrorHandler { lost = it }
        try {
            // The "note" field marks this reply so its arrival can be spotted in the log.
            TestServer.reply("/api/Data/BuildingPage", page(more = ""","note":"after""""))
            // Attaching starts a fresh page load, and the immediate detach ensures that its reply
            // arrives with no view to bind to.
            tabs.beginTransaction().attach(building).commitNow()
            tabs.beginTransaction().detach(building).commitNow()
            // Waits until the fragment has logged the marked reply, which proves the late reply
            // was processed.
            waitUntil { ShadowLog.getLogsForTag("BuildingFragment").any { it.msg.contains("\"note\"") } }
        } finally {
            // Reset in finally, so the handler cannot outlive this test even when the wait fails.
            RxJavaPlugins.reset()
        }
        assertNull(lost)
    }

    /** B1 amount mask: hide_money hides the amount from the start; the eye toggles it. */
    @Test
    fun amountMaskFollowsHideMoneyAndTheToggle() {
        // Stored before launch, so the very first bind already masks the amount.
        SharedPreferencesUtil.getInstance()!!.putBoolean("hide_money", true)
        val home = home()
        assertEquals("****", home.text(R.id.tv_recv))
        click(home.findViewById(R.id.iv_show_and_hide))
        assertEquals("1234.50", home.text(R.id.tv_recv))
        click(home.findViewById(R.id.iv_show_and_hide))
        assertEquals("****", home.text(R.id.tv_recv))
    }

    /** B2: no approved building blocks the tiles (toast, or add a building); approved opens them. */
    @Test
    fun entryGateHasThreeCases() {
        // Buildings exist (count 2) but none is approved (number 0). Rent is refused with a toast
        // and nothing starts, while the building list still opens.
        var home = home(page(number = 0, count = 2))
        click(home.findViewById(R.id.ll_pay_rent))
        assertEquals("请等待楼栋审核", lastToast())
        assertNull(nextStarted())
        click(home.findViewById(R.id.ll_my_building))
        assertEquals(MyBuildingActivity::class.java.name, nextStarted()!!.component!!.className)

        // With no building at all, the rent tile leads to adding one.
        home = home(page(number = 0, count = 0))
        click(home.findViewById(R.id.ll_pay_rent))
        assertEquals(AddBuildingActivity::class.java.name, nextStarted()!!.component!!.className)

        home = home(page(number = 1))
        click(home.findViewById(R.id.ll_pay_rent))
        val rent = nextStarted()!!
        assertEquals(DelayedRentActivity::class.java.name, rent.component!!.className)
        // The buildingId extra, 9, comes from the dashboard reply.
        assertEquals(9, rent.getIntExtra("buildingId", -1))
    }

    /** B3: the QR poster; WeChat's send fails quietly here, "保存图片" writes the PNG. */
    @Test
    fun sharePosterSavesThePicture() {
        val home = home()
        click(home.findViewById(R.id.iv_share))
        var dialog = ShadowDialog.getLatestDialog()
        // Gives the poster time to load before the share buttons are tapped.
        settle()
        click(dialog.findViewById(R.id.ll_share_wechat))
        // The WeChat send cannot complete here, yet the dialog still closes.
        assertFalse(dialog.isShowing)

        // Storage permission is granted before the second share so that saving can write the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(home.findViewById(R.id.iv_share))
        dialog = ShadowDialog.getLatestDialog()
        settle()
        click(dialog.findViewById(R.id.ll_save_picture))
        // The saved path is read out of the success toast; it must lie under an ixvibex folder and
        // be non-empty.
        val saved = Regex("保存至 (.*) 成功").find(lastToast()!!)!!.groupValues[1]
        assertTrue(saved.contains("/ixvibex/") && File(saved).length() > 0)
    }

    /** B4: search by keyword (an empty one is refused); a result opens the house in its own building. */
    @Test
    fun searchOpensTheFoundHouse() {
        click(home().findViewById(R.id.rl_search))
        val search = launch(SearchActivity::class.java, nextStarted()!!)
        val word = search.findViewById<EditText>(R.id.et_search_content)
        // An empty keyword is refused with a toast, and no search reply is needed.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入关键字", lastToast())

        TestServer.reply("/api/Data/Search", ok("""[{"houseId":"h1","houseNumber":"302","buildingInfo":"A栋","buildingId":40,"renterName":"张三"}]"""))
        word.setText("302")
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The search body holds only the keyword.
        assertEquals("""{"word":"302"}""", TestServer.take("/api/Data/Search").body.readUtf8())
        val list = search.findViewById<RecyclerView>(R.id.rv_search_result)
        waitUntil { list.visibility == View.VISIBLE && list.childCount == 1 }
        click(list.getChildAt(0))
        val house = nextStarted()!!
        assertEquals(HouseMessageActivity::class.java.name, house.component!!.className)
        assertEquals("h1", house.getStringExtra("houseId"))
        assertEquals("302", house.getStringExtra("houseNum"))
        // The global building stays 9, the dashboard's building. The result's building 40 travels
        // in the intent instead, as the detail request below shows.
        assertEquals(9, LoginUtils.BUILDING_ID)
        // A Fail reply is enough, because only the detail request's body is checked.
        TestServer.reply("/api/Data/HouseDetail", """{"code":"Fail","message":"无此房屋"}""")
        launch(HouseMessageActivity::class.java, house)
        assertEquals(40, org.json.JSONObject(TestServer.take("/api/Data/HouseDetail").body.readUtf8()).getInt("buildingId"))
        // Search history is stored as each word followed by a "|" separator.
        assertEquals("302|", SharedPreferencesUtil.getInstance()!!.getSP("searchHistory"))
    }

    /** B5: the title's list switches the building, and the screen reloads for it. */
    @Test
    fun switchingBuildingReloadsTheScreen() {
        // The title is taken from LoginUtils.BUILDING_INFO.
        LoginUtils.BUILDING_INFO = "A栋"
        TestServer.reply("/api/Data/RecordRemind", ok("""{"feeTypes":[],"remindDay":1,"currentTime":""}"""))
        val screen = launch(MeterReadingActivity::class.java)
        // The first load asks for the current building, 7.
        assertEquals("""{"buildingId":7}""", TestServer.take("/api/Data/RecordRemind").body.readUtf8())
        val title = screen.findViewById<TextView>(R.id.tv_house_name)
        assertEquals("A栋", title.text.toString())

        TestServer.reply("/api/Data/Buildings", ok("""[{"buildingId":7,"buildingInfo":"A栋"},{"buildingId":8,"buildingInfo":"B栋"}]"""))
        TestServer.reply("/api/Setting/DefaultBuilding", ok())
        // Tapping the title loads the building list into rv_buildings.
        click(title)
        TestServer.take("/api/Data/Buildings")
        val list = screen.findViewById<RecyclerView>(R.id.rv_buildings)
        waitUntil { list.visibility == View.VISIBLE && list.childCount == 2 }
        // Picking the second row, building 8, first saves it as the default and then reloads the
        // reminder for 8. It also updates the global id and the title, and hides the list.
        click(list.getChildAt(1))
        assertEquals("""{"buildingId":8}""", TestServer.take("/api/Setting/DefaultBuilding").body.readUtf8())
        assertEquals("""{"buildingId":8}""", TestServer.take("/api/Data/RecordRemind").body.readUtf8())
        assertEquals(8, LoginUtils.BUILDING_ID)
        assertEquals("B栋", title.text.toString())
        assertEquals(View.GONE, list.visibility)
    }

    /** B6: the remote-control tile opens its screen, whose button calls customer service. */
    @Test
    fun remoteControlCallsCustomerService() {
        click(home().findViewById(R.id.ll_building_controller))
        val screen = launch(HouseControllerActivity::class.java, nextStarted()!!)
        // CALL_PHONE is granted first, so the button places the call itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        click(screen.findViewById(R.id.btn_contact_customer_service))
        val call = nextStarted()!!
        assertEquals(Intent.ACTION_CALL, call.action)
        // Dials helpPhone from the dashboard reply.
        assertEquals("tel:4001234", call.dataString)
    }
}
