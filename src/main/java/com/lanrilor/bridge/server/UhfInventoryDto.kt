/*
 * Serializable result holding a list of UhfInventoryTag items and durationMs, with mode defaulting
 * to "genuine".
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfInventoryDto(
    val tags: List<UhfInventoryTag>,
    val durationMs: Int,
    val mode: String = "genuine",
)
