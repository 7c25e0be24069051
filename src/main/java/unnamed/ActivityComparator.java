package unnamed;

import java.util.Comparator;

final class ActivityComparator implements Comparator {
    private HistoryDialog sorter;

    ActivityComparator(final HistoryDialog sorter) {
        this.sorter = sorter;
    }

    @Override
    public final int compare(final Object l1, final Object l2) {
        try {
            // Only kind 67 rows have an activity. Other rows compare as an empty name, so they
            // come first in ascending order.
            final String l1ActivityName = ((ListItem) l1).codeType.number == 67 ?
                                          new SqlActivity(((ListItem) l1).activityId).activityName : "";
            final String l2ActivityName = ((ListItem) l2).codeType.number == 67 ?
                                          new SqlActivity(((ListItem) l2).activityId).activityName : "";
            // sortDirection[14] selects ascending name order.
            if (this.sorter.sortDirection[14]) {
                return l1ActivityName.compareTo(l2ActivityName);
            } else {
                return l2ActivityName.compareTo(l1ActivityName);
            }
        } catch (Exception ex) {
            // If a name lookup throws, descending periodEndIndex order is used instead.
            return ((ListItem) l2).periodEndIndex - ((ListItem) l1).periodEndIndex;
        }
    }
}
