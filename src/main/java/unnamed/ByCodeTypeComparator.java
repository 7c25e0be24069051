package unnamed;

import java.util.Comparator;

final class ByCodeTypeComparator
    implements Comparator
{
    /**
     * Requires typeCode to be a CodeType, or the cast throws.
     */
    public final int compare(Object o1,Object o2)
    {
        return ((CodeType)((AuthorizationRow)o1).typeCode).compareTo(((AuthorizationRow)o2).typeCode);
    }
}
