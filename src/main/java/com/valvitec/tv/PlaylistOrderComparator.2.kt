package com.valvitec.tv

class PlaylistOrderComparator : Comparator<PlaylistItem> {
    override fun compare(a: PlaylistItem, b: PlaylistItem): Int {
        // Ascending by order; equal orders give 0, so stable sorts keep input order.
        return compareValues(a.order, b.order)
    }
}
