/*
 * Holds login token fields plus a code and message, all as strings.
 */
package com.ixvibex.main.request

data class LoginData(
        var access_token:String,
        var expires_in:String,
        var token_type:String,
        var scope:String,
        var code:String,
        var message:String
)
