package com.ixvibex.main.ui.me

/**
 * Posted by WXPayEntryActivity when WeChat answers a payment request.
 */
data class WechatPayResultEvent(val isSuccess: Boolean)
