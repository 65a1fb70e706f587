/*
 * Holds a renter's name, phone number and renter id as mutable properties.
 */
package com.ixvibex.main.ui.building

data class PersonData( var name: String, var phoneNumber: String, var renterId: String )
