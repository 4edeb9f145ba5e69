package com.valvitec.tv;

/**
 * Maps a kind number onto one action on the captured MainActivity, so one class can stand in for
 * many small callbacks. Kinds 2 to 12 call static MainActivity methods. Kinds 0, 1, 13 and 14 call
 * helpers on MainActivity$ classes for restarting the app, restarting pairing, advancing the
 * playlist and hiding the download overlay. kind is fixed at construction, so an instance performs
 * the same action on every run.
 */
public final class MainTask implements Runnable {
    public final int kind;

    public final MainActivity activity;

    public MainTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity$executeCommand$1.restartApp(this.activity);
                break;
            case 1:
                MainActivity$startPairing$1.restartPairingFlow(this.activity);
                break;
            case 2:
                MainActivity.refreshState(this.activity);
                break;
            case 3:
                MainActivity.hideLoading(this.activity);
                break;
            case 4:
                MainActivity.showLoading(this.activity);
                break;
            case 5:
                MainActivity.updateUi(this.activity);
                break;
            case 6:
                MainActivity.runPlayItem(this.activity);
                break;
            case 7:
                MainActivity.resumePlayback(this.activity);
                break;
            case 8:
                MainActivity.checkConnection(this.activity);
                break;
            case 9:
                MainActivity.reloadContent(this.activity);
                break;
            case 10:
                MainActivity.applyLayout(this.activity);
                break;
            case 11:
                MainActivity.handleWindowFocus(this.activity);
                break;
            case 12:
                MainActivity.restartPlayback(this.activity);
                break;
            case 13:
                MainActivity$onCreate$6$1.advancePlaylist(this.activity);
                break;
            case 14:
                MainActivity$startDownloadWithProgress$1$1.hideDownloadOverlay(this.activity);
                break;
            // Every kind outside 0 to 14, negative values included, advances to the next audio
            // track through the error helper.
            default:
                MainActivity$startNextAudioTrack$2.advanceAudioTrackOnError(this.activity);
                break;
        }
    }
}
