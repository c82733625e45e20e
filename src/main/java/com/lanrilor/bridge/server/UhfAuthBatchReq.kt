/*
 * Serializable batch request whose defaulted fields let decoding accept input omitting any of
 * them.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfAuthBatchReq(
    val items: List<UhfAuthItemReq> = emptyList(),
    val categoryId: String? = null,
    val cloneEpcs: List<String> = emptyList(),
    val mode: String = "genuine",
)
