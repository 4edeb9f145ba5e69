package com.valvitec.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the splash layout, then opens MainActivity after 2000 ms and finishes. onCreate posts a
 * DispatchTask of kind 1 on a main-looper handler, and that task calls openMainActivity. onDestroy
 * removes the pending task, so a closed splash does not start MainActivity.
 */
public final class SplashActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This one instance is both posted and removed, so removeCallbacks in onDestroy matches the
     * pending task.
     */
    private final Runnable runnable = new DispatchTask(1, this);

    public static void openMainActivity(SplashActivity activity) {
        openMainActivityIfAlive(activity);
    }

    private static final void openMainActivityIfAlive(SplashActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // If the delayed task still runs after the activity has started closing, it is skipped
        // here.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Finishing the splash takes it off the back stack, so pressing back from MainActivity
        // does not return to it.
        activity.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash_screen);
        this.handler.postDelayed(this.runnable, 2000L);
    }

    public void onDestroy() {
        this.handler.removeCallbacks(this.runnable);
        super.onDestroy();
    }
}
