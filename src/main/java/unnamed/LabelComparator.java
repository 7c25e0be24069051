package unnamed;

import java.util.Comparator;

final class LabelComparator
    implements Comparator
{
    private AccessRightEditor  options;

    LabelComparator(AccessRightEditor options)
    {
        this.options=options;
    }

    /**
     * Compares by the shown text: customLabel when it is set, otherwise label.
     */
    private int compareValues(AccessRight ac1,AccessRight ac2)
    {
        Comparable c1,c2;

        c1=ac1.customLabel==null ? ac1.label : ac1.customLabel;
        c2=ac2.customLabel==null ? ac2.label : ac2.customLabel;

        try
        {
            // True in columnVisible[1] sorts ascending and false sorts descending; any exception
            // here falls back to ascending.
            if (options.columnVisible[1])
                return c1.compareTo(c2);
            else
                return c2.compareTo(c1);
        }
        catch (Exception e)
        {
            return c1.compareTo(c2);
        }
    }

    public final int compare(Object o1,Object o2)
    {
        return compareValues((AccessRight)o1,(AccessRight)o2);
    }
}
