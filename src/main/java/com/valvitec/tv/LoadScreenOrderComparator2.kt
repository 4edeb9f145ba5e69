/*
 * Compares two playlist items by their order field, with the smallest order first.
 */
package com.valvitec.tv

private class LoadScreenOrderComparator2 : Comparator<PlaylistItem> {
                    override fun compare(a: PlaylistItem, b: PlaylistItem): Int =
                        compareValues(a.order, b.order)
                }
