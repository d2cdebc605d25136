/*
 * Maps a regex match to the index where it starts in the input; for example, "b" in "abc" gives 1.
 */
package com.garlevio.mrahotel.ui.trips.active.ongoing

internal object MatchStartIndex : (MatchResult) -> Int {
    override fun invoke(it: MatchResult): Int {
        return it.range.first
    }
}
