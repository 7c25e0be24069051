package unnamed;

import java.util.Comparator;

final class SortFieldEComparator implements Comparator {

  private AccessRightEditor owner;

  SortFieldEComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // The direction comes from flag 7: true sorts endMonth ascending, false descending. Any
      // exception falls back to ascending order.
      if (this.owner.columnVisible[7]) {
        return ((AccessRight)o1).endMonth - ((AccessRight)o2).endMonth;
      } else {
        return ((AccessRight)o2).endMonth - ((AccessRight)o1).endMonth;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).endMonth - ((AccessRight)o2).endMonth;
    }
  }

}
