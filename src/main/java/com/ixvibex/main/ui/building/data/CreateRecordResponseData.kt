package com.ixvibex.main.ui.building.data

/**
 * Reply to one meter reading; data.currentTime is the time the server recorded it.
 */
class CreateRecordResponseData {
    var code: String? = null
    var message: String? = null
    /**
     * This defaults to an empty DataBean, so currentTime reads as empty when the reply omits data.
     */
    var data: DataBean = DataBean()

    class DataBean {
        var currentTime: String = ""
    }
}
