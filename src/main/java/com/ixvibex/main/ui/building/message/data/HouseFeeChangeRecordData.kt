/*
 * Wraps a list of fee change records; each record is a data class of six strings, so equality and
 * copy cover all six fields.
 */
package com.ixvibex.main.ui.building.message.data

class HouseFeeChangeRecordData {

    var list: List<HouseFeeChangeRecordDataBean>
    constructor(list: List<HouseFeeChangeRecordDataBean>) {
        this.list = list
    }

    data class HouseFeeChangeRecordDataBean
    constructor(
        var setupTime: String,
        var changeDate: String,
        var changeFee: String,
        var oldFee: String,
        var newFee: String,
        var houseNumber: String
    )
}
