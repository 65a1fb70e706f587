package com.ixvibex.main.ui.statistics.data

/**
 * 历史账单
 */
class HistoryBillData {
    var code: String? = null
    var message: String? = null
    /**
     * data may be null when absent; the screen then shows its no-record view.
     */
    var data: List<DataBean>? = null

    class DataBean {
        /**
         * date :
         * billType : normal / start / end
         * billId :
         */
        var date: String? = null
        var billType: String? = null
        /**
         * billId defaults to "" rather than null, unlike date and billType.
         */
        var billId: String = ""
    }
}
