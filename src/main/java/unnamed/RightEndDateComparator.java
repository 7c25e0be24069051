/*
 * Orders access rights by end date, reading the sort direction from the shared editor's
 * sortDirection[4] on each call. Rights without an end date are grouped at one end of the order.
 */
package unnamed;

import java.util.Comparator;

final class RightEndDateComparator
    implements Comparator
{
    /**
     * Only the editor's sortDirection array is read, so flipping a flag there changes the order of
     * the next sort.
     */
    private AccessRightEditor   options;

    RightEndDateComparator(AccessRightEditor options)
    {
        this.options=options;
    }

    /**
     * A null endDate sorts after the others when ascending and before them when descending.
     */
    public final int compare(Object o1,Object o2)
    {
        try
        {
            // True in sortDirection[4] means ascending; any exception in either branch falls back
            // to ascending.
            if (options.sortDirection[4])
            {
                if (((AccessRight)o1).endDate==null)
                    return ((AccessRight)o2).endDate==null ? 0 : 1;
                else
                if (((AccessRight)o2).endDate==null)
                    return -1;
                else
                    return ((AccessRight)o1).endDate.compareTo(((AccessRight)o2).endDate);
            }
            else
            {
                // Descending swaps the roles of o1 and o2: for a dated o1 and a null o2 this
                // returns 1, which places the undated right first.
                if (((AccessRight)o2).endDate==null)
                    return ((AccessRight)o1).endDate==null ? 0 : 1;
                else
                if (((AccessRight)o1).endDate==null)
                    return -1;
                else
                    return ((AccessRight)o2).endDate.compareTo(((AccessRight)o1).endDate);
            }
        }
        catch (Exception e)
        {
            if (((AccessRight)o1).endDate==null)
                return ((AccessRight)o2).endDate==null ? 0 : 1;
            else
            if (((AccessRight)o2).endDate==null)
                return -1;
            else
                return ((AccessRight)o1).endDate.compareTo(((AccessRight)o2).endDate);
        }
    }
}
