/*
 * Sorts playlist items in ascending order of their order field, using compareValues.
 */
package com.valvitec.tv

import java.util.Comparator

class PlaylistItemOrderComparator : Comparator<PlaylistItem> {
    override fun compare(o1: PlaylistItem, o2: PlaylistItem): Int {
        return compareValues(o1.order, o2.order)
    }

}
