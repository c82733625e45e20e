/*
 * Carries a token and its expiry as strings, serializable with kotlinx.serialization.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class PairDto(
    val token: String,
    val expiresAt: String,
)
