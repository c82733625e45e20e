package com.lanrilor.bridge.uhf

/**
 * Always reports one fixed tag at rssi -52 and never answers native authenticate.
 */
class MockUhfRadio : UhfRadio {
    override fun connect() {}
    override fun inventory(): List<UhfSighting> =
        listOf(UhfSighting("e2801170200012345678abcd", -52))
    override fun nativeAuthenticate(epc: String, challenge: String): String? = null
}
