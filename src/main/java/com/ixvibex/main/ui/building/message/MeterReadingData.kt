/*
 * Holds fee types with their isSetLen flags, a reminder day and a time string.
 */
package com.ixvibex.main.ui.building.message

/**
 * 抄水抄电设置fees
 */
class MeterReadingData(var feeTypes: List<FeeType>, var remindDay: Int, var currentTime: String) {

    data class FeeType(var feeType: String = "",
                       var isSetLen: Boolean = false)
}
