package unnamed;

import java.util.Comparator;

final class ByDoorkeeperComparator
    implements Comparator
{
    /**
     * Orders rows by their gate box, using compareBox.
     */
    public final int compare(Object o1,Object o2)
    {
        return ((AuthorizationRow)o1).portier.compareBox(((AuthorizationRow)o2).portier);
    }
}
