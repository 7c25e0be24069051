package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Portier. Représente un portier physique dans la base. Contient ses
 * paramètres et des autres parties associés.
 */
public final class GateBox extends Access {

	public int jbusAddress = -1;
	public boolean connected = false;
	public boolean multiUserMode = false;
	public int versionGab = -1;

	public int interfaceNo = -1;

	/**
	 * Used by load, update and insert for the CLEF and IV columns; values stored in those columns
	 * can only be read back through this same cipher.
	 */
	private static final Cipher cipher = new Cipher(
			"D585BC0B6B13D246A02761ED66F21C8B", 2112753095);
	/**
	 * Shared with CacheRefresher, which reloads and removes entries from another thread. Vector
	 * synchronizes each single call. Lookups use indexOf, so matching goes through equals on a
	 * probe that carries only boxNumber.
	 */
	static Vector cache = new Vector();

	// Rafraîchissement périodique des portiers en cache.
	static {
		// Starts the refresher thread as soon as this class is first loaded.
		new CacheRefresher().start();
	}

	/**
	 * Opérateur de chargement d'un portier donné. Le portier est repris du
	 * cache s'il y est déjà.
	 * 
	 * @param number
	 *            Numéro interne de portier.
	 * @return L'objet correspondant.
	 * @throws ConfigException
	 */
	public static GateBox getBox(int number) throws ConfigException {
		GateBox query = new GateBox();
		query.boxNumber = number;
		GateBox result = null;
		int idx;
		// A hit returns the shared cached object, so every caller sees the same instance and each
		// other's changes.
		synchronized (cache) {
			if ((idx = cache.indexOf(query)) != -1) {
				result = (GateBox) cache.elementAt(idx);
			}
		}
		if (result == null) {
			result = new GateBox();
			// Cached before loading. load sets boxNumber first and then resolves the clone source
			// through getBox, so a chain of clone sources that leads back to this box stops at
			// this same object instead of recursing.
			cache.add(result);
			PreparedStatement request = null;
			try {
				request = DatabaseManager
						.getConnection()
						.prepareStatement("SELECT * FROM BOITIER WHERE NO_BOITIER = ?");
				request.setInt(1, number);
				ResultSet answer = request.executeQuery();
				if (!answer.next()) {
					throw new ConfigException("Numéro de boîtier inexistant");
				}
				result.load(answer);
			} catch (Exception error) {
				// Every failure, including a missing row, surfaces as ConfigException, and only
				// the message is kept.
				cache.remove(result);
				throw new ConfigException(error.getMessage());
			} finally {
				if (request != null) {
					try {
						request.close();
					} catch (SQLException ignored) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Opérateur de chargement d'un portier donnée, identifié par son numéro de
	 * série.
	 * 
	 * @param number
	 *            Numéro de série du portier.
	 * @return Le portier s'il existe.
	 * @throws ConfigException
	 */
	public static final GateBox getBoxBySerial(int number)
			throws ConfigException {
		// Not looked up in or added to the cache, so each call returns a new object. Its clone
		// source still comes from the cache.
		GateBox result = new GateBox();
		try {
			PreparedStatement request = DatabaseManager.getConnection()
					.prepareStatement(
							"SELECT * FROM BOITIER WHERE NO_SERIE = ?");
			request.setInt(1, number);
			ResultSet answer = request.executeQuery();
			if (!answer.next()) {
				throw new ConfigException("Numéro de boîtier inexistant");
			}
			result.load(answer);
		} catch (Exception error) {
			throw new ConfigException(error.getMessage());
		}
		return result;
	}

	/**
	 * Récupères la liste des portiers gérés par un gestionnaire.
	 * 
	 * @param mng
	 *            Gestionnaire concerné.
	 * @return Liste de portiers.
	 * @throws ConfigException
	 */
	public static final Access[] getBoxesForManager(User mng)
			throws ConfigException {
		try {
			PreparedStatement request = DatabaseManager
					.getConnection()
					.prepareStatement(
							"SELECT DISTINCT NO_BOITIER FROM GERE_BOITIER WHERE NO_GEST = ?");
			request.setInt(1, mng.id);
			ResultSet answer = request.executeQuery();
			Vector temp = new Vector();
			while (answer.next()) {
				int n = answer.getInt(1);
				// A NULL box number is skipped, because getInt would have returned 0 for it.
				if (!answer.wasNull()) {
					temp.add(getBox(n));
				}
			}
			// The array is GateBox[] although the method declares Access[], so callers can cast
			// the elements back.
			GateBox[] result = new GateBox[temp.size()];
			int index = 0;
			for (Enumeration en = temp.elements(); en.hasMoreElements();) {
				result[index++] = (GateBox) en.nextElement();
			}
			return result;
		} catch (Exception error) {
			AppLogger.instance
					.severe("Impossible de récupérer la liste des portiers gérés !");
			throw new ConfigException(error.getMessage());
		}
	}

	/**
	 * Récupères la liste des portiers utilisés par un utilisateur.
	 * 
	 * @param mng
	 *            Utilisateur concerné.
	 * @return Liste de portiers.
	 * @throws ConfigException
	 */
	public static final Access[] getBoxesForUser(User mng)
			throws ConfigException {
		try {
			PreparedStatement request = DatabaseManager.getConnection()
					.prepareStatement(
							"SELECT DISTINCT NO_BOITIER FROM DROIT WHERE NO_USER = ?");
			request.setInt(1, mng.id);
			ResultSet answer = request.executeQuery();
			Vector temp = new Vector();
			while (answer.next()) {
				int n = answer.getInt(1);
				// A right given on a box group has a NULL box number: it is skipped here too.
				if (!answer.wasNull()) {
					temp.add(getBox(n));
				}
			}
			GateBox[] result = new GateBox[temp.size()];
			int index = 0;
			for (Enumeration en = temp.elements(); en.hasMoreElements();) {
				result[index++] = (GateBox) en.nextElement();
			}
			return result;
		} catch (Exception error) {
			throw new ConfigException(error.getMessage());
		}
	}

	/**
	 * Chargement d'un portier depuis la base.
	 * 
	 * @param rs
	 *            Ensemble de résultats SQL.
	 * @throws SQLException
	 * @throws DecodeException
	 * @throws ConfigException
	 * @throws LoadException
	 */
	final void load(ResultSet rs) throws SQLException, DecodeException,
			ConfigException, LoadException {
		// Columns are read by position, following the column order of SELECT * on BOITIER. Adding
		// or reordering table columns shifts every index below.
		boxNumber = rs.getInt(1);
		pack = new Pack(rs.getInt(2));
		serialNumber = rs.getInt(3);
		String eKey = rs.getString(4);
		// CLEF holds Base64 of the encrypted key; after this step, key holds Base64 of the raw
		// key. encryptKey() does the reverse before writing.
		byte[] rawKey = cipher.decrypt(Base64Codec.hexToBytes(eKey));
		key = Base64Codec.bytesToHex(rawKey, 0, rawKey.length);
		// IV is stored as an encrypted int.
		iv = cipher.decrypt(rs.getInt(5));
		msg = rs.getString(6);
		boxName = rs.getString(7);
		address = rs.getString(8);
		postalCode = rs.getString(9);
		city = rs.getString(10);
		s0Name = rs.getString(11);
		s1Name = rs.getString(12);
		s2Name = rs.getString(13);
		jChg = rs.getInt(14);
		managerCode = rs.getString(15);
		jbusAddress = rs.getInt(16);
		connected = rs.getBoolean(17);
		multiUserMode = rs.getBoolean(18);
		// wasNull refers to the column read just before it, so each check must directly follow its
		// own getInt.
		int n = rs.getInt(19);
		if (!rs.wasNull()) {
			// Cleared when CLONE_SRC is NULL, so a reload follows the stored value.
			cloneSource = getBox(n);
		} else {
			cloneSource = null;
		}
		// A NULL VERSION_GAB reads as 0, which is what getInt returns for NULL, not -1.
		versionGab = rs.getInt(20);
		interfaceNo = rs.getInt(21);
		if (rs.wasNull()) {
			// -1 means no interface. update and insert write it back as NULL, so the value
			// survives a round trip.
			interfaceNo = -1;
		}
		baseNum = rs.getInt(22);
		if (rs.wasNull()) {
			baseNum = 14;
		}
		mChg = rs.getInt(23);
		if (rs.wasNull()) {
			mChg = 1;
		}
		hDebDad = rs.getInt(24);
		if (rs.wasNull()) {
			hDebDad = 0;
		}
		hFinDad = rs.getInt(25);
		if (rs.wasNull()) {
			hFinDad = 0;
		}
	}

	/**
	 * Supprime ce portier de la base.
	 * 
	 * @throws ConfigException
	 */
	@Override
	public final void delete() throws ConfigException {
		try {
			// Only the row is deleted; the cached object is not removed here.
			Statement request = DatabaseManager.getConnection()
					.createStatement();
			request.executeUpdate("DELETE FROM BOITIER WHERE NO_BOITIER = "
					+ boxNumber);
		} catch (Exception error) {
			AppLogger.instance
					.severe("Impossible de supprimer le portier de la base !");
			throw new ConfigException(error.getMessage());
		}
	}

	/**
	 * Mets à jour ce portier dans la base.
	 * 
	 * @throws ConfigException
	 */
	public final void update() throws ConfigException {
		try {
			PreparedStatement request = DatabaseManager
					.getConnection()
					.prepareStatement(
							"UPDATE BOITIER SET "
									+ "CLEF=?,IV=?,MSG=?,NOM_BOITIER=?,ADRESSE_BOITIER=?,NOM_S0=?,NOM_S1=?,NOM_S2=?,J_CHG=?,CODE_GESTIONNAIRE=?,"
									+ " CP_BOITIER=?, VILLE_BOITIER=?, ADR_JBUS = ?, CONNECTED = ?, MULTI_USER_MODE=?, CLONE_SRC=?, VERSION_GAB = ?, NO_INTERFACE = ?, BASE_NUM = ?, M_CHG = ?, H_DEB_DAD=?, H_FIN_DAD =? "
									+ "WHERE NO_BOITIER= ?;");
			// Runs the raw Base64 key back through the cipher, the inverse of the step in load.
			request.setString(1, encryptKey(key));
			request.setInt(2, cipher.encrypt(iv));
			request.setString(3, msg);
			request.setString(4, boxName);
			request.setString(5, address);
			request.setString(6, s0Name);
			request.setString(7, s1Name);
			request.setString(8, s2Name);
			request.setInt(9, jChg);
			request.setString(10, managerCode);
			request.setString(11, postalCode);
			request.setString(12, city);
			request.setInt(13, jbusAddress);
			request.setBoolean(14, connected);
			request.setBoolean(15, multiUserMode);
			// NULL CLONE_SRC means no clone source, the same rule load reads.
			if (cloneSource == null) {
				request.setNull(16, Types.INTEGER);
			} else {
				request.setInt(16, cloneSource.boxNumber);
			}
			request.setInt(17, versionGab);
			if (interfaceNo == -1) {
				request.setNull(18, Types.INTEGER);
			} else {
				request.setInt(18, interfaceNo);
			}
			request.setInt(19, baseNum);
			request.setInt(20, mChg);
			request.setInt(21, hDebDad);
			request.setInt(22, hFinDad);
			// NO_PACK and NO_SERIE are not written, so they keep their inserted values.
			request.setInt(23, boxNumber);
			request.executeUpdate();
		} catch (Exception error) {
			throw new ConfigException(error.getMessage());
		}
	}

	/**
	 * Insère ce portier dans la base.
	 * 
	 * @throws ConfigException
	 */
	public final void insert() throws ConfigException {
		try {
			// NO_BOITIER is not supplied; the database generates it.
			PreparedStatement request = DatabaseManager.getConnection().prepareStatement("INSERT INTO BOITIER (NO_PACK,NO_SERIE,CLEF,IV,MSG," +
							"NOM_BOITIER,ADRESSE_BOITIER,NOM_S0,NOM_S1,NOM_S2,J_CHG,CODE_GESTIONNAIRE, CP_BOITIER, VILLE_BOITIER, "
									+ "ADR_JBUS, CONNECTED, MULTI_USER_MODE, CLONE_SRC, VERSION_GAB, NO_INTERFACE, BASE_NUM,M_CHG,H_DEB_DAD,H_FIN_DAD) " +
									 "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			request.setInt(1, pack.typeId);
			request.setInt(2, serialNumber);
			request.setString(3, encryptKey(key));
			request.setInt(4, cipher.encrypt(iv));
			request.setString(5, msg);
			request.setString(6, boxName);
			request.setString(7, address);
			request.setString(8, s0Name);
			request.setString(9, s1Name);
			request.setString(10, s2Name);
			request.setInt(11, jChg);
			request.setString(12, managerCode);
			request.setString(13, postalCode);
			request.setString(14, city);
			request.setInt(15, jbusAddress);
			request.setBoolean(16, connected);
			request.setBoolean(17, multiUserMode);
			if (cloneSource == null) {
				request.setNull(18, Types.INTEGER);
			} else {
				request.setInt(18, cloneSource.boxNumber);
			}
			request.setInt(19, versionGab);
			if (interfaceNo == -1) {
				request.setNull(20, Types.INTEGER);
			} else {
				request.setInt(20, interfaceNo);
			}
			request.setInt(21, baseNum);
			request.setInt(22, mChg);
			request.setInt(23, hDebDad);
			request.setInt(24, hFinDad);
			request.executeUpdate();
			// IDENTITY() returns the last identity generated in the session. It must run on the
			// same connection right after the insert, and boxNumber is valid only once this
			// succeeds.
			ResultSet answer = DatabaseManager.getConnection()
					.prepareStatement("CALL IDENTITY();").executeQuery();
			if (!answer.next())
				throw new SQLException("Erreur lors de l'enregitrement");
			boxNumber = answer.getInt(1);
		} catch (Exception error) {
			AppLogger.instance
					.severe("Impossible d'enregistrer le portier dans la base !");
			throw new ConfigException(error.getMessage());
		}
	}

	/**
	 * Obtiens la liste des clones d'un portier donné.
	 * 
	 * @return Liste des numéros de série des clones.
	 * @throws SQLException
	 */
	public final int[] getCloneIds() throws SQLException {
		// Returns the serial numbers (NO_SERIE) of boxes whose CLONE_SRC is this box, not their
		// box numbers. The array is empty when there are none.
		PreparedStatement count = DatabaseManager.getConnection()
				.prepareStatement(
						"SELECT COUNT(*) FROM BOITIER WHERE CLONE_SRC = ?");
		int[] result;
		try {
			count.setInt(1, boxNumber);
			ResultSet answer = count.executeQuery();
			answer.next();
			result = new int[answer.getInt(1)];
		} finally {
			count.close();
		}
		PreparedStatement req = DatabaseManager.getConnection().prepareStatement(
				"SELECT NO_SERIE FROM BOITIER WHERE CLONE_SRC = ?");
		try {
			req.setInt(1, boxNumber);
			ResultSet res = req.executeQuery();
			int i = 0;
			while (res.next()) {
				if (i == result.length) {
					int[] grown = new int[i + 1];
					System.arraycopy(result, 0, grown, 0, i);
					result = grown;
				}
				result[i++] = res.getInt(1);
			}
		} finally {
			req.close();
		}
		return result;
	}

	/**
	 * Obtiens un des plannings valides du portier, et le crée s'il n'existe
	 * pas.
	 * 
	 * @param current
	 *            Si true, c'est le planning en cours, sinon un planning qui
	 *            n'est pas en cours.
	 * @return Objet planning de la base.
	 * @throws SQLException
	 */
	public final Planning getPlanning(boolean current) throws SQLException {
		// Only valid plannings count. If several match, the first row returned is used.
		PreparedStatement request = DatabaseManager
				.getConnection()
				.prepareStatement(
						"SELECT NO_PLANNING FROM PLANNING WHERE BOITIER = ? AND IS_CURRENT = ? AND IS_VALID = TRUE");
		request.setInt(1, boxNumber);
		request.setBoolean(2, current);
		ResultSet answer = request.executeQuery();
		if (!answer.next()) {
			// When none is found, a new planning for this box is inserted and returned, so this
			// call can write to the database.
			Planning plan = new Planning();
			plan.boxId = boxNumber;
			plan.current = current;
			plan.insert();
			return plan;
		} else {
			return new Planning(answer.getInt(1));
		}
	}

	/**
	 * Chiffre une clef encodée en Base64 pour son enregistrement en base.
	 */
	private static final String encryptKey(String enc) throws DecodeException {
		// Base64 of the raw key goes in, and Base64 of the encrypted bytes, the form stored in
		// CLEF, comes out.
		byte[] raw = cipher.encrypt(Base64Codec.hexToBytes(enc));
		return Base64Codec.bytesToHex(raw, 0, raw.length);
	}
}
