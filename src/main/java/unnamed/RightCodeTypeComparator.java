/*
 * Orders access rights by type code. The direction is read from the editor's sortDirection[2] on
 * every comparison, so changing that flag takes effect on the next sort.
 */
package unnamed;

import java.util.Comparator;

final class RightCodeTypeComparator
    implements Comparator
{
    private AccessRightEditor   options;

    RightCodeTypeComparator(AccessRightEditor options)
    {
        this.options=options;
    }

    private int compareCodeTypes(AccessRight ac1,AccessRight ac2)
    {
        try
        {
            // True in sortDirection[2] sorts ascending and false descending; any exception falls
            // back to ascending order.
            if (options.sortDirection[2])
                return ac1.typeCode.compareTo(ac2.typeCode);
            else
                return ac2.typeCode.compareTo(ac1.typeCode);
        }
        catch (Exception e)
        {
            return ac1.typeCode.compareTo(ac2.typeCode);
        }
    }

    /**
     * Casts both arguments to AccessRight; any other element type throws ClassCastException before
     * the comparison.
     */
    public final int compare(Object o1,Object o2)
    {
        return compareCodeTypes((AccessRight)o1,(AccessRight)o2);
    }
}
