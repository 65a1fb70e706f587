package com.ixvibex.main.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.ui.me.WechatLoginResultEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat returns here after a SendAuth request. The auth code (null when the user declined) is
 * posted as WechatLoginResultEvent; every other call just closes the screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the new intent, not the one that first created
        // the screen.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // If the API is missing or does not take the intent, no callback will come, so the screen
        // closes here.
        if (IxviBexApplication.mWxApi?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        // Requests from WeChat are not handled; the screen just closes.
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Only auth responses post the event; any other response type just finishes.
        if (resp is SendAuth.Resp) {
            EventBus.getDefault().post(WechatLoginResultEvent(resp.code))
        }
        finish()
    }
}
