package com.brasavan.sdk.android;

public final class R {

    private R() {
    }
}
