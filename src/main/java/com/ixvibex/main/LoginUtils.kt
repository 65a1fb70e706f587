package com.ixvibex.main

/**
 * The signed-in session and the current building, shared by every screen for this run.
 * Callers use both the fields and the Java-style accessors.
 */
object LoginUtils {
    /**
     * Empty until a login stores the access token; these values live in memory for this process
     * only.
     */
    @JvmField var TOKEN: String = ""
    @JvmField var BUILDING_ID: Int = 0
    @JvmField var BUILDING_INFO: String = ""
    /**
     * null until setBuildingSettingFlag is called, which is distinct from false.
     */
    @JvmField var buildingSettingFlag: Boolean? = null
    @JvmField var BUILDING_TOTAL: Int = 0
    /** The customer-service phone number. */
    @JvmField var PHONE_NUMBER: String = ""
    /** The points one message costs. */
    @JvmField var MSG_FEE: Float = 0f
    @JvmField var SHARE_PATH: String = ""

    @JvmStatic fun getTOKEN(): String = TOKEN

    @JvmStatic fun setBUILDING_ID(id: Int) {
        BUILDING_ID = id
    }

    @JvmStatic fun setBUILDING_INFO(info: String) {
        BUILDING_INFO = info
    }

    @JvmStatic fun setBuildingSettingFlag(flag: Boolean) {
        buildingSettingFlag = flag
    }
}
