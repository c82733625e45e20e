/*
 * Serializable health payload with a version string, CapsDto capabilities, URL and port.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class HealthDto(
    val bridgeVersion: String,
    val capabilities: CapsDto,
    val wsUrl: String,
    val port: Int,
)
