package com.ixvibex.main

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.permissionx.guolindev.PermissionX
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the app's screens: a light status bar, back presses through onBack(), EventBus
 * registration for the subclasses' @Subscribe methods and the screen stack of AppManager.
 */
open class ImmersionAppCompatActivity : AppCompatActivity() {

    /**
     * When true the screen stops receiving events once it stops; otherwise it keeps them until it
     * is destroyed.
     */
    @JvmField var mIsNeedUnRegisterWhenStop = true

    fun setMIsNeedUnRegisterWhenStop(isNeed: Boolean) {
        mIsNeedUnRegisterWhenStop = isNeed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status-bar icons on a white bar; fitsSystemWindows keeps content below the bar.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true)
            .fitsSystemWindows(true).init()
        AppManager.get(this)?.addActivity(this)
    }

    override fun onStart() {
        super.onStart()
        // Needed when mIsNeedUnRegisterWhenStop is false: the screen stays registered across a
        // stop, and EventBus throws on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (mIsNeedUnRegisterWhenStop) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also ends the registration of screens kept registered past onStop.
        EventBus.getDefault().unregister(this)
        AppManager.get(this)?.removeActivity(this)
    }

    /**
     * Leaves the screen; screens that hand back a result or ask first override it.
     */
    open fun onBack() {
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBack()
    }

    /**
     * Closes every open screen but the one named, e.g. back to HomeActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJumpToActivity(event: JumpToActivity) {
        // Runs in each screen still registered; all of them act on the same AppManager stack.
        AppManager.get(this)?.finishAllActivity(event.activityName)
    }

    fun callPhone(phone: String) {
        if (phone.isEmpty()) return
        // The call starts only once CALL_PHONE is granted; a denial does nothing.
        PermissionX.init(this)
            .permissions(Manifest.permission.CALL_PHONE)
            .request { allGranted: Boolean, _, _ ->
                if (allGranted) {
                    // ACTION_CALL dials at once, without the dialer's confirmation, which is why
                    // it needs the permission.
                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
                }
            }
    }
}
