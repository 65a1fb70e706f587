/*
 * Immutable pair of an integer floor and a text houseNum.
 */
package com.ixvibex.main

data class HouseInfo(
    val floor: Int,
    val houseNum: String
) {
}
