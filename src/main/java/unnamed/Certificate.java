package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Certificat d'hôte enregistré dans la base.
 */
final class Certificate {

	private int number;
	private String certKey;
	private String status;

	/**
	 * Clef d'un certificat utilisé.
	 */
	private static final String activeMarker = CodeUtils.toRadix(
			new PreferencesKeyGenerator(AppConfig.maxRetries,
					AppConfig.pageLimit).loadKey(), 16);

	/**
	 * Charges tous les certificats depuis la base.
	 * 
	 * @return Liste de certificats.
	 * @throws SQLException
	 */
	public static final Certificate[] loadAll() throws SQLException {
		PreparedStatement select = DatabaseManager.getConnection().prepareStatement(
				"SELECT * FROM CERTIFICATS");
		Vector control = new Vector();
		try {
		ResultSet answer = select.executeQuery();
		while (answer.next()) {
			Certificate cert = new Certificate();
			// Columns are read by position: number, key, status.
			cert.number = answer.getInt(1);
			cert.certKey = answer.getString(2);
			cert.status = answer.getString(3);
			control.add(cert);
		}
		} finally {
			select.close();
		}
		Certificate[] result = new Certificate[control.size()];
		int i = 0;
		for (Enumeration en = control.elements(); en.hasMoreElements();) {
			result[i++] = (Certificate) en.nextElement();
		}
		return result;
	}

	/**
	 * Supprime les hôtes dont la clef n'appartient à aucun certificat.
	 * 
	 * @throws SQLException
	 */
	public static void purgeOrphanHosts() throws SQLException {
		// If any REGKEY in CERTIFICATS is NULL, NOT IN matches no row and nothing is deleted.
		PreparedStatement delete = DatabaseManager
				.getConnection()
				.prepareStatement(
						"delete from hosts where regkey not in (select regkey from certificats);");
		try {
			delete.executeUpdate();
		} finally {
			delete.close();
		}
	}

	/**
	 * Supprime ce certificat et ses hôtes de la base.
	 * 
	 * @throws SQLException
	 */
	public final void delete() throws SQLException {
		// Hosts are deleted first because their subquery reads REGKEY from the certificate row,
		// which the second statement removes.
		PreparedStatement delete1 = DatabaseManager
				.getConnection()
				.prepareStatement(
						"DELETE FROM HOSTS WHERE REGKEY = (SELECT REGKEY FROM CERTIFICATS WHERE NO_CERT = ?)");
		try {
			delete1.setInt(1, number);
			delete1.executeUpdate();
		} finally {
			delete1.close();
		}
		PreparedStatement delete2 = DatabaseManager.getConnection()
				.prepareStatement("DELETE FROM CERTIFICATS WHERE NO_CERT = ?");
		try {
			delete2.setInt(1, number);
			delete2.executeUpdate();
		} finally {
			delete2.close();
		}
	}

	/**
	 * Représentation en chaîne de ce certificat.
	 */
	@Override
	public final String toString() {
		String result = "<HTML>  ";
		if (activeMarker.equals(status))
			result += "<FONT COLOR=#00FF00>";
		result += number + " - ";
		result += "<B><FONT SIZE=4>";
		// certKey must be non-null and at least 5 characters long, or this throws. A dash goes
		// after the fifth character, so ABCDEFG shows as ABCDE-FG.
		result += certKey.substring(0, 5) + "-" + certKey.substring(5);
		result += "</FONT></B>";
		result += "  - <I>" + status;
		return result;
	}
}
