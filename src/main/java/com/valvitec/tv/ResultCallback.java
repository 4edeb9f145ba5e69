package com.valvitec.tv;

import android.webkit.ValueCallback;

/**
 * Forwards each received value, cast to String, to MainActivity.clickPlayButtonScript. A value of
 * any other type throws.
 */
public final class ResultCallback implements ValueCallback {

    @Override
    public final void onReceiveValue(Object value) {
        MainActivity.clickPlayButtonScript((String) value);
    }
}
