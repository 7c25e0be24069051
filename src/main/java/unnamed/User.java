package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Utilisateur de la base (table UTILISATEUR) : usager, gestionnaire ou administrateur.
 */
public class User implements Comparable<User> {
	/**
	 * Utilisateurs déjà chargés, partagés avec EntryRefresher. Les recherches passent par
	 * indexOf, donc par equals sur le numéro.
	 */
	static Vector users = new Vector();

	// Rafraîchissement périodique des utilisateurs chargés (base distante).
	static {
		new EntryRefresher().start();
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
