/*
 * Orders JunkItem objects by their size field, largest first, so a sorted list of junk entries
 * starts with the biggest one.
 */
package com.fenbebex.boost.clean.comparator;

import com.fenbebex.boost.clean.model.JunkItem;

import java.util.Comparator;

public class JunkSizeComparator implements Comparator<JunkItem> {

    // Sorts by size, largest first
    @Override
    public int compare(JunkItem lhs, JunkItem rhs) {
        // Comparing directly instead of subtracting keeps the result correct however far apart the
        // sizes are; equal sizes give 0.
        if (lhs.size > rhs.size) {
            return -1;
        } else if (lhs.size == rhs.size) {
            return 0;
        } else {
            return 1;
        }
    }

}
