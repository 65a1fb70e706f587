package com.ixvibex.main.utils

/**
 * Request and result codes shared by a screen and the one it opens. extraSetting is the 6 that
 * PropertyConfigActivity returns; the others stay clear of the literal codes used elsewhere.
 */
object TranferBackDefined {
    const val extraSetting = 6
    /**
     * The codes must stay distinct, so the returning screen can be told apart in onActivityResult.
     */
    const val toBillList = 101
    const val toBuildingSetting = 102
    const val toMyBuilding = 103
    const val toMyRenter = 104
}
