package unnamed;

import java.util.Comparator;

final class RightDelayComparator implements Comparator {

  private AccessRightEditor owner;

  RightDelayComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // Flag 5 sets the direction: true sorts delayDays ascending, false descending. Any exception
      // falls back to ascending order.
      if (this.owner.sortDirection[5]) {
        return ((AccessRight)o1).delayDays - ((AccessRight)o2).delayDays;
      } else {
        return ((AccessRight)o2).delayDays - ((AccessRight)o1).delayDays;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).delayDays - ((AccessRight)o2).delayDays;
    }
  }

}
