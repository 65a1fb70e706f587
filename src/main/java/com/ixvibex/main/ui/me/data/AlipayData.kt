package com.ixvibex.main.ui.me.data

/**
 * The "result" string of a successful Alipay payment.
 */
class AlipayData {

    var alipay_trade_app_pay_response: AlipayTradeAppPayResponseBean? = null

    class AlipayTradeAppPayResponseBean {
        /**
         * The merchant order number the payment was made against.
         */
        var out_trade_no: String? = null
    }
}
