package com.valvitec.tv;

import android.view.View;

/**
 * Routes each click to a static MainActivity handler for the captured activity, passing the
 * clicked view along. Kind 0 goes to onActionClick, and any other kind goes to onViewClick.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;

    public final MainActivity activity;

    public ClickDispatcher(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MainActivity.onActionClick(this.activity, view);
                break;
            default:
                MainActivity.onViewClick(this.activity, view);
                break;
        }
    }
}
