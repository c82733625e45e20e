package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

/**
 * antenna and seenCount default to 1, so input without them still decodes and both read as 1.
 */
@Serializable
data class UhfTagDto(val epc: String, val rssi: Int, val antenna: Int = 1, val seenCount: Int = 1)
