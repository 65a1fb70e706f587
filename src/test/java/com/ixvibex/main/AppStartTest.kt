/*
 * Drives the app's launch flow under Robolectric. start launches SplashActivity, advances the main
 * looper by two seconds, checks that the splash is finishing, and returns the intent it started.
 * The first test follows a fresh start through the three-page guide to LoginActivity, then checks
 * that a second start skips the guide. The second test stores the not-first-start flag and a token
 * in SharedPreferencesUtil and expects HomeActivity, with the token read back into
 * LoginUtils.TOKEN.
 */
package com.ixvibex.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start from its launcher, printing each screen it reaches. README's start command
 * runs this class.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = TestServer.reset()

    /** Starts the launcher and returns the screen it opens after its two seconds. */
    private fun start(): Intent {
        val splash = launch(SplashActivity::class.java)
        println("screen: SplashActivity")
        // The next screen is only started once two seconds of fake time pass, so without this idle
        // nextStarted would find nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = nextStarted()!!
        println("screen: ${next.component!!.shortClassName}")
        assert(splash.isFinishing)
        return next
    }

    @Test
    fun firstStartShowsTheGuideThenLoginAndNextStartGoesToLogin() {
        val guideIntent = start()
        assertEquals(GuideActivity::class.java.name, guideIntent.component!!.className)
        val guide = launch(GuideActivity::class.java, guideIntent)
        val pager = guide.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.itemCount)
        // Jumping without smooth scrolling, followed by an idle, lets the pager's inner
        // RecyclerView bind position 2 before it is read.
        pager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView
        page.findViewById<Button>(R.id.btn_try_it_now).performClick()
        val login = nextStarted()!!
        println("screen: ${login.component!!.shortClassName}")
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assert(guide.isFinishing)

        // The guide's button must have recorded that the app has started once, because this second
        // start goes straight to login.
        assertEquals(LoginActivity::class.java.name, start().component!!.className)
    }

    @Test
    fun aSavedTokenOpensHome() {
        SharedPreferencesUtil.getInstance()?.putBoolean("isFirstTimeStarApp", false)
        SharedPreferencesUtil.getInstance()?.putSP("token", "saved-token")
        // Cleared so that the assertion below proves the token was read back from preferences
        // during start.
        LoginUtils.TOKEN = ""
        val home = start()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("saved-token", LoginUtils.TOKEN)
        launch(HomeActivity::class.java, home)
        println("screen: HomeActivity (the home tab)")
    }
}
