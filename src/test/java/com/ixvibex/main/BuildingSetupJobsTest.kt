/*
 * Exercises the building screens end to end under Robolectric on a 400x900dp screen: my buildings,
 * adding a building, the SettingBuildingActivity wizard with its sub-screens, and building info
 * with its alias. Each test queues JSON replies per API path through reply, drives views directly,
 * then uses sent to take the request and check fragments of its JSON body. Sub-screens are
 * launched from the intent their caller started, and their results are fed back with
 * receiveResult, because no real activity stack runs. settle advances 600 ms of fake time so
 * delayed posts and RecyclerView binding finish before rows are read.
 */
package com.ixvibex.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Buildings (issue 7): my buildings, adding one, the setup wizard, info and alias, deleting (C1-C5). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class BuildingSetupJobsTest {
    /**
     * Two finished buildings (3 is the default; 5 has an address and an alias) and one unfinished
     * building, 9, with 3 floors; loading all of them gives LoginUtils.BUILDING_TOTAL 3.
     */
    private val mine = ok("""{"ok":[{"buildingId":3,"isDefault":true},{"buildingId":5,"buildingInfo":"西路2号","remark":"五号楼"}],
        "unfinish":[{"buildingId":9,"floorCount":3}],"waiting":[],"zclose":[]}""")
    /**
     * The house-type reply: by default two floors of two rooms each and no types set yet; callers
     * swap in other JSON for floors or set.
     */
    private fun types(floors: String = """[{"floorNumber":1,"list":[{"houseNumber":"101"},{"houseNumber":"102"}]},
        {"floorNumber":2,"list":[{"houseNumber":"201"},{"houseNumber":"202"}]}]""", set: String = "[]") =
        ok("""{"total":10,"setCount":4,"floors":$floors,"set":$set}""")
    /**
     * These paths are used by several tests, so reply and sent name them the same way.
     */
    private val types = "Setting/EditHouseType"
    private val floors = "Setting/EditBuildingFloor"

    @Before
    fun setUp() = TestServer.reset()

    /**
     * Every path is served under /api/.
     */
    private fun reply(path: String, json: String) = TestServer.reply("/api/$path", json)
    /** Takes the next request to the path and checks its JSON holds each part ('…' for "…"). */
    private fun sent(path: String, vararg parts: String) = TestServer.take("/api/$path").body.readUtf8()
        .also { b -> parts.forEach { assertTrue(b, b.contains(it.replace('\'', '"'))) } }
    /**
     * Every row read through at waits this long first, so delayed tab switches and page binds have
     * run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    /**
     * findViewHolderForAdapterPosition gives null for an unbound position, so the !! fails the
     * test if settling did not bind that row.
     */
    private fun RecyclerView.at(i: Int): View { settle(); return findViewHolderForAdapterPosition(i)!!.itemView }
    /**
     * MyBuildingActivity keeps its tabs in view_pager, while the wizard keeps its pages in
     * page_house_setting. Child 0 of either ViewPager2 is its RecyclerView, and the holder at p is
     * page p.
     */
    private fun Activity.page(p: Int) = (findViewById<ViewPager2>(
        if (this is MyBuildingActivity) R.id.view_pager else R.id.page_house_setting).getChildAt(0) as RecyclerView).at(p)
    /**
     * The views of the screen itself (dialogs excluded) all sit under the decor view.
     */
    private val Activity.v: View get() = window.decorView
    private fun View.rv(id: Int) = findViewById<RecyclerView>(id)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * ShadowToast is reset first, so a toast left over from an earlier step cannot satisfy the
     * check.
     */
    private fun toast(msg: String, act: () -> Unit) { ShadowToast.reset(); act(); settle(); assertEquals(msg, lastToast()) }
    /**
     * Lists a view and all its descendants depth-first; used to find a dialog's wheels and
     * buttons.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /** Sets the wheels of the shown picker and confirms. */
    private fun pick(vararg wheels: Int) {
        // Waits for a showing dialog that contains at least one NumberPicker, so an earlier dialog
        // without wheels is never used.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && views(it.window!!.decorView).any { v -> v is NumberPicker } } == true }
        val all = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // The i-th value goes to the i-th NumberPicker in tree order, so callers pass as many
        // values as the picker has wheels.
        wheels.forEachIndexed { i, w -> all.filterIsInstance<NumberPicker>()[i].value = w }
        // Confirms through the TextView labelled 确定 rather than a view id.
        all.first { it is TextView && it.text == "确定" }.performClick()
    }
    /**
     * The extras decide where the wizard starts: wizard(42) opens at page 0, wizard(9, 3, 0) at
     * page 1, and wizard(9, 2, 4) at page 2.
     */
    private fun wizard(id: Int, floorCount: Int = -1, houseCount: Int = -1) = launch(SettingBuildingActivity::class.java,
        Intent().putExtra("buildingId", id).putExtra("floorCount", floorCount).putExtra("houseCount", houseCount))
    /** The intent as the started screen gets it on a device: its extras are parcelled copies. */
    private fun Intent.parcelled(): Intent = Parcel.obtain().let { p ->
        writeToParcel(p, 0); p.setDataPosition(0)
        // The round trip through a Parcel gives the screen copies rather than the caller's
        // objects; the class loader is set so parcelled extras can be read back.
        Intent.CREATOR.createFromParcel(p).also { p.recycle(); it.setExtrasClassLoader(javaClass.classLoader) }
    }
    /**
     * Index of the wizard page now showing.
     */
    private fun Activity.pageNow() = findViewById<ViewPager2>(R.id.page_house_setting).currentItem
    /**
     * A loading dialog is recognised by its iv_load view; the result is true while any such dialog
     * is showing.
     */
    private fun loading() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.iv_load) != null }
    /**
     * Counts the evictor threads of Rx's cached worker pools; an unchanged count means no new pool
     * was created.
     */
    private fun rxEvictors() = Thread.getAllStackTraces().keys.count { it.name.startsWith("RxCachedWorkerPoolEvictor") }

    /** C1: the finished buildings are listed; tapping one makes it the default and closes the screen. */
    @Test
    fun c1TappingAFinishedBuildingMakesItTheDefault() {
        reply("Data/MyBuildings", mine)
        reply("Setting/DefaultBuilding", ok())
        val a = launch(MyBuildingActivity::class.java)
        // The list request is expected to carry the token as a Bearer Authorization header.
        assertEquals("Bearer test-token", TestServer.take("/api/Data/MyBuildings").getHeader("Authorization"))
        // Only the two finished buildings fill tab 0; unfinished building 9 is on tab 1.
        waitUntil { a.page(0).rv(R.id.recyclerView).adapter!!.itemCount == 2 }
        val list = a.page(0).rv(R.id.recyclerView)
        assertEquals(View.VISIBLE, list.at(0).findViewById<View>(R.id.iv_default).visibility)
        assertEquals("西路2号", list.at(1).text(R.id.tv_building_name))
        // The total counts all three buildings, finished and unfinished.
        assertEquals(3, LoginUtils.BUILDING_TOTAL)
        // Tapping building 5 sends its id as a number, and the screen then closes.
        list.at(1).performClick()
        sent("Setting/DefaultBuilding", "'buildingId':5")
        waitUntil { a.isFinishing }
        // The alias, not the address, becomes BUILDING_INFO for the new default.
        assertEquals(5 to "五号楼", LoginUtils.BUILDING_ID to LoginUtils.BUILDING_INFO)
    }

    /** C5 and C1's resume: an unfinished row reopens the wizard; its icon deletes it after the dialog. */
    @Test
    fun c5DeletingAnUnfinishedBuildingReloadsTheList() {
        reply("Data/MyBuildings", mine)
        reply("Setting/DeleteBuilding", ok())
        val a = launch(MyBuildingActivity::class.java)
        TestServer.take("/api/Data/MyBuildings")
        waitUntil { LoginUtils.BUILDING_TOTAL == 3 } // loaded; the settle runs its delayed tab switch first
        settle()
        // Tab 1 lists the unfinished buildings.
        a.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        val row = a.page(1).rv(R.id.recyclerView).at(0)
        row.performClick()
        val resume = nextStarted()!!
        assertEquals(SettingBuildingActivity::class.java.name, resume.component!!.className)
        // Building 9 is reopened with its 3 floors, no households yet (0), and its id.
        assertEquals(listOf(3, 0, 9), listOf("floorCount", "houseCount", "buildingId").map { resume.getIntExtra(it, -1) })
        row.click(R.id.iv_building_state)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("删除楼栋？", dialog.findViewById<TextView>(R.id.tv_title).text)
        // The reload after the delete returns mine without its unfinished building, so the total
        // drops from 3 to 2.
        reply("Data/MyBuildings", mine.replace(Regex("\"unfinish\":\\[.*?]"), "\"unfinish\":[]"))
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        // The delete sends the id as a string, whereas DefaultBuilding in c1 sends it as a number.
        sent("Setting/DeleteBuilding", "'buildingId':'9'")
        TestServer.take("/api/Data/MyBuildings")
        waitUntil { LoginUtils.BUILDING_TOTAL == 2 }
    }

    /** C5: a refused delete shows why and closes the spinner; an accepted one reloads whatever its data holds. */
    @Test
    fun c5ARefusedDeleteClosesTheSpinner() {
        reply("Data/MyBuildings", mine)
        reply("Setting/DeleteBuilding", """{"code":"Fail","message":"楼栋有租户","data":null}""")
        val a = launch(MyBuildingActivity::class.java)
        waitUntil { LoginUtils.BUILDING_TOTAL == 3 }
        settle()
        a.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        val row = a.page(1).rv(R.id.recyclerView).at(0)
        val delete = { row.click(R.id.iv_building_state); ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick() }
        delete()
        // The refusal's message is shown as the toast, and no loading dialog stays up.
        waitUntil { lastToast() == "楼栋有租户" }
        assertFalse(loading())
        // On the second attempt the data is a plain string; the list still reloads, now without
        // the unfinished row.
        reply("Setting/DeleteBuilding", ok("\"已删除\""))
        reply("Data/MyBuildings", mine.replace(Regex("\"unfinish\":\\[.*?]"), "\"unfinish\":[]"))
        delete()
        waitUntil { LoginUtils.BUILDING_TOTAL == 2 }
    }

    /** C2: the area, then the address are asked for; the building is created and the wizard opens for it. */
    @Test
    fun c2AddingABuildingOpensTheWizard() {
        reply("Setting/CreateBuilding", ok("""{"buildingId":42}"""))
        val a = launch(AddBuildingActivity::class.java)
        // Next is refused first because no area is chosen, and again below because the address is
        // empty.
        toast("请选择楼栋区域") { a.v.click(R.id.btn_add_building_next_step) }
        a.v.click(R.id.tv_selected_address)
        pick(18, 1, 2)
        assertEquals("广东省深圳市南山区", a.v.text(R.id.tv_selected_address))
        toast("请输入楼栋具体地址") { a.v.click(R.id.btn_add_building_next_step) }
        // The spaces around the address are trimmed before sending, as the 'detail' part checked
        // below shows.
        a.v.type(R.id.et_detail_address, " 科技路8号 ")
        a.v.type(R.id.et_alias, "八号楼")
        a.v.click(R.id.btn_add_building_next_step)
        // The chosen area goes out as separate province, city and area fields.
        sent("Setting/CreateBuilding", "'province':'广东省'", "'city':'深圳市'", "'area':'南山区'", "'detail':'科技路8号'", "'remark':'八号楼'")
        waitUntil { a.isFinishing }
        val next = nextStarted()!!
        // The id from the create reply, 42, is the only building id the wizard receives.
        assertEquals(SettingBuildingActivity::class.java.name to 42, next.component!!.className to next.getIntExtra("buildingId", -1))
    }

    /** C3a-c, C3e: base info (refused until both groups are chosen; + moves the floors), households by keypad, a type for ticked rooms, finish. */
    @Test
    fun c3TheWizardRunsFromBaseInfoToFinish() {
        reply("Setting/EditBuildingBase", ok())
        reply(floors, ok())
        reply(types, types())
        // Reset so the final assertion shows that finishing the wizard set the current building to
        // 42.
        LoginUtils.BUILDING_ID = 0
        val a = wizard(42)
        val base = a.page(0)
        toast("请完善基础配置信息再重试") { base.click(R.id.btn_base_setting_building_next_step) }
        base.click(R.id.rb_apartment)
        // Choosing only the building type is still refused; the lift option is needed too.
        toast("请完善基础配置信息再重试") { base.click(R.id.btn_base_setting_building_next_step) }
        base.click(R.id.rb_lift)
        // Progress 1 plus one press of btn_add leads to floorCount 3 in the request below.
        base.findViewById<SeekBar>(R.id.asb_house_floor_progress).progress = 1
        base.click(R.id.btn_add)
        base.click(R.id.btn_base_setting_building_next_step)
        // Every value is sent as a string, including hasLift and floorCount.
        sent("Setting/EditBuildingBase", "'buildingType':'公寓'", "'hasLift':'true'", "'floorCount':'3'", "'buildingId':'42'")
        waitUntil { a.pageNow() == 1 }
        val households = a.page(1)
        households.click(R.id.tv_num_one)
        households.click(R.id.tv_num_zero)
        households.click(R.id.btn_setting_building_next_step)
        // The keypad entered 10 households over 3 floors: 10 / 3 is 3 remainder 1, so the floors
        // get 4, 3 and 3, with the extra household on floor 1.
        sent(floors, "'floors':[{'floorNumber':1,'houseCount':4},{'floorNumber':2,'houseCount':3},{'floorNumber':3,'houseCount':3}]")
        // Leaving the households page loads the building's house types before page 2 opens.
        sent(types, "'buildingId':'42'")
        waitUntil { a.pageNow() == 2 }
        val rooms = a.page(2).rv(R.id.rv_house_type_setting)
        // Row 0 is the header for floor 1.
        assertEquals("1楼", rooms.at(0).text(R.id.tv_floor_num))
        rooms.at(4).performClick()
        // Ticking row 4 and floor 1's select-all yields the houseNumbers 101|102|201 checked
        // below.
        rooms.at(0).click(R.id.rl_all_select)
        // The reply after the assignment has no floors left and one type holding all 10 houses.
        reply(types, types("[]", """[{"count":10,"houseType":"1房1厅","default":true}]"""))
        // Tapping type row 1 assigns the ticked rooms to it.
        a.page(2).rv(R.id.rv_house_type).at(1).performClick()
        sent(types, "'houseType':'1房1厅'", "'houseNumbers':'101|102|201'")
        waitUntil { a.pageNow() == 3 }
        assertEquals("10", a.page(3).text(R.id.tv_all_house_num))
        assertEquals(1, a.page(3).rv(R.id.rv_house_type).itemDecorationCount)
        a.page(3).click(R.id.btn_finish)
        // Finishing returns result code 2 and marks building 42 as set up and current.
        assertEquals(2, shadowOf(a).resultCode)
        assertEquals(42 to true, LoginUtils.BUILDING_ID to LoginUtils.buildingSettingFlag)
    }

    /** C3 resumed after the base page; C3b quick setup: its two refusals, then one count for every floor. */
    @Test
    fun c3ResumesAtTheRightPageAndQuickSetupFillsEveryFloor() {
        reply(floors, ok())
        // Three floors are set but no households, so the wizard resumes on the households page.
        val a = wizard(9, 3, 0)
        settle()
        assertEquals(1, a.pageNow())
        a.page(1).click(R.id.tv_quick_setup)
        val intent = nextStarted()!!
        val quick = launch(QuickSetupActivity::class.java, intent)
        toast("当前输入户数为空，请输入后再重试") { quick.v.click(R.id.btn_save) }
        quick.v.type(R.id.et_every_floor_num, "0")
        // Save is refused for an empty count and again for 0.
        toast("请输入大于0的户数") { quick.v.click(R.id.btn_save) }
        quick.v.type(R.id.et_every_floor_num, "2")
        quick.v.click(R.id.btn_save)
        // QuickSetupActivity returns code 1, and its result is handed back to the wizard by hand.
        assertEquals(1, shadowOf(quick).resultCode)
        shadowOf(a).receiveResult(intent, 1, shadowOf(quick).resultIntent)
        a.page(1).click(R.id.btn_ok)
        // The quick count of 2 is sent for every floor, ending with floor 3.
        sent(floors, "{'floorNumber':3,'houseCount':2}]")
    }

    /** C3 resumed at the types; C3c: a type already there is refused, at 8 the button manages them and a 9th is refused; default and used types can't be deleted; a rename reaches the wizard. */
    @Test
    fun c3HouseTypesAreLimitedToEightWithoutDuplicates() {
        // One custom type, 3房1厅 with 3 houses, follows the three default types, so it sits at row
        // 3.
        reply(types, types(set = """[{"count":3,"houseType":"3房1厅","default":false}]"""))
        val a = wizard(9, 2, 4)
        // Resuming at the types page sends only the building id, as a string.
        assertEquals("{\"buildingId\":\"9\"}", sent(types))
        assertEquals(2, a.pageNow())
        val button = a.page(2).findViewById<TextView>(R.id.btn_add_house_type)
        button.performClick()
        val addIntent = nextStarted()!!
        val add = launch(AddHouseTypeActivity::class.java, addIntent)
        toast("请添加房型") { add.v.click(R.id.btn_save_and_use) }
        add.v.click(R.id.tv_add)
        // This pick chooses a type the list already holds, so it is refused and nothing is added.
        toast("已包含该房型，请重新选择") { pick(0, 0) }
        add.v.click(R.id.tv_add)
        pick(3, 0)
        add.v.click(R.id.btn_save_and_use)
        // pick(3, 0) produced 4房1厅, which comes back under houseAndHall.
        assertEquals("4房1厅", shadowOf(add).resultIntent.getStringExtra("houseAndHall"))
        shadowOf(a).receiveResult(addIntent, 2, shadowOf(add).resultIntent)
        // Three more results bring the list to 8 types, at which point the add button becomes the
        // manage button.
        for (t in listOf("5房1厅", "6房1厅", "7房1厅")) shadowOf(a).receiveResult(addIntent, 2, Intent().putExtra("houseAndHall", t))
        assertEquals(8 to "管理户型", a.page(2).rv(R.id.rv_house_type).adapter!!.itemCount to button.text)
        // A ninth type is refused with a toast instead of being added.
        toast("已经超过可以添加的房型，请对房型进行管理") { shadowOf(a).receiveResult(addIntent, 2, Intent().putExtra("houseAndHall", "8房1厅")) }

        button.performClick()
        val manageIntent = nextStarted()!!
        val manage = launch(ManagerHouseTypeActivity::class.java, manageIntent)
        val rows = manage.v.rv(R.id.rv_manager_house_type)
        toast("默认户型不允许删除") { rows.at(0).click(R.id.tv_delete) }
        // Row 0 is a default type and row 3 still has 3 houses, so neither can be deleted.
        toast("该户型户数不为0，无法删除") { rows.at(3).click(R.id.tv_delete) }
        rows.at(4).click(R.id.tv_modify)
        val editIntent = nextStarted()!!
        // The edit screen gets a parcelled copy of the intent, as it would on a device.
        val edit = launch(AddHouseTypeActivity::class.java, editIntent.parcelled())
        edit.v.click(R.id.tv_add)
        // This pick renames row 4's type from 4房1厅 to 8房6厅.
        pick(7, 5)
        edit.v.click(R.id.btn_save_and_use)
        shadowOf(manage).receiveResult(editIntent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        if (!manage.isFinishing) manage.onBackPressed() // the user backs out of a screen left open
        shadowOf(a).receiveResult(manageIntent, shadowOf(manage).resultCode, shadowOf(manage).resultIntent)
        // The rename travels from the edit screen to management, then to the wizard, replacing row
        // 4.
        assertEquals("8房6厅", a.page(2).rv(R.id.rv_house_type).at(4).text(R.id.tv_house_type))
    }

    /** C3c management from the add screen: a type deleted there reaches the wizard. */
    @Test
    fun c3TypesDeletedInManagementFromTheAddScreenReachTheWizard() {
        // Two custom types with no houses follow the three default types: 6房3厅 at row 3 and 3房2厅
        // at row 4.
        reply(types, types(set = """[{"count":0,"houseType":"6房3厅"},{"count":0,"houseType":"3房2厅"}]"""))
        val a = wizard(9, 2, 4)
        sent(types)
        a.page(2).click(R.id.btn_add_house_type)
        val addIntent = nextStarted()!!
        val add = launch(AddHouseTypeActivity::class.java, addIntent)
        add.v.click(R.id.tv_manager_house_type)
        val manageIntent = nextStarted()!!
        val manage = launch(ManagerHouseTypeActivity::class.java, manageIntent)
        val rows = manage.v.rv(R.id.rv_manager_house_type)
        // Row 4 (3房2厅) has no houses, so the dialog's confirm deletes it.
        rows.at(4).click(R.id.tv_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        manage.onBackPressed()
        // The deletion is passed from management to the add screen, then from the add screen to
        // the wizard.
        shadowOf(add).receiveResult(manageIntent, shadowOf(manage).resultCode, shadowOf(manage).resultIntent)
        shadowOf(a).receiveResult(addIntent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        val list = a.page(2).rv(R.id.rv_house_type)
        assertEquals(listOf("单间", "1房1厅", "2房1厅", "6房3厅"), (0 until list.adapter!!.itemCount).map { list.at(it).text(R.id.tv_house_type) })
    }

    /** C3d: houses by type, one house re-assigned, and back reloads the wizard's types. */
    @Test
    fun c3dReassigningOneHouseFromTheViewScreen() {
        reply(types, types())
        // 单间 holds room 101 on floor 1; 1房1厅 holds rooms 201 and 202 on floor 2.
        reply("Data/ByHouseTypeList", ok("""[{"houseType":"单间","floors":[{"fn":1,"list":[{"num":"101"}]}]},
            {"houseType":"1房1厅","floors":[{"fn":2,"list":[{"num":"201"},{"num":"202"}]}]}]"""))
        val a = wizard(9, 2, 4)
        sent(types)
        a.page(2).click(R.id.btn_view_setting)
        val viewIntent = nextStarted()!!
        val view = launch(ViewHouseTypeSettingActivity::class.java, viewIntent)
        sent("Data/ByHouseTypeList", "'buildingId':9")
        val houses = view.v.rv(R.id.rv_households_list)
        waitUntil { houses.adapter!!.itemCount == 2 }
        view.v.rv(R.id.rv_house_type).at(1).click(R.id.tv_house_floor_num)
        // Choosing 1房1厅 lists its floor header first, then its rooms, so row 0 reads 2楼 and row 1
        // reads 201.
        assertEquals("2楼" to "201", houses.at(0).text(R.id.tv_floor_num) to houses.at(1).text(R.id.tv_house_num))
        // Row 2 is room 202, the house re-assigned below.
        houses.at(2).click(R.id.rl_view_house_info_root)
        val adjust = launch(AdjustSingleHouseActivity::class.java, nextStarted()!!)
        adjust.v.click(R.id.btn_save_and_use) // no type picked yet: nothing is sent
        adjust.v.rv(R.id.rv_house_type).at(1).performClick()
        adjust.v.click(R.id.btn_save_and_use)
        // Only the adjusted house, 202, is sent, with its new type 2房1厅.
        sent(types, "'buildingId':'9'", "'houseType':'2房1厅'", "'houseNumbers':'202'")
        waitUntil { adjust.isFinishing }
        view.onBackPressed()
        shadowOf(a).receiveResult(viewIntent, shadowOf(view).resultCode, shadowOf(view).resultIntent)
        // Going back makes the wizard reload its types with just the building id.
        assertEquals("{\"buildingId\":\"9\"}", sent(types))
    }

    /** C3d: the title's list switches the building; its types show, fewer than before, on the shared IO threads. */
    @Test
    fun c3dSwitchingTheBuildingShowsItsTypes() {
        reply("Data/ByHouseTypeList", ok("""[{"houseType":"单间","floors":[{"fn":1,"list":[{"num":"101"}]}]},
            {"houseType":"1房1厅","floors":[{"fn":2,"list":[{"num":"201"},{"num":"202"}]}]}]"""))
        val view = launch(ViewHouseTypeSettingActivity::class.java, Intent().putExtra("buildingId", 9))
        sent("Data/ByHouseTypeList", "'buildingId':9")
        val houses = view.v.rv(R.id.rv_households_list)
        waitUntil { houses.adapter!!.itemCount == 2 }
        view.v.rv(R.id.rv_house_type).at(1).click(R.id.tv_house_floor_num)
        // Taken before the switch, so the last assertion shows that loading building 8 added no Rx
        // evictor thread.
        val evictors = rxEvictors()
        reply("Data/Buildings", ok("""[{"buildingId":8,"buildingInfo":"东路1号"}]"""))
        reply("Setting/DefaultBuilding", ok())
        reply("Data/ByHouseTypeList", ok("""[{"houseType":"单间","floors":[{"fn":8,"list":[{"num":"801"}]}]}]"""))
        // The title opens the building list, which is filled from Data/Buildings.
        view.v.click(R.id.tv_house_name)
        val buildings = view.v.rv(R.id.rv_buildings)
        waitUntil { buildings.adapter!!.itemCount == 1 }
        buildings.at(0).performClick()
        // Choosing building 8 requests its by-type list by number.
        sent("Data/ByHouseTypeList", "'buildingId':8")
        waitUntil { houses.adapter!!.itemCount == 2 }
        // Building 8's only type has one room on floor 8, so two rows (header and room) replace
        // the three shown before.
        assertEquals("8楼", houses.at(0).text(R.id.tv_floor_num))
        assertEquals(evictors, rxEvictors())
    }

    /** C4: the building's details are shown; a refused alias keeps the editor, an accepted one goes back to the info screen. */
    @Test
    fun c4BuildingInfoAndAlias() {
        reply("Data/BuildingDetail", ok("""{"location":"科技路8号","buildingType":"公寓","hasLift":true,"floorCount":6,"remark":"八号楼"}"""))
        reply("Setting/EditBuildingRemark", ok())
        val info = launch(EditBuildingActivity::class.java, Intent().putExtra("buildingId", 3))
        sent("Data/BuildingDetail", "'buildingId':3")
        // The detail's 6 floors and its lift are shown as 6层 and 电梯.
        waitUntil { info.v.text(R.id.tv_floors) == "6层" }
        assertEquals("电梯", info.v.text(R.id.tv_building_setting))
        info.v.click(R.id.rl_building_remark)
        val intent = nextStarted()!!
        // The current alias is handed to the editor under remark.
        assertEquals("八号楼", intent.getStringExtra("remark"))
        val edit = launch(EditBuildingRemarkActivity::class.java, intent)
        // The trailing space is trimmed before sending, as the 'remark' part checked below shows.
        edit.v.type(R.id.et_input_building_remark, "科技楼 ")
        reply("Setting/EditBuildingRemark", """{"code":"Fail","message":"别名已存在"}""")
        // A Fail reply toasts its message and leaves the editor open.
        edit.v.click(R.id.btn_confirm)
        waitUntil { lastToast() == "别名已存在" }
        assertEquals(false to 0, edit.isFinishing to shadowOf(edit).resultCode) // refused: nothing handed back
        reply("Setting/EditBuildingRemark", ok())
        edit.v.click(R.id.btn_confirm)
        sent("Setting/EditBuildingRemark", "'remark':'科技楼'", "'buildingId':'3'")
        waitUntil { lastToast() == "修改成功" }
        // Result code 1 carries the new alias back, and the info screen then shows it.
        assertEquals(1, shadowOf(edit).resultCode)
        shadowOf(info).receiveResult(intent, 1, shadowOf(edit).resultIntent)
        assertEquals("科技楼", info.v.text(R.id.tv_remark_name))
    }
}
