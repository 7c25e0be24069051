package unnamed;

import java.util.Comparator;

final class PeriodicityComparator implements Comparator {
    private HistoryDialog sorter;

    PeriodicityComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // Kind 64 rows, shown as weekly, rank above all others. The result is then negated
            // when the column flag is clear.
            final int result
                    = (((ListItem) l1).codeType.number == 64)
                      ? (((ListItem) l2).codeType.number == 64)
                        ? 0
                        : 1
                      : (((ListItem) l2).codeType.number == 64) ? -1 : 0;
            // sortDirection[11] selects the direction for this column.
            if (this.sorter.sortDirection[11]) {
                return result;
            } else {
                return -result;
            }
        } catch (Exception ex) {
            // If the flag cannot be read, the unnegated order is used.
            if (((ListItem) l1).codeType.number == 64) {
                if (((ListItem) l2).codeType.number == 64) {
                    return 0;
                }
                return 1;
            } else {
                return (((ListItem) l2).codeType.number == 64) ? -1 : 0;
            }
        }
    }
}
