package com.valvitec.tv;

/**
 * Runs one of two static reopen routines for the captured AudienceManager, chosen by selector.
 * Selector 0 takes the disconnect path, and every other value takes the error path.
 */
public final class AudienceTask implements Runnable {
    public final int selector;

    public final AudienceManager audience;

    public AudienceTask(AudienceManager audienceManager, int selector) {
        this.selector = selector;
        this.audience = audienceManager;
    }

    public final void run() {
        switch (selector) {
            case 0:
                AudienceManager$openCamera$2.reopenAfterDisconnect(this.audience);
                break;
            // Any non-zero selector lands here, negative values included, not only 1.
            default:
                AudienceManager$openCamera$2.reopenAfterError(this.audience);
                break;
        }
    }
}
