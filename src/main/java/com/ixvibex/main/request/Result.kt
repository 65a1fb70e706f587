/*
 * Wraps a payload of any type T with a string code and message.
 */
package com.ixvibex.main.request

data class Result<T>(
        var code: String,
        var message: String,
        var data: T
)
