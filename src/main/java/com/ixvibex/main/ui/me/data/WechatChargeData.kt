package com.ixvibex.main.ui.me.data

import com.google.gson.annotations.SerializedName

/**
 * The signed WeChat Pay request the server prepares for an order.
 */
class WechatChargeData {

    var code: String? = null
    var data: DataBean? = null
    var message: String? = null

    class DataBean {
        /**
         * These fields keep WeChat Pay's own key names, so Gson maps them without annotations;
         * only package needs one.
         */
        var appid: String? = null
        var partnerid: String? = null
        var prepayid: String? = null
        /**
         * "package" is a Kotlin keyword, hence the other name.
         */
        @SerializedName("package")
        var packageX: String? = null
        var noncestr: String? = null
        var timestamp: String? = null
        var sign: String? = null
    }
}
