package unnamed;

import java.util.Comparator;

final class UserComparator2
    implements Comparator
{
    private AccessRightEditor   options;

    UserComparator2(AccessRightEditor options)
    {
        this.options=options;
    }

    public final int compare(Object o1,Object o2)
    {
        try
        {
            // True in columnVisible[3] sorts ascending by user and false descending; any exception
            // falls back to ascending.
            if (options.columnVisible[3])
                return ((AccessRight)o1).user.compareWith(((AccessRight)o2).user);
            else
                return ((AccessRight)o2).user.compareWith(((AccessRight)o1).user);
        }
        catch (Exception e)
        {
            return ((AccessRight)o1).user.compareWith(((AccessRight)o2).user);
        }
    }
}
