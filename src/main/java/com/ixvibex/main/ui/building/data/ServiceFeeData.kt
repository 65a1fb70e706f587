package com.ixvibex.main.ui.building.data

/**
 * The meter service fees of the building, as SETTING_SERVICE_LIST returns them; success is told by
 * message.
 */
class ServiceFeeData(var code: String = "", var message: String = "", var data: List<DataBean> = arrayListOf()) {

    /**
     * One meter type's service fee: remark is the fee type (electricity, cold_water, hot_water,
     * gas), caculateType static_use or acturally_use, null while none is chosen.
     */
    class DataBean(
        var remark: String = "",
        var name: String = "",
        var baseFee: Float = 0f,
        var caculateType: String? = null,
        var fee: Float = 0f
    )
}
