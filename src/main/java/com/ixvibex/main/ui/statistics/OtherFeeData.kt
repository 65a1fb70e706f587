package com.ixvibex.main.ui.statistics

/**
 * 名称 ： OtherFeeData
 */
data class OtherFeeData(var name: String, var fee: Float)
