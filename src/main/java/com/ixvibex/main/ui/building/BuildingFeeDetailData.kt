package com.ixvibex.main.ui.building

/*
 * 楼盘抄表费用详情
 *@param gasFee 燃气费
 *@param coldWaterFee 冷水费
 *@param hotWaterFee 热水费
 *@param electricityFee 电费
 *@param feeDayType 账单日
 *@param payType 续租方式
 *@param extra 额外费用
 *@param hasServiceFee 是否有服务费
 * */
data class BuildingFeeDetailData(
    var gasFee: Double = 0.0,
    var coldWaterFee: Double = 0.0,
    var hotWaterFee: Double = 0.0,
    var electricityFee: Double = 0.0,
    var feeDayType: String = "",
    var payType: String = "",
    var extra: ArrayList<FeeTypeData>? = null,
    var hasServiceFee: Boolean = false
)
