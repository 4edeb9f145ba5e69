package com.valvitec.tv

/**
 * Shows the empty-screen placeholder.
 *
 * Purpose:
 * Delegate to the existing empty-state UI display path.
 */
private fun MainActivity.showEmptyScreenAfterRefresh() {
  // Adds nothing of its own; all empty-state behaviour lives in showEmptyScreen.
  showEmptyScreen()
}
