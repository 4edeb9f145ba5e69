package com.valvitec.tv;

/**
 * Runs a MainActivity action without arguments, selected by kind 0–14. Any other number, negatives
 * and values above 14 included, falls to advanceAudioTrackOnError. A new action needs its own case
 * before default. Existing numbers must keep their meaning, because the number alone selects the
 * action. The task holds no state, so running it twice repeats the action.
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
                MainActivity$executeCommand$1.restartApp((MainActivity) this.activity);
                break;
            case 1:
                MainActivity$startPairing$1.restartPairingFlow((MainActivity) this.activity);
                break;
            case 2:
                MainActivity.refreshState((MainActivity) this.activity);
                break;
            case 3:
                MainActivity.hideLoading((MainActivity) this.activity);
                break;
            case 4:
                MainActivity.showLoading((MainActivity) this.activity);
                break;
            case 5:
                MainActivity.updateUi((MainActivity) this.activity);
                break;
            case 6:
                MainActivity.runPlayItem((MainActivity) this.activity);
                break;
            case 7:
                MainActivity.resumePlayback((MainActivity) this.activity);
                break;
            case 8:
                MainActivity.checkConnection((MainActivity) this.activity);
                break;
            case 9:
                MainActivity.reloadContent((MainActivity) this.activity);
                break;
            case 10:
                MainActivity.applyLayout((MainActivity) this.activity);
                break;
            case 11:
                MainActivity.handleWindowFocus((MainActivity) this.activity);
                break;
            case 12:
                MainActivity.restartPlayback((MainActivity) this.activity);
                break;
            case 13:
                MainActivity$onCreate$6$1.advancePlaylist((MainActivity) this.activity);
                break;
            case 14:
                MainActivity$startDownloadWithProgress$1$1.hideDownloadOverlay((MainActivity) this.activity);
                break;
            default:
                MainActivity$startNextAudioTrack$2.advanceAudioTrackOnError((MainActivity) this.activity);
                break;
        }
    }
}
