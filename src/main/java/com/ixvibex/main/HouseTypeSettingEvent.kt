/*
 * Wraps a possibly null list of house type entries in an event object.
 */
package com.ixvibex.main

class HouseTypeSettingEvent {
    var mData: ArrayList<HouseTypeSettingData>? = null

    constructor(data: ArrayList<HouseTypeSettingData>?) {
        mData = data
    }
}
