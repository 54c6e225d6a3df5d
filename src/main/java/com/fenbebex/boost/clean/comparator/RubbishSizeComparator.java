/*
 * Orders RubbishEntity objects by the value returned from getSize(), largest first, so a sorted
 * list begins with the biggest entry.
 */
package com.fenbebex.boost.clean.comparator;

import java.util.Comparator;

import pelmelix.fg.module.cleanV2.RubbishEntity;

public class RubbishSizeComparator implements Comparator<RubbishEntity> {

    // Sorts by size, largest first
    @Override
    public int compare(RubbishEntity lhs, RubbishEntity rhs) {
        // Equal sizes return 0, so a stable sort such as Collections.sort keeps tied entries in
        // their original order.
        if (lhs.getSize() > rhs.getSize()) {
            return -1;
        } else if (lhs.getSize() == rhs.getSize()) {
            return 0;
        } else {
            return 1;
        }
    }

}
