package unnamed;

import java.util.Comparator;

final class RightDoorComparator
    implements Comparator
{
    private AccessRightEditor  options;

    RightDoorComparator(AccessRightEditor options)
    {
        this.options=options;
    }

    /**
     * Compares by the shown holder: the box when it is set, otherwise the box group.
     */
    private int compareValues(AccessRight ac1,AccessRight ac2)
    {
        Comparable c1,c2;

        c1=ac1.gateBox==null ? (Comparable)ac1.gateBoxGroup : ac1.gateBox;
        c2=ac2.gateBox==null ? (Comparable)ac2.gateBoxGroup : ac2.gateBox;
        // A box and a group do not compare with each other: groups come first.
        int mixed = c1 instanceof Group == c2 instanceof Group ? 0 : c1 instanceof Group ? -1 : 1;

        try
        {
            // True in sortDirection[1] sorts ascending and false sorts descending; any exception
            // here falls back to ascending.
            if (options.sortDirection[1])
                return mixed != 0 ? mixed : c1.compareTo(c2);
            else
                return mixed != 0 ? -mixed : c2.compareTo(c1);
        }
        catch (Exception e)
        {
            return mixed != 0 ? mixed : c1.compareTo(c2);
        }
    }

    public final int compare(Object o1,Object o2)
    {
        return compareValues((AccessRight)o1,(AccessRight)o2);
    }
}
