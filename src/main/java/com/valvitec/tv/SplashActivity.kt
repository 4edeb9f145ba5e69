/*
 * Shows the splash layout, then opens MainActivity and finishes itself after 2000 ms on a
 * main-thread handler.
 */
package com.valvitec.tv

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class SplashActivity : Activity() {

    private val handler = Handler(Looper.getMainLooper())
    private val runnable = Runnable {
        // Skips the launch if the activity is finishing or already destroyed.
        if (!isFinishing && !isDestroyed) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)
        handler.postDelayed(runnable, 2000)
    }

    override fun onDestroy() {
        // Cancels the pending launch once the activity is destroyed.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
