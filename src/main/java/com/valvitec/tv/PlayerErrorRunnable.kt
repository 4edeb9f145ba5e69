package com.valvitec.tv

// Runnable that resets the error count and moves on to the next item
    internal val MainActivity.playerErrorRunnable: Runnable
        get() = Runnable {
            // Every read of this property builds a new Runnable instance.
            consecutiveErrors = 0
            playNext()
        }
