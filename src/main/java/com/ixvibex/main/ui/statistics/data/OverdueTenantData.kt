/*
 * Holds a paged list of overdue tenants: a code and message around a DataBean. The DataBean
 * carries totalCount, totalPage and ListBean rows giving house number, bill id, amount, day
 * counts, limit date and house level.
 */
package com.ixvibex.main.ui.statistics.data

/**
 * 逾期租户
 */
class OverdueTenantData {

    /**
     * code :
     * message :
     * data : {"totalCount":1,"totalPage":1,"list":[{"id":"","houseNumber":"","billId":"","total":"","applyDays":121,"delayDays":11,"limitDate":"","houseLevel":1}]}
     */

    var code: String? = null
    var message: String? = null
    /**
     * Both data and its list default to null, so readers must check each level before use.
     */
    var data: DataBean? = null

    class DataBean {
        /**
         * totalCount : 1
         * totalPage : 1
         * list : [{"id":"","houseNumber":"","billId":"","total":"","applyDays":121,"delayDays":11,"limitDate":"","houseLevel":1}]
         */

        var totalCount: Int = 0
        var totalPage: Int = 0
        var list: List<ListBean>? = null

        class ListBean {
            /**
             * id :
             * houseNumber :
             * billId :
             * total :
             * applyDays : 121
             * delayDays : 11
             * limitDate :
             * houseLevel : 1
             */

            var houseNumber: String? = null
            /**
             * billId is the only non-null text field in a row and defaults to empty.
             */
            var billId: String = ""
            var total: String? = null
            var applyDays: Int = 0
            var delayDays: Int = 0
            var limitDate: String? = null
            var houseLevel: Int = 0
        }
    }
}
