package com.ixvibex.main.ui.me

import android.content.Intent
import android.view.View
import com.ixvibex.main.LoginActivity
import com.ixvibex.main.LoginUtils
import com.ixvibex.main.SharedPreferencesUtil

/**
 * Logs out: forgets the saved token, so the next start goes to login too, and opens LoginActivity
 * as a fresh task.
 */
class ExitLoginClickListener(private val activity: MineInformationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Both the stored and the in-memory token are cleared, so neither this run nor the next
        // start stays logged in.
        SharedPreferencesUtil.getInstance()?.putSP("token", "")
        LoginUtils.TOKEN = ""
        // CLEAR_TASK removes every open screen, this one included, so back cannot return here.
        activity.startActivity(Intent(activity, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
