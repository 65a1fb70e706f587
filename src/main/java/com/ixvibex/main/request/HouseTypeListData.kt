/*
 * Gson fills this from the by-house-type response: each house type, its floors, and each floor's
 * room numbers. Fields absent from the response keep the empty defaults below.
 */
package com.ixvibex.main.request

/**
 * 按户型查看户数设置（DATA_BY_HOUSE_TYPE_LIST 的返回值）：每个户型下按楼层列出的房号。
 */
class HouseTypeListData {
    var code: String = ""
    var message: String = ""
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var houseType: String = ""
        var floors: List<FloorsBean> = ArrayList()

        class FloorsBean {
            /** fn : 楼层 */
            var fn: Int = 0
            var list: List<ListBean> = ArrayList()

            class ListBean {
                /** num : 房号 */
                var num: String = ""
            }
        }
    }
}
