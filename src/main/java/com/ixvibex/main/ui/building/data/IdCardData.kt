/*
 * Holds an identity record's id, name and number, each defaulting to an empty string.
 */
package com.ixvibex.main.ui.building.data

class IdCardData {
    var identityId: String = ""
    var name: String = ""
    var identityNumber: String = ""
}
