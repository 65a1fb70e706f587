/*
 * A three-level region tree: each province lists its cities, and each city lists its area names;
 * every list defaults to empty.
 */
package com.ixvibex.main.utils

/**
 * 省市区数据（assets/province.json）：省 → 市 → 区。
 */
class ProvinceBean {
    var data: List<Province> = ArrayList()

    class Province {
        var name: String = ""
        var city: List<City> = ArrayList()
    }

    class City {
        var name: String = ""
        var area: List<String> = ArrayList()
    }
}
