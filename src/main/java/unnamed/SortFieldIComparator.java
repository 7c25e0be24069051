package unnamed;

import java.util.Comparator;

final class SortFieldIComparator implements Comparator {

  private AccessRightEditor owner;

  SortFieldIComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // Flag 10 sets the direction: true sorts startHour ascending, false descending. Any
      // exception falls back to ascending order.
      if (this.owner.columnVisible[10]) {
        return ((AccessRight)o1).startHour - ((AccessRight)o2).startHour;
      } else {
        return ((AccessRight)o2).startHour - ((AccessRight)o1).startHour;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).startHour - ((AccessRight)o2).startHour;
    }
  }

}
