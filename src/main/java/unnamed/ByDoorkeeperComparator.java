package unnamed;

import java.util.Comparator;

final class ByDoorkeeperComparator
    implements Comparator
{
    /**
     * Orders rows by their gate box, using compareWith.
     */
    public final int compare(Object o1,Object o2)
    {
        return ((AuthorizationRow)o1).portier.compareWith(((AuthorizationRow)o2).portier);
    }
}
