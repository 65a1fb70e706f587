/*
 * Holds a paged message list with its totals; each entry keeps timestamps, title, read flag and id
 * as strings.
 */
package com.ixvibex.main.ui.news.data

class MessageData {
    var totalCount = 0
    var totalPage = 0


    var list: ArrayList<ListBean>

    class ListBean {
        var setupTime: String
        var time: String
        var title: String
        var read: String
        var msgId: String

        init {
            setupTime = ""
            time = ""
            title = ""
            // The read flag is text, and new entries start as "false".
            read = "false"
            msgId = ""
        }
    }

    init {
        list = ArrayList()
    }
}
