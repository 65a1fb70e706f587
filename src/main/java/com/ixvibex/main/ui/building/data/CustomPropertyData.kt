/*
 * Wraps a single property name in a Kotlin data class.
 */
package com.ixvibex.main.ui.building.data

data class CustomPropertyData(
    var name: String
)
