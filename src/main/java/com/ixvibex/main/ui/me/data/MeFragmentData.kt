/*
 * Holds mutable user profile state with no constructor arguments; userType, nickName, phoneNumber
 * and identityStatus start null, profile and inviterCode start empty, and the flags start false.
 */
package com.ixvibex.main.ui.me.data

class MeFragmentData {
    var userType: String? = null

    var isSetPwd = false

    var nickName: String? = null

    /**
     * 手机号
     */
    var phoneNumber: String? = null

    /**
     * 微信是否绑定
     */
    var bindWeChat = false

    /**
     * 实名认证状态
     */
    var identityStatus: String? = null

    /**
     * 是否付费用户
     */
    var isPayUser = false

    var profile = ""

    var inviterCode = ""
}
