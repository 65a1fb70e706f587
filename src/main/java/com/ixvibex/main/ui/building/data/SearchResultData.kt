/*
 * Wraps a search response's code and message with a list of house matches.
 */
package com.ixvibex.main.ui.building.data

class SearchResultData {

    var code: String? = null
    var message: String? = null
    var data: MutableList<DataBean> = mutableListOf()

    class DataBean {
        var houseId: String? = null
        var houseNumber: String? = null
        var buildingInfo: String? = null
        // Unlike the other fields, buildingId defaults to 0 instead of null.
        var buildingId: Int = 0
        var renterName: String? = null
    }
}
