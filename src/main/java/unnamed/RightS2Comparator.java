package unnamed;

import java.util.Comparator;

final class RightS2Comparator implements Comparator {

  private AccessRightEditor owner;

  RightS2Comparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // The direction comes from flag 8, the flag of its column: true sorts s2Active ascending, false descending. Any
      // exception falls back to ascending order.
      if (this.owner.sortDirection[8]) {
        return ((AccessRight)o1).s2Active - ((AccessRight)o2).s2Active;
      } else {
        return ((AccessRight)o2).s2Active - ((AccessRight)o1).s2Active;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).s2Active - ((AccessRight)o2).s2Active;
    }
  }

}
