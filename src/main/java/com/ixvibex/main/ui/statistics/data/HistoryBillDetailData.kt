/*
 * Holds a bill-detail response: a code and message wrapper around a DataBean with bill amounts,
 * times and day counts, plus lists of BasesBean and ExtrasBean rows. Every amount is stored as
 * text, so callers must parse it before doing arithmetic.
 */
package com.ixvibex.main.ui.statistics.data

class HistoryBillDetailData {
    /**
     * code :
     * message :
     * data : {"billType":"pay","total":"","rentFee":"0","baseFee":"0","extraFee":"0","gotType":"","payTime":"","comfirmTime":"","bases":[{"unit":"","last":"","current":"","offset":"","name":"","fee":""}],"extras":[{"name":"","fee":""}],"applyDays":0,"delayDays":0}
     */
    var code: String? = null
    var message: String? = null
    /**
     * Starts as an empty DataBean, so reading data never yields null even before anything is
     * assigned.
     */
    var data: DataBean = DataBean()

    class DataBean {
        /**
         * billType : pay
         * total :
         * rentFee : 0
         * baseFee : 0
         * extraFee : 0
         * gotType :
         * payTime :
         * comfirmTime :
         * bases : [{"unit":"","last":"","current":"","offset":"","name":"","fee":""}]
         * extras : [{"name":"","fee":""}]
         * applyDays : 0
         * delayDays : 0
         */
        var billType: String = ""
        var total: String = ""
        // rentFee, baseFee and extraFee default to "0", but total defaults to the empty string, so
        // an unset total is empty rather than zero.
        var rentFee: String = "0"
        var baseFee: String = "0"
        var extraFee: String = "0"
        var gotType: String = ""
        var payTime: String = ""
        var comfirmTime: String = ""
        var applyDays: Int = 0
        var delayDays: Int = 0
        // Unlike data, both lists default to null, so callers must null-check them before
        // iterating.
        var bases: List<BasesBean>? = null
        var extras: List<ExtrasBean>? = null

        class BasesBean {
            /**
             * unit :
             * last :
             * current :
             * offset :
             * name :
             * fee :
             */
            var unit: String = ""
            /**
             * price is not in the sample shape above and stays empty unless it is assigned.
             */
            var price: String = ""
            var last: String = ""
            var current: String = ""
            var offset: String = ""
            var name: String = ""
            var fee: String = ""
        }

        class ExtrasBean {
            /**
             * name :
             * fee :
             */
            var name: String = ""
            var fee: String = ""
        }
    }
}
