package com.ixvibex.main.ui.me.data

/**
 * Reply of the order step: the server's order id for the amount to be paid.
 */
class AppChargeData {

    var code: String? = null
    var data: DataBean? = null
    var message: String? = null

    class DataBean {
        /**
         * This is null unless the reply carries data; read it only after a successful code.
         */
        var orderId: String? = null
    }
}
