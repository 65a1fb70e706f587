package com.ixvibex.main.wxapi

import android.app.Activity
import android.os.Bundle
import com.ixvibex.main.IxviBexApplication
import com.ixvibex.main.ui.me.WechatPayResultEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat opens this screen with the outcome of a PayReq; it hands the outcome on as a
 * WechatPayResultEvent and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent calls onResp before it returns, so the event is posted before finish.
        IxviBexApplication.mWxApi?.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // errCode 0 is a completed payment; cancelled (-2) and failed (-1) are not.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(WechatPayResultEvent(resp.errCode == 0))
        }
    }
}
