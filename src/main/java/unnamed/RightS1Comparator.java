package unnamed;

import java.util.Comparator;

final class RightS1Comparator implements Comparator {

  private AccessRightEditor owner;

  RightS1Comparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // Flag 7 sets the direction: true sorts s1Active ascending, false descending. Any
      // exception falls back to ascending order.
      if (this.owner.sortDirection[7]) {
        return ((AccessRight)o1).s1Active - ((AccessRight)o2).s1Active;
      } else {
        return ((AccessRight)o2).s1Active - ((AccessRight)o1).s1Active;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).s1Active - ((AccessRight)o2).s1Active;
    }
  }

}
