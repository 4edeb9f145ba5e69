package com.valvitec.tv;

/**
 * Passes one captured string to a MainActivity routine chosen by kind. Kinds 0 to 5 call static
 * MainActivity methods that update status, show a message, apply a value, handle a result, start a
 * visualizer thread or display text. Any other kind, negative values included, reports a USB sync
 * error.
 */
public final class StringTask implements Runnable {
    public final int kind;

    public final MainActivity activity;

    public final String value;

    /**
     * kind is the last argument but selects the target. The string is forwarded without any null
     * check.
     */
    public StringTask(MainActivity mainActivity, String value, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.value = value;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.updateStatus(this.activity, this.value);
                break;
            case 1:
                MainActivity.showMessage(this.activity, this.value);
                break;
            case 2:
                MainActivity.applyValue(this.activity, this.value);
                break;
            case 3:
                MainActivity.handleResult(this.activity, this.value);
                break;
            case 4:
                MainActivity.startVisualizerThread2(this.activity, this.value);
                break;
            case 5:
                MainActivity.displayText(this.activity, this.value);
                break;
            default:
                MainActivity$syncFromUsb$1.showSyncError(this.activity, this.value);
                break;
        }
    }
}
