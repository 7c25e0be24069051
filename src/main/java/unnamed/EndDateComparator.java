package unnamed;

import java.util.Comparator;

final class EndDateComparator implements Comparator {
    private HistoryDialog sorter;

    EndDateComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // sortDirection[5] selects ascending end date. If the flag cannot be read, ascending
            // order is used.
            if (this.sorter.sortDirection[5]) {
                return ((ListItem) l1).endTime.compareTo(((ListItem) l2).endTime);
            } else {
                return ((ListItem) l2).endTime.compareTo(((ListItem) l1).endTime);
            }
        } catch (Exception ex) {
            return ((ListItem) l1).endTime.compareTo(((ListItem) l2).endTime);
        }
    }
}
