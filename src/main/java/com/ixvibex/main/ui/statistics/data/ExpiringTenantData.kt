/*
 * Models the reply that lists tenants whose leases are about to end, with a status, house id,
 * house number and limit date for each row. DataBeanDetail adds the renter's name and phone plus
 * three counts for one lease. Every field is a nullable string defaulting to null, except those
 * counts, which default to 0.
 */
package com.ixvibex.main.ui.statistics.data

/**
 * 即将到期的租客
 */
class ExpiringTenantData {

    /**
     * code :
     * message :
     * data : [{"status":"rented","houseId":"","houseNumber":"","limitDate":""}]
     */

    var code: String? = null
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {
        var status: String? = null
        var houseId: String? = null
        var houseNumber: String? = null
        var limitDate: String? = null
    }

    /**
     * One lease's detail, the data of API_SUM_RENT_DETAIL's Result.
     */
    class DataBeanDetail {
        var houseId: String? = null
        var houseNumber: String? = null
        var status: String? = null
        var limitDate: String? = null
        var renterName: String? = null
        var phoneNumber: String? = null
        var sumDelayTimes: Int = 0
        var sumApplyTimes: Int = 0
        var renterCount: Int = 0
    }
}
