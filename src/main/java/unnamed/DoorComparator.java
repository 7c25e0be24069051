package unnamed;

import java.util.Comparator;

final class DoorComparator implements Comparator {
    private HistoryDialog sorter;

    DoorComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // sortDirection[1] selects ascending porter order. If the flag cannot be read,
            // ascending order is used.
            if (this.sorter.sortDirection[1]) {
                return ((ListItem) l1).box.compareWith(((ListItem) l2).box);
            } else {
                return ((ListItem) l2).box.compareWith(((ListItem) l1).box);
            }
        } catch (Exception ex) {
            return ((ListItem) l1).box.compareWith(((ListItem) l2).box);
        }
    }
}
