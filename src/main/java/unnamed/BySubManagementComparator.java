/*
 * Orders rows by their sub-management flag: rows without it come before rows with it, and rows
 * with equal flags compare as equal.
 */
package unnamed;

import java.util.Comparator;

final class BySubManagementComparator
    implements Comparator
{
    public final int compare(Object o1,Object o2)
    {
        if (((AuthorizationRow)o1).authorized)
            if (((AuthorizationRow)o2).authorized)
                return 0;
            else
                return 1;
        else
        if (((AuthorizationRow)o2).authorized)
            return -1;
        else
            return 0;
    }
}
