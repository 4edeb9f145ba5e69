/*
 * Reapplies the current effect only while the visualizer is shown; a null view does nothing.
 */
package com.valvitec.tv

import android.view.View

internal fun MainActivity.refreshVisualizer() {
    if (visualizerView?.visibility == View.VISIBLE) visualizerView?.setEffect(currentVisualEffect)
}
