/*
 * Licence parameter for the allowed number of clients: the constructor sets its codec, name and
 * default value, and getLimit returns how many rows the HOSTS table currently holds.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Paramètre de licence spécifiant le nombre de clients autorisés.
 */
public final class ClientLimit extends LicenceParameter {

	public static String secret;

	/**
	 * Constructeur.
	 */
	public ClientLimit() {
		super();
		valueCodec = new Cipher("EF4FBC0C0F3C6C95FAECCDC49BBB22CB", 1601191183);
		parameterName = "clientLimit";
		// Static, so each new instance overwrites it.
		secret = CodeUtils.toRadix(new PreferencesKeyGenerator(
				AppConfig.maxRetries, AppConfig.pageLimit).loadKey(), 16);
		defaultValue = AppConfig.lineLimit;
	}

	/**
	 * Compteur de clients enregistrés.
	 */
	@Override
	public final int getLimit() throws SQLException {
		ResultSet rs = DatabaseManager.getConnection().prepareStatement(
				"SELECT COUNT(*) FROM HOSTS").executeQuery();
		rs.next();
		return rs.getInt(1);
	}
}
