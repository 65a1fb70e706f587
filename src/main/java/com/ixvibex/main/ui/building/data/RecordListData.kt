/*
 * Wraps a response code and message with a list of DataBean groups, each holding a list of
 * ListBean records.
 */
package com.ixvibex.main.ui.building.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class RecordListData {
    var code: String? = null
    var message: String? = null
    var data: MutableList<DataBean> = mutableListOf()

    /**
     * Parcelize generates the Parcelable code, and ListBean must also be Parcelable so that list
     * can be written.
     */
    @Parcelize
    data class DataBean(
        var fn: Int, var list: MutableList<ListBean>
    ) : Parcelable {

        @Parcelize
        data class ListBean(
            var num: String = "",
            var id: String = "",
            var current: String = "",
            var last: String = "",
            var ld: String = "",
            var cd: String = "",
            var s: String = "",
            var offset: String = "",
            var len: Int = 0
        ) : Parcelable
    }
}
