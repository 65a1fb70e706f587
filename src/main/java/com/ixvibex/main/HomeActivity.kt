/*
 * Hosts the main tabbed screen: a navigation host using a custom state-keeping navigator, bound to
 * the bottom navigation bar. Two seconds after creation it asks the server for the latest Android
 * version code. When that code is higher than the installed one, it offers a dialog that opens the
 * download link in a browser. EventBus events can switch to the me or news tab, and leaving with
 * the back key takes two presses.
 */
package com.ixvibex.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.Toast
import kotlinx.android.synthetic.main.activity_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : ImmersionAppCompatActivity() {

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * 0 means the next back press only shows the exit hint. It is reset only in onStart, so after
     * one hint any later press exits, however long afterwards.
     */
    var mBackPressCount = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        setMIsNeedUnRegisterWhenStop(false)

        val navController =
            Navigation.findNavController(this, R.id.nav_host_fragment)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        val keepStateNavigator = navHostFragment?.let {
            KeepStateNavigator(this, it.childFragmentManager, R.id.nav_host_fragment)
        }
        // The navigator is added before setGraph so that destinations using it can be resolved
        // when the graph is inflated. The !! throws if no NavHostFragment is found under that id.
        navController.navigatorProvider.addNavigator(keepStateNavigator!!)

        // 指定Fragment的路由配置
        navController.setGraph(R.navigation.mobile_navigation)

        setUpNavBottom(navHostFragment)

        // 判断是否需要更新
        mHandler.postDelayed({
            checkUpdate()
        }, 2000)
    }

    /**
     * Runs on the main thread. For "me" or "news" it shows the loading dialog, waits 500 ms, then
     * selects that tab, and the bottom-nav binding turns the selection into navigation. Any other
     * name is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJumpToFragment(event: JumpToFragment) {
        when (event.fragmentName) {
            "me" -> {
                IxviBexDialogUtils.showLoadingDialog(this)
                nav_view.postDelayed({
                    IxviBexDialogUtils.dismissLoadingDialog()
                    nav_view.selectedItemId = R.id.navigation_me
                }, 500)
            }
            "news" -> {
                IxviBexDialogUtils.showLoadingDialog(this)
                nav_view.postDelayed({
                    IxviBexDialogUtils.dismissLoadingDialog()
                    nav_view.selectedItemId = R.id.navigation_news
                }, 500)
            }
        }
    }

    private fun setUpNavBottom(hostFragment: NavHostFragment?) {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.nav_view)
        // With no host fragment the bar is left without a controller.
        if (hostFragment != null) {
            val navController = hostFragment.navController
            //bottomNav关联导航显示目的地
            NavigationUI.setupWithNavController(bottomNavigationView, navController)
        }
    }

    private fun checkUpdate() {
        // A failed request is ignored in onError, so the check is skipped silently.
        IxviBexHttpRequest.getJson(UrlConstants.MESSAGE_APP_VERSION + "?appType=android",
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    Log.e("SystemSettingActivity", "body = $body")
                    val type = object : TypeToken<VersionData>() {}.type
                    val data = Gson().fromJson<VersionData>(body, type)

                    Log.i(
                        "--------",
                        "" + (data.version_code.toString()) + "-> " + IxviBexApplication.getAppVersionCode()
                    )
                    val updateStatus =
                        compareVersionCode(
                            data.version_code,
                            IxviBexApplication.getAppVersionCode()
                        )
                    // 1 means the server's code is higher, for example 25 against an installed 24.
                    // An equal or lower code shows nothing.
                    if (updateStatus == 1) {
                        IxviBexDialogUtils.showUpdateDialog(
                            this@HomeActivity,
                            data.update_content,
                            object : IxviBexDialogUtils.OnDialogBtnListener {
                                override fun ok() {
                                    // apk_url is appended with no separator, so it must begin with
                                    // a slash to form a valid path.
                                    val uri: Uri =
                                        Uri.parse("https://rental.example" + data.apk_url)

                                    val intent = Intent(Intent.ACTION_VIEW, uri)

                                    startActivity(intent)
                                }

                                override fun cancel() {
                                }
                            })
                    }

                }

                override fun onError(t: Throwable) {
                }

            })
    }

    /**
     * Compares dotted version strings segment by segment as integers and returns 1, 0 or -1.
     * Trailing zero segments do not count, so 1.2.0 equals 1.2, and 1.10 is greater than 1.9
     * because 10 > 9. A non-numeric segment throws NumberFormatException.
     */
    fun compareVersion(version1: String, version2: String): Int {
        if (version1 == version2) {
            return 0
        }
        val version1Array = version1.split("\\.".toRegex()).toTypedArray()
        val version2Array = version2.split("\\.".toRegex()).toTypedArray()
        Log.d("HomePageActivity", "version1Array==" + version1Array.size)
        Log.d("HomePageActivity", "version2Array==" + version2Array.size)
        var index = 0
        // 获取最小长度值
        val minLen = Math.min(version1Array.size, version2Array.size)
        var diff = 0
        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[0])
        // 循环判断每位的大小
        while (index < minLen
            && version1Array[index].toInt().compareTo(version2Array[index].toInt())
                .also { diff = it } == 0
        ) {
            index++
        }
        // All shared segments matched, so only an extra segment above zero can decide the result.
        if (diff == 0) {
            // 如果位数不一致，比较多余位数
            var i = index
            val len = version1Array.size
            while (i < len) {
                if (version1Array[i].toInt() > 0) {
                    return 1
                }
                i++
            }
            var j = index
            val len2 = version2Array.size
            while (j < len2) {
                if (version2Array[j].toInt() > 0) {
                    return -1
                }
                j++
            }
            return 0
        } else {
            return if (diff > 0) 1 else -1
        }
    }

    /**
     * Equality narrows version2 to Int, while the ordering compares at Long width; for 12 and 11
     * it returns 1.
     */
    fun compareVersionCode(version1: Int, version2: Long): Int {
        if (version1 == version2.toInt()) {
            return 0
        }
        return if (version1 > version2) {
            1
        } else {
            -1
        }
    }

    override fun onStart() {
        super.onStart()
        mBackPressCount = 0
    }


    override fun onBack() {
        if (mBackPressCount == 0) {
            ++mBackPressCount
            Toast.makeText(this, "再按一次退出佳e租", Toast.LENGTH_SHORT).show()
        } else {
            super.onBack()
        }
    }

    /**
     * Returns false for every key and never calls the superclass; only the back key is handled, by
     * routing it to onBack.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack()
        }

        return false
    }
}
