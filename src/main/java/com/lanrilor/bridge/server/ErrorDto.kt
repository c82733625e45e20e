/*
 * Serializable one-field payload that carries an error message as text.
 */
package com.lanrilor.bridge.server

import kotlinx.serialization.Serializable

@Serializable
data class ErrorDto(val error: String)
