/*
 * Holds a building's editable location, type, lift flag, floor count and remark.
 */
package com.ixvibex.main.request

data class EditBuildingData(
    var location: String,
    var buildingType: String,
    var hasLift: Boolean,
    var floorCount: Int,
    var remark: String
)
