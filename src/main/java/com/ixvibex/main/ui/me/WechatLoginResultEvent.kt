package com.ixvibex.main.ui.me

/**
 * The WeChat auth code from WXEntryActivity; null when no authorisation was granted.
 */
data class WechatLoginResultEvent(val code: String?)
