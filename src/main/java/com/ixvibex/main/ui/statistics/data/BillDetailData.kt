/*
 * Holds a bill-detail response: code, message and one DataBean with the bill's status, renter,
 * house and amounts.
 */
package com.ixvibex.main.ui.statistics.data

class BillDetailData {

    var code: String? = null
    var data: DataBean? = null
    var message: String? = null

    class DataBean {

        var billStatus: String? = null
        var payStatus: String? = null
        var billTime: String? = null
        var buildingId: Int = 0
        var renterName: String? = null
        var phoneNumber: String? = null
        var houseNumber: String? = null
        var houseId: String? = null
        /**
         * Counts default to empty strings, and the money fields below default to "0.0", so they
         * are never null unless a parser writes null.
         */
        var renterCount: String = ""
        var sumApplyTimes: String = ""
        var sumDelayTimes: String = ""
        var applyDays: String = ""
        var delayDays: String = ""
        var total: String = "0.0"
        var rentFee: String = "0.0"
        var baseFee: String = "0.0"
        var extraFee: String = "0.0"
    }
}
