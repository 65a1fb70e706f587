/*
 * Pairs a building's name with its state, both read-only strings.
 */
package com.ixvibex.main

data class BuildingData(val buildingName: String, val state: String)
