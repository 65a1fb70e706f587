/*
 * Event holding a list of house type settings, which may be null.
 */
package com.ixvibex.main

data class UpdateHouseTypeEvent(var list:ArrayList<HouseTypeSettingData>?)
