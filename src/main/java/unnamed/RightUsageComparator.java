package unnamed;

import java.util.Comparator;

final class RightUsageComparator implements Comparator {

  private AccessRightEditor owner;

  RightUsageComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    try {
      // With flag 9 true, active rows are placed after inactive ones; with it false, before them.
      // Two rows with the same usage compare equal. The catch uses the true ordering.
      if (this.owner.sortDirection[9]) {
        if (((AccessRight)o1).multiple) {
          if (((AccessRight)o2).multiple) {
            return 0;
          } else {
            return 1;
          }
        } else {
          return ((AccessRight)o2).multiple ? -1 : 0;
        }
      } else {
        if (((AccessRight)o1).multiple) {
          if (((AccessRight)o2).multiple) {
            return 0;
          } else {
            return -1;
          }
        } else {
          return ((AccessRight)o2).multiple ? 1 : 0;
        }
      }
    } catch (Exception e) {
      if (((AccessRight)o1).multiple) {
        if (((AccessRight)o2).multiple) {
          return 0;
        } else {
          return 1;
        }
      } else {
        return ((AccessRight)o2).multiple ? -1 : 0;
      }
    }
  }

}
