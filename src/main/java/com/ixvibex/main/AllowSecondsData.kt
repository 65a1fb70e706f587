/*
 * Wraps a single mutable Long count of seconds named allowEditSeconds.
 */
package com.ixvibex.main

data class AllowSecondsData(
    var allowEditSeconds: Long
)
