package unnamed;

import java.util.Comparator;

final class SortFieldDComparator implements Comparator {

  private AccessRightEditor owner;

  SortFieldDComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // Flag 7 sets the direction: true sorts startMonth ascending, false descending. Any
      // exception falls back to ascending order.
      if (this.owner.columnVisible[7]) {
        return ((AccessRight)o1).startMonth - ((AccessRight)o2).startMonth;
      } else {
        return ((AccessRight)o2).startMonth - ((AccessRight)o1).startMonth;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).startMonth - ((AccessRight)o2).startMonth;
    }
  }

}
