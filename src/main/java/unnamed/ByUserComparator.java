/*
 * Orders rows by manager, delegating to the authorization's own compareTo ordering.
 */
package unnamed;

import java.util.Comparator;

final class ByUserComparator
    implements Comparator
{
    public final int compare(Object o1,Object o2)
    {
        return ((AuthorizationRow)o1).gestionnaire.compareTo(((AuthorizationRow)o2).gestionnaire);
    }
}
