package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

/**
 * ข้อมูล authentication ของแท็ก UHF: [challenge] และ [response] ของ [epc] พร้อม [source]
 */
@Serializable
data class UhfAuthDto(
    val epc: String,
    val challenge: String,
    val response: String,
    val source: String,
)
