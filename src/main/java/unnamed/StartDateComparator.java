package unnamed;

import java.util.Comparator;

final class StartDateComparator implements Comparator {
    private HistoryDialog sorter;

    StartDateComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // sortDirection[4] selects ascending start date. If the flag cannot be read, ascending
            // order is used.
            if (this.sorter.sortDirection[4]) {
                return ((ListItem) l1).startTime.compareTo(((ListItem) l2).startTime);
            } else {
                return ((ListItem) l2).startTime.compareTo(((ListItem) l1).startTime);
            }
        } catch (Exception ex) {
            return ((ListItem) l1).startTime.compareTo(((ListItem) l2).startTime);
        }
    }
}
