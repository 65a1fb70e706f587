/*
 * Shows the splash layout, then after 2000 ms on the main looper routes the user and closes
 * itself. If the "isFirstTimeStarApp" preference is true or missing, it opens GuideActivity.
 * Otherwise a non-empty saved "token" is copied into LoginUtils.TOKEN and HomeActivity opens as a
 * fresh task; with no token, LoginActivity opens. Each time the window gains focus, immersive
 * full-screen flags are set again.
 */
package com.ixvibex.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * 闪屏页面
 */
class SplashActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // 根据 是否第一次启动应用来判断是否要登陆
                if (SharedPreferencesUtil.getInstance()?.getBoolean("isFirstTimeStarApp",true)!!) {
                    startActivity(Intent(this@SplashActivity, GuideActivity::class.java))
                }else {
                if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance()?.getSP("token"))) {
                    LoginUtils.TOKEN = SharedPreferencesUtil.getInstance()?.getSP("token").toString()
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // home screen cannot return to the splash or any earlier screen.
                    startActivity(Intent(this, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }else {
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                }
                }
                finish()
            }, 2000)
    }

    /**
     * The system can show the bars again while focus is away, for example behind a dialog, so the
     * flags are reapplied on every focus change.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUI()
    }
    private fun hideSystemUI() {
        // SYSTEM_UI_FLAG_IMMERSIVE exists only from KitKat on; on older devices the bars stay
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
}
