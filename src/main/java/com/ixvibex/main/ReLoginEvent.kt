/*
 * Declares no fields or methods, so only its type distinguishes instances.
 */
package com.ixvibex.main

class ReLoginEvent {
}
