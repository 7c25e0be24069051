/*
 * Loads a manager's alert thresholds and finds the access rights and history records whose end
 * date falls between now and that many days ahead. Nine threshold slots come from
 * loadAlertSettings. Slot 0 drives the rights query and slots 1 to 8 each drive the history query
 * for one code type. Each match is wrapped in an AlertLoader. Any failure is rethrown as
 * DatabaseException.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Wraps an AlertSource; loads from the database the alerts due for a manager.
 */

public final class AlertLoader extends ContextHolder {
	/**
	 * Private, so only loadAlerts creates instances, one per matching record.
	 */
	private AlertLoader(AlertSource as) {
		super(as);
	}

	public static final int[] loadAlertSettings(User m)
	throws DatabaseException {
		// Every slot starts at -1, meaning the check is off. A manager with no ALERTE row gets all
		// checks disabled.
		int[] r = {-1, -1, -1, -1, -1, -1, -1, -1, -1};

		try {
			PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
                    "SELECT * FROM ALERTE WHERE NO_GEST = ?");

			try {
			ps.setInt(1, m.id);

			ResultSet rset = ps.executeQuery();

			// Only the first matching row is read. Its JDBC columns 3 to 11 fill slots 0 to 8, and
			// the first two columns are skipped.
			if (rset.next()) {
				for (int i = 0; i < 9; i++) {
					r[i] = rset.getInt(i + 3);
				}
			}
			} finally {
				ps.close();
			}
		} catch (Exception e) {
			throw new DatabaseException(e.getMessage());
		}

		return r;
	}

    public static final ContextHolder[] loadAlerts(User m)
            throws DatabaseException {
		Vector result = new Vector();

		try {
			int[] settings = loadAlertSettings(m);
			// settings[0] is a number of days. With 7, rights whose DATE_FIN_DROIT is after now
			// and at most 7 days ahead are returned. Rights must be on a box the manager handles
			// or in a box group the manager owns, and their code type must match that box's.
			if (settings[0] >= 0) {
				PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
                        "SELECT DISTINCT NO_DROIT FROM DROIT, GERE_BOITIER " +
                                "WHERE GERE_BOITIER.NO_GEST = ? " +
                                "AND (DROIT.NO_BOITIER = GERE_BOITIER.NO_BOITIER " +
                                "OR DROIT.NO_GRP_BOITIER " +
                                "IN (SELECT NO_GRP_BOITIER FROM GRP_BOITIER WHERE NO_GEST = ?)) " +
                                "AND DROIT.TYPE_CODE IN (1,2,3,4,5,6,63,64) " +
                                "AND DROIT.TYPE_CODE = GERE_BOITIER.TYPE_CODE " +
                                "AND DROIT.DATE_FIN_DROIT <= ? " +
                                "AND DROIT.DATE_FIN_DROIT > ?;");

				try {
				ps.setInt(1, m.id);
				ps.setInt(2, m.id);
				ps.setTimestamp(3, DateUtil.toTimestamp(new DateTime().plusDays(
                        settings[0])));
				ps.setTimestamp(4, DateUtil.toTimestamp(new DateTime()));

				ResultSet rset = ps.executeQuery();

				while (rset.next()) {
					result.add(new SqlAccessRight(rset.getInt(1)));
				}
				} finally {
					ps.close();
				}
			}

			int[] histTypes = {1, 2, 3, 4, 5, 6, 63, 64};

			// Slot i pairs with histTypes[i - 1]. For example, settings[7] sets the window for
			// type 63 and settings[8] for type 64.
			for (int i = 1; i < 9; i++) {
				if (settings[i] >= 0) {
					PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
                            "SELECT NO_HIST FROM HISTORIQUE, GERE_BOITIER " +
                                    "WHERE GERE_BOITIER.NO_GEST = ? " +
                                    "AND HISTORIQUE.NO_BOITIER = GERE_BOITIER.NO_BOITIER " +
                                    "AND HISTORIQUE.TYPE_CODE = ? " +
                                    "AND GERE_BOITIER.TYPE_CODE = HISTORIQUE.TYPE_CODE " +
                                    "AND HISTORIQUE.DATE_FIN <= ? " +
                                    "AND HISTORIQUE.DATE_FIN > ?");

					try {
					ps.setInt(1, m.id);
					ps.setInt(2, histTypes[i - 1]);
					ps.setTimestamp(3, DateUtil.toTimestamp(new DateTime().plusDays(
                            settings[i])));
					ps.setTimestamp(4, DateUtil.toTimestamp(new DateTime()));

					ResultSet rset = ps.executeQuery();

					while (rset.next()) {
						result.add(new HistoryEntry(rset.getInt(1)));
					}
					} finally {
						ps.close();
					}
				}
			}

			// Order is kept from the Vector: rights come first, then history entries in histTypes
			// order.
			ContextHolder[] alerts = new ContextHolder[result.size()];

			int i = 0;

			for (Enumeration e = result.elements(); e.hasMoreElements();) {
				alerts[i++] = new AlertLoader((AlertSource) e.nextElement());
			}

			return alerts;
		} catch (Exception e) {
			AppLogger.instance.severe(
                    "Impossible de récupérer la liste des alertes !");

			throw new DatabaseException(e.getMessage());
		}
	}
}
