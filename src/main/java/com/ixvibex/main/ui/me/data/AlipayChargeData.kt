package com.ixvibex.main.ui.me.data

class AlipayChargeData {

    /**
     * Only "Success" means data holds an order string.
     */
    var code: String? = null
    /**
     * The signed order string handed to Alipay's PayTask.
     */
    var data: String? = null
    var message: String? = null
}
