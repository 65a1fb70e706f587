package com.ixvibex.main.wxapi

/**
 * The reply of OPEN_WX_APP_AUTHORIZE: whether the WeChat account already has a user, and its
 * access token and unionid when the server has them.
 */
data class WxAuthData(
    var code: String,
    var message: String,
    var data: DataBean
) {
    /**
     * Field names match the JSON keys, which is why access_token and unionid keep their
     * underscores.
     */
    data class DataBean(
        var isUser: Boolean,
        var access_token: String?,
        var unionid: String?
    )
}
