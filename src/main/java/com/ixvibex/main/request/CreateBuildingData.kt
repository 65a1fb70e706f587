package com.ixvibex.main.request

/**
 * 用于创建楼宇返回值的实体类。
 *
 * buildingId：当前创建楼宇的编号。
 */
data class CreateBuildingData(
    val buildingId: Int      // 楼宇建筑Id
)
