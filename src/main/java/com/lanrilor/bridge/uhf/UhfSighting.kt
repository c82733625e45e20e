package com.lanrilor.bridge.uhf

/**
 * Higher rssi counts as stronger, so -52 beats -70 in readSingleEpc.
 */
data class UhfSighting(val epc: String, val rssi: Int, val tid: String? = null)
