/*
 * Carries a rent result's rentId, which defaults to an empty string.
 */
package com.ixvibex.main.ui.building.data

data class RentHouseResult(
        var rentId: String = ""
)
