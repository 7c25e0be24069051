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
            // Descending dayScheduleIndex when sortDirection[12] is set, ascending otherwise.
            if (this.sorter.sortDirection[12]) {
                return ((ListItem) l2).dayScheduleIndex - ((ListItem) l1).dayScheduleIndex;
            } else {
                return ((ListItem) l1).dayScheduleIndex - ((ListItem) l2).dayScheduleIndex;
            }
        } catch (Exception ex) {
            // If the flag cannot be read, descending order is used.
            return ((ListItem) l2).dayScheduleIndex - ((ListItem) l1).dayScheduleIndex;
        }
    }
}
