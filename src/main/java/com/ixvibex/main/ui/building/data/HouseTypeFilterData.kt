/*
 * Wraps a mutable list of house type strings; equality compares list contents.
 */
package com.ixvibex.main.ui.building.data

data class HouseTypeFilterData(
    var houseTypes: MutableList<String>
)
