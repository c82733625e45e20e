/*
 * Serializable request where omitted fields decode as null uid and categoryId, and mode "genuine".
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class NfcReadReq(
    val uid: String? = null,
    val categoryId: String? = null,
    val mode: String = "genuine",
)
