package unnamed;

import java.util.Comparator;

final class CodeTypeComparator implements Comparator {
    private HistoryDialog sorter;

    CodeTypeComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // sortDirection[2] selects ascending code type. If the flag cannot be read, rows are
            // ordered by porter instead.
            if (this.sorter.sortDirection[2]) {
                return ((ListItem) l1).codeType.compareTo(((ListItem) l2).codeType);
            } else {
                return ((ListItem) l2).codeType.compareTo(((ListItem) l1).codeType);
            }
        } catch (Exception ex) {
            return ((ListItem) l1).box.compareWith(((ListItem) l2).box);
        }
    }
}
