/*
 * Applies the activity's current visual effect to its visualizer view, but only while that view is
 * shown.
 */
package com.valvitec.tv

import android.view.View

fun audioUpdateVisualizer(activity: MainActivity) {
    // A null visualizer view compares unequal to VISIBLE, so nothing happens.
    if (activity.visualizerView?.visibility == View.VISIBLE) {
        activity.visualizerView?.setEffect(activity.currentVisualEffect)
    }
}
