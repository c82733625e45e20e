/*
 * Serializable request whose epc, challenge and categoryId may be omitted (null), and whose mode
 * defaults to "genuine" when absent.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfAuthReq(
    val epc: String? = null,
    val challenge: String? = null,
    val categoryId: String? = null,
    val mode: String = "genuine",
)
