/*
 * Models a response made of a code, a message and a data block. The block holds account and fee
 * figures, a nested contact holder and a list of charge configurations.
 */
package com.ixvibex.main.ui.me.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

public class SystemServiceData{

    var code: String? = null
    var message: String? = null
    var data: DataBean? = null

    class DataBean {

        var registerTime: String? = null
        var houseCount = 0
        var isPayUser = false
        var monthFee = 0f
        var perHouseFee = 0f
        var chargeRate = 0f
        var minChargeFee = 0
        var maxChargeFee = 0
        var msgCount = 0
        var plusCount = 0
        var assets = 0f
        var helper: HelperBean? = null
        var chargeConfigs: List<ChargeConfigsBean>? = null

        class HelperBean {
            var helpPhone: String? = null
            var wechatId //客服微信
                : String? = null
            var wechatCode: String? = null
        }

        @Parcelize
        data class ChargeConfigsBean (
            var cny: Float = 0.toFloat(),
            var got: Int = 0,
            var extra: Int = 0
        ): Parcelable
    }
}
