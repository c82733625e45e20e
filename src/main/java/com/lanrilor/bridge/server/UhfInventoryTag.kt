/*
 * Serializable tag reading where only epc and rssi are required; antenna and seenCount default to
 * 1, and tid to null.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfInventoryTag(
    val epc: String,
    val rssi: Int,
    val antenna: Int = 1,
    val seenCount: Int = 1,
    val tid: String? = null
)
