/*
 * Holds a response code, a message and a paged DataBean of list entries; every property defaults
 * to an empty string, zero or an empty list, so MessageRecordData() builds a complete empty
 * instance.
 */
package com.ixvibex.main.ui.building.message.data

import java.util.ArrayList

class MessageRecordData
{
    var code: String=""
    var message: String=""
    var data: DataBean=DataBean()

    class DataBean {
        var totalCount = 0
        var totalPage = 0
        var list=ArrayList<ListBean>()


        data class ListBean (var terminalType: String="",
                            var setupTime: String="",
                            var title: String="",
                            var body: String="")

    }
}
