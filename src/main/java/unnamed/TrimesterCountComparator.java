package unnamed;

import java.util.Comparator;

final class TrimesterCountComparator implements Comparator {
    private HistoryDialog sorter;

    TrimesterCountComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // Descending periodEndIndex when sortDirection[13] is set, ascending otherwise.
            if (this.sorter.sortDirection[13]) {
                return ((ListItem) l2).periodEndIndex - ((ListItem) l1).periodEndIndex;
            } else {
                return ((ListItem) l1).periodEndIndex - ((ListItem) l2).periodEndIndex;
            }
        } catch (Exception ex) {
            // If the flag cannot be read, descending order is used.
            return ((ListItem) l2).periodEndIndex - ((ListItem) l1).periodEndIndex;
        }
    }
}
