package com.ixvibex.main

import java.util.ArrayList

/**
 * Gson response model; lists start empty so a missing data or list field leaves an empty list
 * unless the JSON sets it to null.
 */
class ContractData() {

    /**
     * code : string
     * data : [{"fn":0,"list":[{"id":"string","num":"string","s":"string","t":"string"}]}]
     * message : string
     */
    var code: String? = null
    var message: String? = null

    var data= ArrayList<DataBean>()

    class DataBean {
        /**
         * fn : 0
         * list : [{"id":"string","num":"string","s":"string","t":"string"}]
         */
        var fn: Int = 0
        var list= ArrayList<ListBean>()

        class ListBean {
            /**
             * id : string
             * num : string
             * s : string
             * t : string
             */
            var s: String = ""
            var t: String = ""
            var num: String = ""
            var id: String = ""
        }
    }
}
