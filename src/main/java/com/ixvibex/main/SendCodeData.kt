/*
 * A data class around one mutable flag, with generated equals, hashCode and copy.
 */
package com.ixvibex.main

data class SendCodeData(var isUser: Boolean)
