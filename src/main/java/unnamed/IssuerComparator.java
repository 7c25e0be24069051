package unnamed;

import java.util.Comparator;

final class IssuerComparator implements Comparator {
    private HistoryDialog sorter;

    IssuerComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // sortDirection[3] selects ascending issuer. If the flag cannot be read, ascending
            // order is used.
            if (this.sorter.sortDirection[3]) {
                return ((ListItem) l1).manager.compareTo(((ListItem) l2).manager);
            } else {
                return ((ListItem) l2).manager.compareTo(((ListItem) l1).manager);
            }
        } catch (Exception ex) {
            return ((ListItem) l1).manager.compareTo(((ListItem) l2).manager);
        }
    }
}
