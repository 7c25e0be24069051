package unnamed;

import java.util.Comparator;

final class RightStartDateComparator
    implements Comparator
{
    private AccessRightEditor   options;

    RightStartDateComparator(AccessRightEditor options)
    {
        this.options=options;
    }

    public final int compare(Object o1,Object o2)
    {
        try
        {
            // Column 3 is the start date. True in sortDirection[3] sorts ascending and false
            // descending; any exception falls back to ascending.
            if (options.sortDirection[3])
                return ((AccessRight)o1).startDate.compareTo(((AccessRight)o2).startDate);
            else
                return ((AccessRight)o2).startDate.compareTo(((AccessRight)o1).startDate);
        }
        catch (Exception e)
        {
            return ((AccessRight)o1).startDate.compareTo(((AccessRight)o2).startDate);
        }
    }
}
