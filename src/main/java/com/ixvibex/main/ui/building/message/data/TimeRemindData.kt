/*
 * Holds a response's code, message and list of reminder entries, with every field defaulting to
 * empty or zero.
 */
package com.ixvibex.main.ui.building.message.data

import java.util.ArrayList

class TimeRemindData {
    var code: String = ""
    var message: String = ""
    var data: ArrayList<DataBean> = arrayListOf()

    class DataBean {
        var remindDay: Int = 0
        var terminalType: String = ""
        var msgType: String = ""
    }
}
