package com.ixvibex.main.ui.statistics.data

/**
 * 欠收明细（超时补交 / 欠收）
 */
class SumDelayHouseListData {
    var code: String? = null
    var message: String? = null
    /**
     * data defaults to an empty DataBean, so sum reads 0.0 and list is empty when the reply has
     * none.
     */
    var data: DataBean = DataBean()

    class DataBean {
        /**
         * sum is the total of the month's listed bills; it is formatted with "%.2f", so it must
         * stay a number.
         */
        var sum: Double = 0.0
        var list: ArrayList<ListBean> = ArrayList()

        // The same fields as OverdueTenantData's rows, but total is a number here.
        class ListBean {
            var houseNumber: String? = null
            var total: Double = 0.0
            // The day counts and houseLevel read 0 when absent; houseNumber stays null.
            var delayDays: Int = 0
            var applyDays: Int = 0
            var houseLevel: Int = 0
            var billId: String = ""
        }
    }
}
