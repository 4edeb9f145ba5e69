package com.valvitec.tv;

import java.io.File;

/**
 * The type of payload depends on kind. Kind 0 expects a File and starts logcat capture into it,
 * and any other kind expects a SplashActivity and opens MainActivity from it.
 */
public final class DispatchTask implements Runnable {
    public final int kind;

    public final Object payload;

    public DispatchTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                LogcatWriter.startLogcat((File)this.payload);
                break;
            default:
                // A payload that is not a SplashActivity makes this cast throw ClassCastException.
                SplashActivity.openMainActivity((SplashActivity)this.payload);
                break;
        }
    }
}
