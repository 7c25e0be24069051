package unnamed;

import java.util.Comparator;

final class ValidDaysComparator implements Comparator {
    private HistoryDialog sorter;

    ValidDaysComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // Descending validDays when columnVisible[12] is set, ascending otherwise.
            if (this.sorter.columnVisible[12]) {
                return ((ListItem) l2).validDays - ((ListItem) l1).validDays;
            } else {
                return ((ListItem) l1).validDays - ((ListItem) l2).validDays;
            }
        } catch (Exception ex) {
            // If the flag cannot be read, descending order is used.
            return ((ListItem) l2).validDays - ((ListItem) l1).validDays;
        }
    }
}
