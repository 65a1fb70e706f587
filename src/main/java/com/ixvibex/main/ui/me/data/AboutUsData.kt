/*
 * Holds a help phone number and two WeChat strings, none nullable.
 */
package com.ixvibex.main.ui.me.data

data class AboutUsData (
    var helpPhone: String,
    var wechatId: String,
    var wechatCode : String
)
