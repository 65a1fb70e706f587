/*
 * Holds lease-return details: a base fee total, an assurance amount, an end time and a list of
 * BasesBean rows with readings, price and fee. Amounts are numeric here, Float at the top level
 * and Double in each row.
 */
package com.ixvibex.main.ui.statistics.data

class LeaseBackDetailData {

    /**
     * baseFeeTotal : 1441.0
     * bases : [{"current":"cur_read","fee":0,"feeType":"month","last":"lst_read","len":1,"name":"bas_name","offset":0,"price":62,"unit":"bas_unit"}]
     * assurance : 0
     */
    var baseFeeTotal: Float = 0.toFloat()
    var assurance: Float = 0.toFloat()
    var endTime: String = ""

    /**
     * Defaults to an empty list, so it can be iterated without a null check.
     */
    var bases: List<BasesBean> = ArrayList()

    class BasesBean {
        /**
         * current : cur_read
         * fee : 0
         * feeType : month
         * last : lst_read
         * len : 1
         * name : bas_name
         * offset : 0
         * price : 62
         * unit : bas_unit
         */

        var current: String? = null
        var fee: Double = 0.toDouble()
        var feeType: String? = null
        var last: String? = null
        var len: Int = 0
        var name: String? = null
        var offset: Double = 0.toDouble()
        var price: Double = 0.toDouble()
        var unit: String? = null
        var lastDate: String = ""
        var currentDate: String = ""
    }
}
