/*
 * Has no members at all; an instance carries nothing beyond its type.
 */
package com.ixvibex.main

class RefreshEvent {
}
