package com.lanrilor.bridge;

public final class R {
    private R() {}
}
