/*
 * Serializable item holding a tag EPC and its challenge, with no response field.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfAuthItemReq(
    val epc: String,
    val challenge: String,
)
