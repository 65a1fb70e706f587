package com.ixvibex.main.ui.me.data

class IntegralTurnoverData {

    var code: String? = null
    var data: DataBean? = null
    var message: String? = null

    class DataBean {

        var list: List<ListBean>? = null

        class ListBean {

            var orderType: String? = null
            var setupTime: String? = null
            /**
             * This is 0 when the reply leaves the amount out.
             */
            var totalFee: Float = 0.toFloat()
        }
    }
}
