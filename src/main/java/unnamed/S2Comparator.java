package unnamed;

import java.util.Comparator;

/**
 * Orders rows on s2Enabled. sortDirection[10] acts as the direction flag for this column.
 */
final class S2Comparator implements Comparator {
    private HistoryDialog sorter;

    S2Comparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            if (this.sorter.sortDirection[10]) {
                // With the flag set, rows where l1 is active sort after the others.
                if (((ListItem) l1).s2Enabled) {
                    if (((ListItem) l2).s2Enabled) {
                        return 0;
                    }
                    return 1;
                } else {
                    return ((ListItem) l2).s2Enabled ? -1 : 0;
                }
            } else {
                // With the flag clear, the roles of l1 and l2 are swapped, which reverses the
                // order.
                if (((ListItem) l2).s2Enabled) {
                    if (((ListItem) l1).s2Enabled) {
                        return 0;
                    }
                    return 1;
                } else {
                    return ((ListItem) l1).s2Enabled ? -1 : 0;
                }
            }
        } catch (Exception ex) {
            // If reading the flag fails, the flag-set ordering is used.
            if (((ListItem) l1).s2Enabled) {
                if (((ListItem) l2).s2Enabled) {
                    return 0;
                }
                return 1;
            } else {
                return ((ListItem) l2).s2Enabled ? -1 : 0;
            }
        }
    }
}
