package com.ixvibex.main

/**
 * Asks HomeActivity to select a tab: "me" or "news".
 */
data class JumpToFragment(val fragmentName: String)
