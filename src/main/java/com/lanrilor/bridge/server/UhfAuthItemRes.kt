/*
 * Serializable item holding an EPC, challenge and response; unlike UhfAuthDto, it has no source
 * field.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class UhfAuthItemRes(
    val epc: String,
    val challenge: String,
    val response: String,
)
