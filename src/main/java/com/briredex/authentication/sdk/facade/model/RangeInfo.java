/*
 * Keeps a read-only list of CardRange entries and answers two questions about it: which range
 * first claims a given pan, and the largest non-zero digit limit across all ranges.
 */
package com.briredex.authentication.sdk.facade.model;

import java.util.Collections;
import java.util.List;

public class RangeInfo {
    final List<CardRange> ranges;

    public RangeInfo() {
        ranges = Collections.emptyList();
    }

    /**
     * Collections.unmodifiableList wraps the given list instead of copying it, so later changes
     * the caller makes to that list show through here; a null list throws NullPointerException.
     */
    public RangeInfo(List<CardRange> ranges) {
        this.ranges = Collections.unmodifiableList(ranges);
    }

    /**
     * Scans in list order and returns the first match, or null when no range matches or the list
     * is empty.
     */
    public CardRange findRange(String pan) {
        for (CardRange range : ranges) {
            if (range.contains(pan)) {
                return range;
            }
        }
        return null;
    }

    /**
     * Each range is queried with 0 as its fallback, and zeros are skipped, so dev is only used
     * when no range reports a limit; for example, limits 16, 0 and 19 give 19, and an empty list
     * gives dev.
     */
    public int getDigitNumberLimit(int dev) {
        int limit = 0;

        for (CardRange range : ranges) {
            int i = range.getDigitNumberLimit(0);
            if (i != 0 && i > limit) {
                limit = i;
            }
        }

        return limit == 0 ? dev : limit;
    }
}
