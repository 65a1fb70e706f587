/*
 * Pairs one floor's number with its house count as mutable data.
 */
package com.ixvibex.main.request

data class BuildingFloorData(
    var floorNumber: Int,
    var houseCount: Int
)
