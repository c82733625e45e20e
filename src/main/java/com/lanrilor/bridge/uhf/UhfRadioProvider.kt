package com.lanrilor.bridge.uhf

import android.content.Context

/**
 * Every call returns a new MockUhfRadio, whatever ctx is passed.
 */
object UhfRadioProvider {
    /** Always returns the mock radio. */
    fun create(ctx: Context): UhfRadio = MockUhfRadio()
}
