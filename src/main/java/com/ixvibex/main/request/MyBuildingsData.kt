/*
 * Holds building fields; floorCount, houseCount and sort are Strings, so arithmetic needs parsing
 * first.
 */
package com.ixvibex.main.request

data class MyBuildingsData(
        var buildingId:String,
        var detail:String,
        var remark:String,
        var buildingStatus:String,
        var isHandle:String,
        var floorCount:String,
        var houseCount:String,
        var sort:String
)
