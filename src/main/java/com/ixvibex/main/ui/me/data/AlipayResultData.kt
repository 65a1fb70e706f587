package com.ixvibex.main.ui.me.data

/**
 * Filled from the map PayTask.payV2 returns, so the field names are Alipay's own keys.
 */
class AlipayResultData {

    /**
     * Alipay's status code, kept as a string; result holds the text parsed into AlipayData.
     */
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null
}
