/*
 * Models a paged response of redeem records: a total count and page count plus a nullable list of
 * entries, each with two float amounts, an order type and a setup time.
 */
package com.ixvibex.main.ui.me.data

class RedeemRecordData {

    var code: String? = null
    var data: DataBean? = null
    var message: String? = null

    class DataBean {

        var totalCount: Int = 0
        var totalPage: Int = 0
        var list: MutableList<ListBean>? = null

        class ListBean {

            var cny: Float = 0.toFloat()
            var got: Float = 0.toFloat()
            var orderType: String? = null
            var setupTime: String? = null
        }
    }
}
