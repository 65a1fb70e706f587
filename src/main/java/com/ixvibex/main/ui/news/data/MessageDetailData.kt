package com.ixvibex.main.ui.news.data

/**
 * One message of DATA_MY_MSG_DETAIL; absent fields stay empty.
 */
data class MessageDetailData(
    var title: String = "",
    var setupTime: String = "",
    var content: String = ""
)
