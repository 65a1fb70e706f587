package com.ixvibex.main

/**
 * 我的楼栋列表（DATA_MY_BUILDINGS 的返回值）。
 * Callers use both the fields and the Java-style accessors, so the fields are @JvmField.
 */
class MyBuildingData {
    var code: String = ""
    var message: String = ""
    var data: DataBean = DataBean()

    /**
     * Each group defaults to an empty list, which stays when the response omits that group, since
     * Gson builds the object with its no-arg constructor.
     */
    class DataBean {
        /**
         * ok : 已添加 / unfinish : 未完成 / waiting : 审核中 / zclose : 未通过
         */
        var ok: ArrayList<BuildingBean> = ArrayList()
        var unfinish: ArrayList<BuildingBean> = ArrayList()
        var waiting: ArrayList<BuildingBean> = ArrayList()
        var zclose: ArrayList<BuildingBean> = ArrayList()

        class BuildingBean {
            @JvmField var buildingId: Int = 0
            @JvmField var sort: Int = 0
            @JvmField var buildingInfo: String = ""
            @JvmField var remark: String = ""
            @JvmField var isDefault: Boolean = false
            @JvmField var floorCount: Int = 0
            @JvmField var houseCount: Int = 0

            fun getBuildingId(): Int = buildingId

            // isIsDefault follows the JavaBean naming of a boolean field isDefault.
            fun isIsDefault(): Boolean = isDefault

            fun setIsDefault(isDefault: Boolean) {
                this.isDefault = isDefault
            }
        }
    }
}
