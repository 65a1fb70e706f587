/*
 * Models a response envelope whose data is a list of groups, each pairing an integer fn with a
 * list of entries.
 */
package com.ixvibex.main.ui.building.data

class TimeRecordDatas {
    var code: String? = null
    var message: String? = null
    var data = ArrayList<DataBean>()

    class DataBean {
        var fn = 0
        var list = ArrayList<ListBean>()

        class ListBean {
            var id: String = ""
            var s: String = ""
            var t: String = ""
            var fee: Float = 0f
            var num: String = ""
        }
    }
}
