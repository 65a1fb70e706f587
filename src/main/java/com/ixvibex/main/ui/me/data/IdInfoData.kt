/*
 * Holds identity fields that default to empty strings when left out.
 */
package com.ixvibex.main.ui.me.data

data class IdInfoData(
        var identityId: String = "",
        var name: String = "",
        var identityNumber: String = ""
)
