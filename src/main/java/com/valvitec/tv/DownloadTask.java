package com.valvitec.tv;

/**
 * Passes two ints, an activity and a text to one of two progress displays. Kind 0 shows download
 * progress, and any other kind shows USB sync progress, with the same four values in the same
 * order.
 */
public final class DownloadTask implements Runnable {
    public final int kind;

    public final int firstInt;
    public final int secondInt;

    public final MainActivity activity;

    public final String text;

    /**
     * kind is the last constructor argument but is stored first. The two ints keep their argument
     * order when they are forwarded.
     */
    public DownloadTask(int firstInt, int secondInt, MainActivity mainActivity, String text, int kind) {
        this.kind = kind;
        this.firstInt = firstInt;
        this.secondInt = secondInt;
        this.activity = mainActivity;
        this.text = text;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity$startDownloadWithProgress$1$1.showDownloadProgress(this.firstInt, this.secondInt, this.activity, this.text);
                break;
            default:
                MainActivity$syncFromUsb$1.showSyncProgress(this.firstInt, this.secondInt, this.activity, this.text);
                break;
        }
    }
}
