package unnamed;

import java.util.Comparator;

final class UserComparator implements Comparator {
    private HistoryDialog sorter;

    UserComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // sortDirection[0] selects ascending user name. If the flag cannot be read, ascending
            // order is used.
            if (this.sorter.sortDirection[0]) {
                return ((ListItem) l1).owner.compareTo(((ListItem) l2).owner);
            } else {
                return ((ListItem) l2).owner.compareTo(((ListItem) l1).owner);
            }
        } catch (Exception ex) {
            return ((ListItem) l1).owner.compareTo(((ListItem) l2).owner);
        }
    }
}
