/*
 * Wraps a response code and message around a list of entries, each with a title, link and second
 * type.
 */
package com.ixvibex.main.ui.me.data

import java.util.ArrayList

data class HelpCenterData(
    val code: String,
    val message: String,
    val data: DataBean
){
    data class DataBean(
        val list: ArrayList<HelpCenterDataInner>
    ) {
        data class HelpCenterDataInner(
                var title: String,
                var link: String,
                var secondType: String
        )
    }
}
