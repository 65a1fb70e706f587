/*
 * Holds a bill summary response: a code and message around a DataBean whose single BillBean gives
 * year, month, received and total amounts, and rent. It also holds three groups of extra charges,
 * each with its own subtotal. Every field is non-null with a default, so an empty object still
 * yields zeros and empty lists.
 */
package com.ixvibex.main.ui.statistics.data

/**
 * 账单汇总
 */
class SumBillData {
    /**
     * code : 0000
     * message : 操作成功
     * data : {"bill":{"month":"","got":"","total":"","rentFee":"","baseExtras":[{"unit":"","offset":"","price":"","name":"","fee":""}],"baseExtraFee":"","timeExtras":[{"unit":"","name":"","fee":""}],"timeExtraFee":"","otherExtras":[{"unit":"","offset":"","price":"","name":"","fee":""}],"otherExtraFee":"","year":""}}
     */
    var code: String = ""
    var message: String = ""
    var data: DataBean = DataBean()

    class DataBean {
        /**
         * bill : {"month":"","got":"","total":"","rentFee":"","baseExtras":[{"unit":"","offset":"","price":"","name":"","fee":""}],"baseExtraFee":"","timeExtras":[{"unit":"","name":"","fee":""}],"timeExtraFee":"","otherExtras":[{"unit":"","offset":"","price":"","name":"","fee":""}],"otherExtraFee":"","year":""}
         */
        var bill: BillBean = BillBean()

        class BillBean {
            /**
             * month :
             * got :
             * total :
             * rentFee :
             * baseExtras : [{"unit":"","offset":"","price":"","name":"","fee":""}]
             * baseExtraFee :
             * timeExtras : [{"unit":"","name":"","fee":""}]
             * timeExtraFee :
             * otherExtras : [{"unit":"","offset":"","price":"","name":"","fee":""}]
             * otherExtraFee :
             * year :
             */
            var month: Int = 0
            // Amounts are Float, so sums over many charges are subject to single-precision
            // rounding; for example, adding 0.1f ten times does not give exactly 1.0f.
            var got: Float = 0f
            var total: Float = 0f
            var rentFee: Float = 0f
            var baseExtraFee: Float = 0f
            var timeExtraFee: Float = 0f
            var otherExtraFee: Float = 0f
            var year: Int = 0
            // All three groups share the ExtrasBean type; timeExtras entries in the sample carry
            // no offset or price, so those stay 0f.
            var baseExtras: ArrayList<ExtrasBean> = ArrayList()
            var timeExtras: ArrayList<ExtrasBean> = ArrayList()
            var otherExtras: ArrayList<ExtrasBean> = ArrayList()

            class ExtrasBean {
                /**
                 * unit :
                 * offset :
                 * price :
                 * name :
                 * fee :
                 */
                var unit: String = ""
                var offset: Float = 0f
                var price: Float = 0f
                var name: String = ""
                var fee: Float = 0f
            }
        }
    }
}
