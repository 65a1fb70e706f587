/*
 * Holds one fee line's name, unit price, fee and meter readings as text.
 */
package com.ixvibex.main.ui.statistics

data class FeeData (
    var name :String,
    var UnitPrice :String,
    var fee :String,
    var preCount :String,
    var curCount :String,
    var curTotal :String
)
