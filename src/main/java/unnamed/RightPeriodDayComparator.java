package unnamed;

import java.util.Comparator;

final class RightPeriodDayComparator implements Comparator {

  private AccessRightEditor owner;

  RightPeriodDayComparator(AccessRightEditor owner) {
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public final int compare(Object o1, Object o2) {
    int c1 = ((AccessRight)o1).typeCode.number;
    int c2 = ((AccessRight)o2).typeCode.number;

    // Rows with different code types sort by code. Within code type 64 they sort by weekStartDay,
    // otherwise by periodDayIndex. Unlike the other comparators, flag 12 true gives descending order: codes
    // 63 and 64 compare as 1 with the flag set and -1 without it.
    if (c1 == c2) {
      if (c1 == 64) {
        if (this.owner.sortDirection[12]) {
          return ((AccessRight)o2).weekStartDay - ((AccessRight)o1).weekStartDay;
        } else {
          return ((AccessRight)o1).weekStartDay - ((AccessRight)o2).weekStartDay;
        }
      } else {
        if (this.owner.sortDirection[12]) {
          return ((AccessRight)o2).periodDayIndex - ((AccessRight)o1).periodDayIndex;
        } else {
          return ((AccessRight)o1).periodDayIndex - ((AccessRight)o2).periodDayIndex;
        }
      }
    } else {
      if (this.owner.sortDirection[12]) {
        return c2 - c1;
      } else {
        return c1 - c2;
      }
    }
  }

}
