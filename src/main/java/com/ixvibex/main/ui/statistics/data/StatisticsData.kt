/*
 * Carries one month's building statistics. As a data class, its equality and copy cover all nine
 * properties, and each one must be passed.
 */
package com.ixvibex.main.ui.statistics.data

data class StatisticsData(
    var month: String,
    var feeDayType: String,
    var monthTotal: Float,
    var monthUnTotal: Float,
    var buildingNumber: String,
    var freeRate: String,
    var houseCount: String,
    var freeCount: String,
    var buildingInfo: String
)
