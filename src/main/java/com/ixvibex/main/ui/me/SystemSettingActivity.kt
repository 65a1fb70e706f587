package com.ixvibex.main.ui.me

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvibex.main.ImmersionAppCompatActivity
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.IxviBexDialogUtils
import com.ixvibex.main.IxviBexHttpRequest
import com.ixvibex.main.R
import com.ixvibex.main.SharedPreferencesUtil
import com.ixvibex.main.VersionData
import com.ixvibex.main.request.UrlConstants
import com.ixvibex.main.utils.Toast

/**
 * The app's settings: its version with a check for a newer one, and whether the home tab hides
 * the amount received ("hide_money").
 */
class SystemSettingActivity : ImmersionAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_setting)

        // The version name is shown after a fixed prefix.
        findViewById<TextView>(R.id.tv_app_version).text = "版本V" + IxviBexApplication.getAppVersionName()
        findViewById<RelativeLayout>(R.id.rl_check_update).setOnClickListener {
            checkUpdate()
        }

        // The home tab reads the saved value each time it builds its view.
        val swHideMoney = findViewById<Switch>(R.id.sw_hide_money)
        // A missing instance or key reads as false, so by default the amount is shown.
        swHideMoney.isChecked = SharedPreferencesUtil.getInstance()?.getBoolean("hide_money", false) == true
        // Every toggle is saved at once; there is no separate save step.
        swHideMoney.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtil.getInstance()?.putBoolean("hide_money", isChecked)
        }
    }

    /**
     * The same request as HomeActivity's check at start; here an up-to-date app is also said so.
     */
    private fun checkUpdate() {
        IxviBexDialogUtils.showLoadingDialog(this)
        // The appType query asks for the android release record.
        IxviBexHttpRequest.getJson(UrlConstants.MESSAGE_APP_VERSION + "?appType=android",
            object : IxviBexHttpRequest.IxviBexRequestCallback {
                override fun onSuccess(body: String) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                    Log.i(TAG, "body = $body")
                    val data = Gson().fromJson<VersionData>(body, object : TypeToken<VersionData>() {}.type)
                    // Only a strictly greater version code offers an update; an equal code counts
                    // as current.
                    if (data.version_code > IxviBexApplication.getAppVersionCode()) {
                        IxviBexDialogUtils.showUpdateDialog(
                            this@SystemSettingActivity,
                            data.update_content,
                            object : IxviBexDialogUtils.OnDialogBtnListener {
                                override fun ok() {
                                    // apk_url is appended to the host, and whatever handles the
                                    // link does the download.
                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://rental.example" + data.apk_url)))
                                }

                                // Cancel only closes the dialog.
                                override fun cancel() {
                                }
                            })
                    } else {
                        // Only this manual check reports an app that is already up to date.
                        Toast.makeText(this@SystemSettingActivity, "已是最新版本", Toast.LENGTH_SHORT).show()
                    }
                }

                // A failed request closes the dialog without a message.
                override fun onError(throwable: Throwable) {
                    IxviBexDialogUtils.dismissLoadingDialog()
                }
            })
    }

    companion object {
        private const val TAG = "SystemSettingActivity"
    }
}
