/*
 * Runs as a background thread that, while the database is remote, re-reads every user in
 * User.users from the UTILISATEUR table by its id once a minute and applies each row to its user,
 * dropping users that have no row.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;

final class EntryRefresher extends Thread
{
    public final void run()
    {
        PreparedStatement source = null;
        ResultSet result  = null;

        // Runs at minimum priority; when the database is not remote the thread ends at once
        // without looping.
        java.lang.Thread.currentThread().setPriority(java.lang.Thread.MIN_PRIORITY);
        if (!DatabaseManager.remote)
            return;

        // Boucler
        while (true)
        {
            Enumeration users = User.users.elements();

            while (users.hasMoreElements())
            {
                try
                {
                    User currentUser = (User) users.nextElement();

                    // Préparer la requête
                    source = DatabaseManager.getConnection().prepareStatement("SELECT * FROM UTILISATEUR WHERE NO_USER = ?");
                    source.setInt(1, currentUser.id);
                    result = source.executeQuery();

                    if (!result.next())
                        User.users.remove(currentUser);
                    currentUser.applyResult(result);
                }
                catch (Exception e) { }
                finally
                {
                    // Both handles are closed and cleared after each user, so a failed query for
                    // one user is skipped and the next user starts fresh.
                    try { if (result != null) result.close(); } catch (Exception e) { }
                    try { if (source != null) source.close(); } catch (Exception e) { }
                    result = null;
                    source = null;
                }
            }

            // Attendre une minute
            try
            {
                java.lang.Thread.sleep(60*1000);
            }
            catch (Exception e) { }
        }
    }
}
