package unnamed;

import java.util.Comparator;

final class RightPeriodStartComparator implements Comparator {

  private AccessRightEditor owner;

  RightPeriodStartComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // Flag 10 sets the direction: true sorts periodStartHour ascending, false descending. Any
      // exception falls back to ascending order.
      if (this.owner.sortDirection[10]) {
        return ((AccessRight)o1).periodStartHour - ((AccessRight)o2).periodStartHour;
      } else {
        return ((AccessRight)o2).periodStartHour - ((AccessRight)o1).periodStartHour;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).periodStartHour - ((AccessRight)o2).periodStartHour;
    }
  }

}
