package com.ixvibex.main

/**
 * Closes every open screen except the one of this simple class name.
 */
data class JumpToActivity(val activityName: String)
