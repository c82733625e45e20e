package com.lanrilor.bridge.uhf

/**
 * A null from nativeAuthenticate makes UhfController substitute the mock response.
 */
interface UhfRadio {
    fun connect()
    fun inventory(): List<UhfSighting>
    /**
     * Attempt device-native authenticate.
     * Returns the response string, or null if not supported — e.g. MockUhfRadio.
     */
    fun nativeAuthenticate(epc: String, challenge: String): String?
}
