/*
 * Carries one building's page data, mixing numeric fields with counts kept as strings; the nested
 * Banner type serves both the banners list and the single enter entry.
 */
package com.ixvibex.main.request

data class BuildingPageData(
    var recv: Float,
    var recvCount: String,
    var buildingNumber: Int,
    var buildingId: Int,
    var buildingCount: Int,
    var buildingInfo: String,
    var userCount: String,
    var settingCount: String,
    var controlCount: String,
    var freeHouse: Int,
    var overtimePay: Int,
    var notCaculateFee: Int,
    var banners: MutableList<Banner>,
    var enter: Banner,
    var helpPhone: String,
    var sharePath: String,
    var userTip: String,
    var jumpTo: String,
    var msgPrice: Float
) {

    /**
     * Each banner is an id, image and link, all strings.
     */
    data class Banner(
        var id: String,
        var image: String,
        var link: String
    )

}
