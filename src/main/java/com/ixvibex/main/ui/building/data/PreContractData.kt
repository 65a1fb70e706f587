/*
 * Collects pre-contract values: house details, rental dates, tenant details, rent and fee amounts,
 * and deposit and extra fee lists. The fee lists reuse the house detail response's nested types,
 * so extraFees items are the same type OtherFeeAdapter shows. Numbers default to zero.
 */
package com.ixvibex.main.ui.building.data

class PreContractData {
    var houseLocation: String? = null
    var houseNumber: String? = null
    var area: Double = 0.0
    var houseType: String? = null
    var number: String? = null
    var assurance: String = ""

    // 起租时间
    var startTime: String? = null

    // 到期时间
    var endTime: String? = null

    //  当前系统时间
    var currentTime: String = ""

    // 租户信息
    var name: String? = null
    var identityType: String? = null
    var phoneNumber : String? = null
    var ownIdStatus : String = ""

    // 租金类型
    var payType: String? = null
    var rentFee: Double = 0.0
    var extraFee: Double = 0.0

    // 租金计费方式
    var feeDayType: String? = null

    // 押金
    var baseFees: MutableList<HouseDetailData.DataBean.BaseFeesBean>? = null

    //配套费
    var extraFees: MutableList<HouseDetailData.DataBean.ExtraFeesBean>? = null

    var renterCount: Int = 0
    var extraCount: Int = 0
}
