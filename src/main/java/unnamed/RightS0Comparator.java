package unnamed;

import java.util.Comparator;

final class RightS0Comparator implements Comparator {

  private AccessRightEditor owner;

  RightS0Comparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // Flag 6 sets the direction: true sorts s0Active ascending, false descending. Any exception
      // falls back to ascending order.
      if (this.owner.sortDirection[6]) {
        return ((AccessRight)o1).s0Active - ((AccessRight)o2).s0Active;
      } else {
        return ((AccessRight)o2).s0Active - ((AccessRight)o1).s0Active;
      }
    } catch (Exception e) {
      return ((AccessRight)o1).s0Active - ((AccessRight)o2).s0Active;
    }
  }

}
