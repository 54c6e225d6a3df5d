/*
 * Orders FileInfo objects by their size field, largest first, so sorting a list with it puts the
 * biggest files at the front.
 */
package com.fenbebex.boost.clean.comparator;

import com.fenbebex.boost.clean.model.FileInfo;

import java.util.Comparator;

public class FileSizeComparator implements Comparator<FileInfo> {

    // Sorts by size, largest first
    @Override
    public int compare(FileInfo lhs, FileInfo rhs) {
        // Comparing directly instead of subtracting means the result never depends on the size
        // difference fitting in an int; equal sizes give 0.
        if (lhs.size > rhs.size) {
            return -1;
        } else if (lhs.size == rhs.size) {
            return 0;
        } else {
            return 1;
        }
    }

}
