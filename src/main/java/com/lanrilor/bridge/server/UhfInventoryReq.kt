/*
 * Serializable request holding an EPC list and a mode; omitted fields default to an empty list and
 * "genuine".
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfInventoryReq(
    val epcs: List<String> = emptyList(),
    val mode: String = "genuine"
)
