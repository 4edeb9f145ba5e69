/*
 * Reapplies activity.currentVisualEffect to the visualizer view, only when that view exists and is
 * visible.
 */
package com.valvitec.tv

import android.view.View

fun refreshVisualizerEffect(activity: MainActivity) {
    if (activity.visualizerView != null && activity.visualizerView!!.visibility == View.VISIBLE) {
        activity.visualizerView?.setEffect(activity.currentVisualEffect)
    }
}
