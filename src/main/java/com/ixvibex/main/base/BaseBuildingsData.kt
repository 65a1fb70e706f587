/*
 * Gson model of the building-list response: status code, message, and the buildings, each an id
 * plus a label.
 */
package com.ixvibex.main.base

class BaseBuildingsData {
    var code: String = ""
    var message: String = ""
    var data: MutableList<DataBean> = mutableListOf()

    class DataBean {
        var buildingId: Int = -1
        var buildingInfo: String = ""
    }
}
