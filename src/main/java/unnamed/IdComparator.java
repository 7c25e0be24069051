package unnamed;

import java.util.Comparator;

final class IdComparator
    implements Comparator
{
    private AccessRightEditor   options;

    IdComparator(AccessRightEditor options)
    {
        this.options=options;
    }

    /**
     * Requires typeCode to be a CodeType, or the cast throws.
     */
    private int compareIds(AccessRight ac1,AccessRight ac2)
    {
        try
        {
            // True in sortDirection[2] sorts ascending and false descending; any exception falls
            // back to ascending order.
            if (options.sortDirection[2])
                return ((CodeType)ac1.typeCode).compareTo(ac2.typeCode);
            else
                return ((CodeType)ac2.typeCode).compareTo(ac1.typeCode);
        }
        catch (Exception e)
        {
            return ((CodeType)ac1.typeCode).compareTo(ac2.typeCode);
        }
    }

    public final int compare(Object o1,Object o2)
    {
        return compareIds((AccessRight)o1,(AccessRight)o2);
    }
}
