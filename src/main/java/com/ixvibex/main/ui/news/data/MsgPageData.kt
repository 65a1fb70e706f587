/*
 * Holds four integer counts, compared and copied by value as a data class.
 */
package com.ixvibex.main.ui.news.data

data class MsgPageData(
    var sysCount: Int,
    var feeCount: Int,
    var contractCount: Int,
    var serverCount: Int
)
