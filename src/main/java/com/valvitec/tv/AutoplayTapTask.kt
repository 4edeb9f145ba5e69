/*
 * Calls tryClickPlayButton every two seconds while pendingAutoplay stays true, and stops after 20
 * attempts counted in the shared IntRef.
 */
package com.valvitec.tv

import kotlin.jvm.internal.Ref

class AutoplayTapTask(private val count: Ref.IntRef, private val activity: MainActivity) : Runnable {
    override fun run() {
        if (count.element < 20 && activity.pendingAutoplay) {
            activity.tryClickPlayButton()
            count.element++
            activity.handler.postDelayed(this, 2000L)
        }
    }
}
