package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Utilisateur de la base (table UTILISATEUR) : usager, gestionnaire ou administrateur.
 */
public class User implements AuthorizationHolder, Comparable<User> {
	/**
	 * Utilisateurs déjà chargés, partagés avec EntryRefresher. Les recherches passent par
	 * indexOf, donc par equals sur le numéro.
	 */
	static Vector users = new Vector();

	/** Photo montrée tant que l'utilisateur n'en a pas (null si l'image manque). */
	public static ImageIcon defaultPhoto = null;

	// Rafraîchissement périodique des utilisateurs chargés (base distante).
	static {
		new EntryRefresher().start();
		URL url = Thread.currentThread().getContextClassLoader().getResource("Icones/photo.gif");
		if (url != null)
			defaultPhoto = new ImageIcon(url);
	}

	public int id = 0;
	public int ownerId = 0;
	public String civility = "", lastName = "", firstName = "", address = "", postalCode = "", city = "",
			company = "", phone = "", mobilePhone = "";
	public ImageIcon photo = null;
	public String login = "", password = "";
	public boolean editable = false;
	public boolean active = true;
	public boolean locked = false;
	public boolean admin = false;
	public int level = 0;
	public String header = "", closing = "";

	public User() {
	}

	/**
	 * Charge l'utilisateur qui a cet identifiant et ce mot de passe.
	 * @throws SQLException s'il n'y en a pas
	 */
	public User(String login, String password) throws SQLException {
		if (login == null || login.length() == 0)
			throw new SQLException("Identifiant vide");
		PreparedStatement ps = DatabaseManager.getConnection()
				.prepareStatement("SELECT * FROM UTILISATEUR WHERE LOGIN = ? AND PASSWORD = ?");
		ps.setString(1, login);
		ps.setString(2, password);
		ResultSet rs = ps.executeQuery();
		if (!rs.next())
			throw new SQLException("Login ou mot de passe erroné");
		applyResult(rs);
	}

	/**
	 * Relit l'utilisateur de numéro donné ; l'objet déjà chargé est mis à jour et rendu.
	 */
	public static User getUser(int id) throws SQLException {
		PreparedStatement ps = DatabaseManager.getConnection()
				.prepareStatement("SELECT * FROM UTILISATEUR WHERE NO_USER = ?");
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		if (!rs.next())
			throw new SQLException("Utilisateur " + id + " introuvable");
		User user = new User();
		user.id = id;
		synchronized (users) {
			int idx = users.indexOf(user);
			if (idx != -1)
				user = (User) users.elementAt(idx);
			else
				users.addElement(user);
		}
		user.applyResult(rs);
		return user;
	}

	/**
	 * Lit les utilisateurs dont les numéros sont rendus par la requête, dans son ordre.
	 */
	private static User[] readUsers(PreparedStatement ps) throws SQLException {
		ResultSet rs = ps.executeQuery();
		Vector v = new Vector();
		while (rs.next())
			v.addElement(getUser(rs.getInt(1)));
		return (User[]) v.toArray(new User[v.size()]);
	}

	/**
	 * Utilisateurs créés par ce gestionnaire (lui-même compris s'il se possède, comme
	 * l'administrateur), triés par nom puis prénom.
	 */
	public static User[] listUsers(User manager) throws SQLException {
		PreparedStatement ps = DatabaseManager.getConnection()
				.prepareStatement("SELECT NO_USER FROM UTILISATEUR WHERE NO_GEST = ? ORDER BY NOM, PRENOM");
		ps.setInt(1, manager.id);
		return readUsers(ps);
	}

	/**
	 * Homonymes : utilisateurs de même nom et prénom.
	 */
	public static User[] findByName(String lastName, String firstName) throws SQLException {
		PreparedStatement ps = DatabaseManager.getConnection()
				.prepareStatement("SELECT NO_USER FROM UTILISATEUR WHERE UPPER(NOM) = UPPER(?) AND UPPER(PRENOM) = UPPER(?) ORDER BY NO_USER");
		ps.setString(1, lastName);
		ps.setString(2, firstName);
		return readUsers(ps);
	}

	/**
	 * Utilisateurs qui ont un droit sur le portier, directement ou par leur groupe, pour le
	 * portier ou pour un de ses groupes.
	 */
	public static User[] usersOf(Access box) throws SQLException {
		String onBox = "(NO_BOITIER = ? OR NO_GRP_BOITIER IN (SELECT NO_GRP_BOITIER FROM CONTENIR_GBT WHERE NO_BOITIER = ?))";
		PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
				"SELECT NO_USER FROM UTILISATEUR WHERE NO_USER IN (SELECT NO_USER FROM DROIT WHERE " + onBox
						+ ") OR NO_USER IN (SELECT NO_USER FROM CONTENIR_GRU WHERE NO_GRP_USER IN (SELECT NO_GRP_USER FROM DROIT WHERE "
						+ onBox + ")) ORDER BY NOM, PRENOM");
		for (int i = 1; i <= 4; i++)
			ps.setInt(i, box.boxNumber);
		return readUsers(ps);
	}

	/**
	 * Civilités déjà saisies.
	 */
	public static String[] getCivilities() throws SQLException {
		ResultSet rs = DatabaseManager.getConnection()
				.prepareStatement("SELECT DISTINCT CIVILITE FROM UTILISATEUR WHERE CIVILITE IS NOT NULL AND CIVILITE <> '' ORDER BY CIVILITE")
				.executeQuery();
		Vector v = new Vector();
		while (rs.next())
			v.addElement(rs.getString(1));
		return (String[]) v.toArray(new String[v.size()]);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Remplit l'utilisateur depuis la ligne courante de UTILISATEUR.
	 */
	public void applyResult(ResultSet rs) throws SQLException {
		int i = 0;
		id = rs.getInt(++i);
		ownerId = rs.getInt(++i);
		civility = text(rs.getString(++i));
		lastName = text(rs.getString(++i));
		firstName = text(rs.getString(++i));
		address = text(rs.getString(++i));
		postalCode = text(rs.getString(++i));
		city = text(rs.getString(++i));
		company = text(rs.getString(++i));
		phone = text(rs.getString(++i));
		mobilePhone = text(rs.getString(++i));
		byte[] image = rs.getBytes(++i);
		photo = null;
		if (image != null) {
			try {
				photo = (ImageIcon) new ObjectInputStream(new ByteArrayInputStream(image)).readObject();
			} catch (Exception e) {
				AppLogger.instance.warning("Photo illisible pour l'utilisateur " + id);
			}
		}
		login = text(rs.getString(++i));
		password = text(rs.getString(++i));
		editable = rs.getBoolean(++i);
		active = rs.getBoolean(++i);
		locked = rs.getBoolean(++i);
		admin = rs.getBoolean(++i);
		level = rs.getInt(++i);
		header = text(rs.getString(++i));
		closing = text(rs.getString(++i));
	}

	/**
	 * Enregistre l'utilisateur : insertion s'il n'a pas encore de numéro, mise à jour sinon.
	 */
	public void save() throws SQLException {
		String columns = "NO_GEST = ?, CIVILITE = ?, NOM = ?, PRENOM = ?, ADRESSE = ?, CP = ?, VILLE = ?, SOCIETE = ?, TEL = ?, PORTABLE = ?, PHOTO = ?, LOGIN = ?, PASSWORD = ?, MODIFIABLE = ?, ACTIF = ?, VERROUILLE = ?, ADMIN = ?, NIVEAU = ?, ENTETE = ?, FORMULE = ?";
		PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(id == 0
				? "INSERT INTO UTILISATEUR (NO_GEST, CIVILITE, NOM, PRENOM, ADRESSE, CP, VILLE, SOCIETE, TEL, PORTABLE, PHOTO, LOGIN, PASSWORD, MODIFIABLE, ACTIF, VERROUILLE, ADMIN, NIVEAU, ENTETE, FORMULE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
				: "UPDATE UTILISATEUR SET " + columns + " WHERE NO_USER = ?");
		int i = 0;
		ps.setInt(++i, ownerId);
		ps.setString(++i, civility);
		ps.setString(++i, lastName);
		ps.setString(++i, firstName);
		ps.setString(++i, address);
		ps.setString(++i, postalCode);
		ps.setString(++i, city);
		ps.setString(++i, company);
		ps.setString(++i, phone);
		ps.setString(++i, mobilePhone);
		if (photo == null)
			ps.setNull(++i, Types.LONGVARBINARY);
		else {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(photo);
				out.close();
				ps.setBytes(++i, bytes.toByteArray());
			} catch (java.io.IOException e) {
				throw new SQLException("Photo impossible à enregistrer : " + e.getMessage());
			}
		}
		ps.setString(++i, login);
		ps.setString(++i, password);
		ps.setBoolean(++i, editable);
		ps.setBoolean(++i, active);
		ps.setBoolean(++i, locked);
		ps.setBoolean(++i, admin);
		ps.setInt(++i, level);
		ps.setString(++i, header);
		ps.setString(++i, closing);
		if (id != 0) {
			ps.setInt(++i, id);
			ps.executeUpdate();
			return;
		}
		ps.executeUpdate();
		ResultSet rs = DatabaseManager.getConnection().prepareStatement("CALL IDENTITY();").executeQuery();
		if (!rs.next())
			throw new SQLException("Erreur lors de l'enregistrement de l'utilisateur");
		id = rs.getInt(1);
		users.addElement(this);
	}

	/**
	 * Supprime l'utilisateur et tout ce qui s'y rapporte : droits, appartenances aux groupes,
	 * droits de gestionnaire et alertes. Son historique de codes, reçus comme délivrés, passe à
	 * l'utilisateur supprimé (5), ses utilisateurs et ses groupes à son propre créateur.
	 */
	public void delete() throws SQLException {
		String[] requests = { "DELETE FROM DROIT WHERE NO_USER = ?", "DELETE FROM CONTENIR_GRU WHERE NO_USER = ?",
				"DELETE FROM GERE_BOITIER WHERE NO_GEST = ?", "DELETE FROM GERE_MENU WHERE NO_GEST = ?",
				"DELETE FROM ALERTE WHERE NO_GEST = ?", "UPDATE HISTORIQUE SET NO_GEST = 5 WHERE NO_GEST = ?" };
		for (int i = 0; i < requests.length; i++) {
			PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(requests[i]);
			ps.setInt(1, id);
			ps.executeUpdate();
		}
		CodeHistoryDao.clearUserRecords(this);
		requests = new String[] { "UPDATE UTILISATEUR SET NO_GEST = ? WHERE NO_GEST = ? AND NO_USER <> ?",
				"UPDATE GRP_USER SET NO_GEST = ? WHERE NO_GEST = ?", "UPDATE GRP_BOITIER SET NO_GEST = ? WHERE NO_GEST = ?" };
		for (int i = 0; i < requests.length; i++) {
			PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(requests[i]);
			ps.setInt(1, ownerId);
			ps.setInt(2, id);
			if (i == 0)
				ps.setInt(3, id);
			ps.executeUpdate();
		}
		PreparedStatement ps = DatabaseManager.getConnection().prepareStatement("DELETE FROM UTILISATEUR WHERE NO_USER = ?");
		ps.setInt(1, id);
		ps.executeUpdate();
		users.remove(this);
	}

	/**
	 * Un gestionnaire a des droits de menus (table GERE_MENU).
	 */
	public boolean isManager() throws SQLException {
		PreparedStatement ps = DatabaseManager.getConnection()
				.prepareStatement("SELECT COUNT(*) FROM GERE_MENU WHERE NO_GEST = ?");
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1) > 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof User && ((User) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int compareTo(User other) {
		int c = lastName.compareToIgnoreCase(other.lastName);
		return c != 0 ? c : firstName.compareToIgnoreCase(other.firstName);
	}

	@Override
	public String toString() {
		return (firstName + " " + lastName).trim();
	}
}
