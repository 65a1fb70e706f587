package com.ixvibex.main.ui.building.message.data

/**
 * Every field is a non-null String with no default, so every value must be supplied at
 * construction; data class equality compares all fifteen fields.
 */
data class PersonMessage(
    var setupTime: String,//设立时间
    var name: String,
    var phoneNumber: String,//联系电话
    var identityType: String,//证件类型
    var sex: String,
    var nation: String,//民族
    var address: String,//户籍地
    var number: String,//号码
    var relation: String,//与房主关系
    var marriage: String,//婚否
    var houseAddress: String,//房屋地址
    var culture: String,//文化程度
    var company: String,//工作单位
    var reason: String,//事由
    var birthDay: String,
) {
}
