/*
 * Holds a response whose data is a list of groups, each with an fn number and ListBean entries.
 * Every list starts empty rather than null.
 */
package com.ixvibex.main.ui.statistics.data

import java.util.ArrayList

class BillHouseListData {
    var code: String? = null
    var message: String? = null
    var data: ArrayList<DataBean> = ArrayList()

    class DataBean {

        var fn: Int = 0
        var list: ArrayList<ListBean> = ArrayList()

        class ListBean {
            var billId: String = ""
            var num: String = ""
            var id: String = ""
            // The got and total fields are doubles that default to 0.0 when they are absent.
            var got: Double = 0.0
            var total: Double = 0.0
        }
    }
}
