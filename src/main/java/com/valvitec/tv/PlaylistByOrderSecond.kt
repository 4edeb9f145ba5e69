package com.valvitec.tv

/**
 * Orders playlist items by their configured position.
 */
private val playlistByOrderSecond=Comparator<PlaylistItem>{a,b->
  compareValues(a.order, b.order)
}
