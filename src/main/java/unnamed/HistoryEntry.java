package unnamed;

import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Cette classe representes une ligne de l'historique
 */
public final class HistoryEntry extends ListItem {

  // clef pour le chiffrement
  private final static Cipher cipher = new Cipher("6165AE6B8853179D78C0CAAB51C01137", -131235249);

  /**
   * Cree un historique vide
   */
  public HistoryEntry() {
  }

  /**
   * Cree un historique avec la ligne desiree
   * @param id
   *            Numero de la ligne d'historique
   * @throws DatabaseException
   *             si la ligne d'historique n'existe pas dans la base de
   *             donnees
   */
  public HistoryEntry(int id) throws DatabaseException {
    // Loads one row by NO_HIST. Any failure, including a missing row, surfaces as DatabaseException
    // carrying only the message.
    try {
      PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
          "SELECT * FROM HISTORIQUE WHERE NO_HIST = ?");
      try {
      ps.setInt(1, id);
      ResultSet rs = ps.executeQuery();

      // Columns are read by position, so this sequence must match the column order of HISTORIQUE
      // and of the UPDATE below. Adding a column shifts every later read.
      if (rs.next()) {
        int i = 0;
        this.id = rs.getInt(++i);
        this.box = GateBox.getBox(rs.getInt(++i));
        this.owner = User.getUser(rs.getInt(++i));
        this.manager = User.getUser(rs.getInt(++i));
        this.codeType = TypeCode.findByNumber(rs.getInt(++i));
        // The stored value is encrypted, then encoded as text. Reading reverses this: decode
        // first, decrypt second.
        this.value = new String(HistoryEntry.cipher.decrypt(
            Base64Codec.hexToBytes(rs.getString(++i))));
        this.date = DateUtil.fromTimestamp(rs.getTimestamp(++i));
        this.unique = rs.getBoolean(++i);
        // COMMANDE packs three flags as bits 1, 2 and 4. For example, 5 means s0Enabled and s2Enabled
        // are set and s1Enabled is clear.
        int flags = rs.getInt(++i);
        this.s0Enabled = (flags & 0x01) != 0;
        this.s1Enabled = (flags & 0x02) != 0;
        this.s2Enabled = (flags & 0x04) != 0;
        this.startTime = DateUtil.fromTimestamp(rs.getTimestamp(++i));
        this.endTime = DateUtil.fromTimestamp(rs.getTimestamp(++i));
        this.alertDelay = rs.getInt(++i);
        this.userIndex = rs.getInt(++i);
        this.dayScheduleIndex = rs.getInt(++i);
        this.periodEndIndex = rs.getInt(++i);
        this.activityId = rs.getInt(++i);
        this.holidaysAllowed = rs.getBoolean(++i);
        this.leavesAllowed = rs.getBoolean(++i);
        this.periodStartHour = rs.getInt(++i);
        this.periodDuration = rs.getInt(++i);
        this.periodDayHour = rs.getInt(++i);
      } else {
        throw new DatabaseException("Ligne innexistante !");
      }
      } finally {
        ps.close();
      }
    } catch (Exception e) {
      throw new DatabaseException(e.getMessage());
    }
  }

  // libellés des jours de la période
  private final static String[] daySchedules = {
    "Du lun. au sam.", "Sam. et dim.", "Du lun. au ven.", "Tous les jours"};

	// libellés des fins de période
	private final static String[] periodEnds = {
		"31 mars", "30 juin", "30 septembre", "31 d\u00e9cembre"
	};


  /* (non-Javadoc)
   * @see unnamed.ListItem#delete()
   */
  @Override
  public final void delete() throws DatabaseException {
    // Deletes by id only; a row that is already gone raises no error.
    try {
      PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
          "DELETE FROM HISTORIQUE WHERE NO_HIST = ?");
      try {
        ps.setInt(1, this.id);
        ps.executeUpdate();
      } finally {
        ps.close();
      }
    } catch (Exception e) {
      throw new DatabaseException(e.getMessage());
    }
  }

  /* (non-Javadoc)
   * @see unnamed.ListItem#update()
   */
  @Override
  public final void update() throws DatabaseException {
    // Overwrites every column except NO_HIST. The parameter order must follow the SET list, with
    // the id last for the WHERE.
    try {
      PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
          "UPDATE HISTORIQUE "
              + "SET NO_BOITIER = ?, NO_USER = ?, NO_GEST = ?, TYPE_CODE = ?, "
              + "VALUE = ?, DATE_DELIVRANCE = ?, USAGE_UNIQUE = ?, COMMANDE = ?, "
              + "DATE_DEBUT = ?, DATE_FIN = ?, DELAI_ALERTE = ?, USER_INDEX = ?, "
              + "JOURS_PERIO = ?, NB_TRIMESTRE = ?, ACTIVITE=?, JR_FERMES_ALLOWED=?,"
              + "CONGES_ALLOWED=?, HEURE_DEBUT_PERIO=?, DUREE_PERIO=?, JOUR_PERIOH=?" + " WHERE NO_HIST = ?");
      try {
      int i = 0;
      ps.setInt(++i, this.box.boxNumber);
      ps.setInt(++i, this.owner.id);
      ps.setInt(++i, this.manager.id);
      ps.setInt(++i, this.codeType.number);
      // getBytes uses the platform default charset, as does new String in the loading constructor.
      // Both sides must agree for the value to round-trip.
      byte[] _v = HistoryEntry.cipher.encrypt(this.value.getBytes());
      ps.setString(++i, Base64Codec.bytesToHex(_v, 0, _v.length));
      // The delivery date is reset to the current time on every update; this.date is never
      // written.
      ps.setTimestamp(++i, DateUtil.toTimestamp(new DateTime()));
      ps.setBoolean(++i, this.unique);
      // Inverse of the bit decoding in the constructor: s1Enabled alone gives 2, all three flags
      // give 7.
      ps.setInt(++i, (this.s0Enabled ? 1 : 0) + (this.s1Enabled ? 2 : 0)
          + (this.s2Enabled ? 4 : 0));
      ps.setTimestamp(++i, DateUtil.toTimestamp(this.startTime));
      ps.setTimestamp(++i, DateUtil.toTimestamp(this.endTime));
      ps.setInt(++i, this.alertDelay);
      ps.setInt(++i, this.userIndex);
      ps.setInt(++i, this.dayScheduleIndex);
      ps.setInt(++i, this.periodEndIndex);
      ps.setInt(++i, this.activityId);
      ps.setBoolean(++i, this.holidaysAllowed);
      ps.setBoolean(++i, this.leavesAllowed);
      ps.setInt(++i, this.periodStartHour);
      ps.setInt(++i, this.periodDuration);
      ps.setInt(++i, this.periodDayHour);
      ps.setInt(++i, this.id);
      ps.executeUpdate();
      } finally {
        ps.close();
      }
    } catch (Exception e) {
      throw new DatabaseException(e.getMessage());
    }
  }

  /**
   * Cree un tableau de lignes d'historique contenant tout l'historique pour un
   * gestionnaire donne
   * @param user
   *            Gestionnaire dont on veut l'historique
   * @return Tableau contenant l'historique du gestionnaire donne
   * @throws DatabaseException
   *             en cas d'erreur pendant l'extraction de l'historique
   */
  public final static ListItem[] loadByManager(User user) throws DatabaseException {
    // Returns only entries whose box and code type both match a GERE_BOITIER row of this manager.
    // Each row is reloaded through the id constructor, which costs one extra query per entry. No
    // rows gives an empty array.
    try {
    	Vector vector = new Vector();

			PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
					"SELECT NO_HIST FROM HISTORIQUE, GERE_BOITIER WHERE "
					+ "GERE_BOITIER.NO_GEST = ? AND HISTORIQUE.NO_BOITIER = GERE_BOITIER.NO_BOITIER "
					+ "AND HISTORIQUE.TYPE_CODE = GERE_BOITIER.TYPE_CODE");

			try {
			ps.setInt(1, user.id);

			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				vector.add(new HistoryEntry(rs.getInt(1)));
			}

			Enumeration iterator = vector.elements();
			int index = 0;
			ListItem[] entries = new ListItem[vector.size()];

			while (iterator.hasMoreElements()) {
				entries[index++] = (ListItem) iterator.nextElement();
			}

			return entries;
			} finally {
				ps.close();
			}
    } catch (Exception e) {
      throw new DatabaseException(e.getMessage());
    }
  }

  /**
   * Encode les champs de la ligne d'historique, les separe par des virgules, et
   * envoie le resultat dans le flux specifie
   * @param out
   *            Flux de sortie sur lequel il faut envoyer les champs de la ligne
   *            d'historique
   */
  public final void printRecord(PrintStream out) {
    // Writes one comma-separated record per call and flushes it. The value is wrapped in single
    // quotes.
    out.print("(" + this.box.serialNumber + ") " + this.box);
    out.print(",");
    out.print(this.owner);
    out.print(",");
    out.print(this.manager);
    out.print(",'");
    out.print(this.value);
    out.print("',");
    out.print(this.date);
    out.print(",");
    out.print(this.unique ? "Unique" : "Multiple");
    out.print(",");
    out.print(this.s0Enabled ? "Activ\u00e9e" : "D\u00e9sactiv\u00e9e");
    out.print(",");
    out.print(this.s1Enabled ? "Activ\u00e9e" : "D\u00e9sactiv\u00e9e");
    out.print(",");
    out.print(this.s2Enabled ? "Activ\u00e9e" : "D\u00e9sactiv\u00e9e");
    out.print(",");
    out.print(this.codeType);
    out.print(",");
    out.print(this.startTime);
    out.print(",");
    out.print(this.endTime);
    out.print(",");
    // Only code type 63 carries day and period-end settings. Their indexes must lie in 0..3,
    // otherwise the lookup throws and the record is left half written.
    out.print((this.codeType.number == 63) ? HistoryEntry.daySchedules[this.dayScheduleIndex]
        : "N/A");
    out.print(",");
    out.print((this.codeType.number == 63) ? HistoryEntry.periodEnds[this.periodEndIndex]
        : "N/A");
    out.print(",");
    try {
      // Only code type 67 has an activity. A failed activity lookup prints an empty field instead
      // of aborting the record.
      SqlActivity a = (this.codeType.number == 67) ? new SqlActivity(this.activityId) : null;
      out.print((a == null) ? "" : a.activityName);
    } catch (Exception e) {
      out.print("");
    }
    out.println();
    out.flush();
  }
}
