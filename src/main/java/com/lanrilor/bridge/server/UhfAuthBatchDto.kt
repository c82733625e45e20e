/*
 * Serializable batch of item results whose source defaults to "device".
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfAuthBatchDto(
    val items: List<UhfAuthItemRes>,
    val source: String = "device",
)
