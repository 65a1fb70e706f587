/*
 * A plain holder for building data: totals, floors with their floor number and house numbers, and
 * a set of house type entries.
 */
package com.ixvibex.main

class HouseTypeData {
    var total = 0
    var setCount = 0
    var floors: List<FloorsBean>? = null
    var set: MutableList<HouseTypeSettingData> = ArrayList()

    class FloorsBean {
        var floorNumber = 0
        var list: ArrayList<ListBean> = ArrayList()

        class ListBean {
            var houseNumber: String? = null
        }
    }
}
