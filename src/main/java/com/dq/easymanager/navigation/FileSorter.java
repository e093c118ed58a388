/*
 * Only names the sort orders; FilelistManager's comparator applies them.
 */
package com.dq.easymanager.navigation;

public class FileSorter {
    /** Stored by name (FileUtils.saveCategoryOrder); its index is FileUtils.orderToInt's. */
    public enum SortOrder {
        name, size, date, type
    }
}
