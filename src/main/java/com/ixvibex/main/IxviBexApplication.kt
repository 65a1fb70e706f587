package com.ixvibex.main

import android.app.Application
import android.content.Context
import android.os.Build
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Keeps the application context and the WeChat API for code that has no Activity at hand.
 */
class IxviBexApplication : Application() {

    companion object {
        /**
         * The WeChat app id this build registers under; a real id replaces it for release.
         */
        const val WX_APP_ID = "YOUR_WECHAT_APP_ID"

        /**
         * Set in onCreate; the getters below throw UninitializedPropertyAccessException if used
         * before the Application is created.
         */
        private lateinit var sContext: Context

        var mWxApi: IWXAPI? = null

        fun getApplicationContext(): Context = sContext

        fun getAppVersionCode(): Long {
            val info = sContext.packageManager.getPackageInfo(sContext.packageName, 0)
            // longVersionCode exists from API 28; versionCode is deprecated there.
            return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        }

        fun getAppVersionName(): String =
            sContext.packageManager.getPackageInfo(sContext.packageName, 0).versionName ?: ""
    }

    override fun onCreate() {
        super.onCreate()
        sContext = applicationContext
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true)
        mWxApi?.registerApp(WX_APP_ID)
    }
}
