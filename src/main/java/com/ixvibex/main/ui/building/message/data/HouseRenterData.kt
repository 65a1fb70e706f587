/*
 * Plain holder for a house's renter details: the constructor assigns each of its eleven values to
 * the matching property. Its parameter order differs from the property order, with liveStatus
 * first and renterCount fifth, so positional callers must follow the constructor rather than the
 * property list.
 */
package com.ixvibex.main.ui.building.message.data

class HouseRenterData {
    var renterCount: String
    var liveStatus: String
    var setupTime: String
    var name: String
    var phoneNumber: String
    var startTime: String
    var endTime: String
    var allowEditSeconds: Long
    var allowEditHours: Int
    var houseNumber: String
    var renters: List<Renter>

    constructor(
        liveStatus: String,
        setupTime: String,
        name: String,
        phoneNumber: String,
        renterCount: String,
        startTime: String,
        endTime: String,
        allowEditSeconds: Long,
        allowEditHours: Int,
        houseNumber: String,
        renters: List<Renter>
    ) {
        this.liveStatus = liveStatus
        this.setupTime = setupTime
        this.name = name
        this.phoneNumber = phoneNumber
        this.renterCount = renterCount
        this.startTime = startTime
        this.endTime = endTime
        this.allowEditSeconds = allowEditSeconds
        this.allowEditHours = allowEditHours
        this.houseNumber = houseNumber
        this.renters = renters
    }



    /**
     * Renter's fields are vals, so a renter cannot be changed after construction, unlike the outer
     * class's vars.
     */
    class Renter constructor(
        val name: String,
        val phoneNumber: String,
        val renterId: Int
    )
}
