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
            // columnVisible[0] selects ascending user name. If the flag cannot be read, ascending
            // order is used.
            if (this.sorter.columnVisible[0]) {
                return ((ListItem) l1).userName.compareTo(((ListItem) l2).userName);
            } else {
                return ((ListItem) l2).userName.compareTo(((ListItem) l1).userName);
            }
        } catch (Exception ex) {
            return ((ListItem) l1).userName.compareTo(((ListItem) l2).userName);
        }
    }
}
