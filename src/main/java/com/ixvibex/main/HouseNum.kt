/*
 * Immutable pair of an integer floor and an integer num.
 */
package com.ixvibex.main

data class HouseNum(
    val floor: Int,
    val num: Int
) {
}
