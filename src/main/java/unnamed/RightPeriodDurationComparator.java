package unnamed;

import java.util.Comparator;

final class RightPeriodDurationComparator implements Comparator {

  private AccessRightEditor owner;

  RightPeriodDurationComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // Flag 11 sets the direction: true sorts periodDurationHours ascending, false descending. Any exception
      // falls back to ascending order.
      if (this.owner.sortDirection[11]) {
        return ((AccessRight)o1).periodDurationHours - ((AccessRight)o2).periodDurationHours;
      } else {
        return ((AccessRight)o2).periodDurationHours - ((AccessRight)o1).periodDurationHours;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).periodDurationHours - ((AccessRight)o2).periodDurationHours;
    }
  }

}
