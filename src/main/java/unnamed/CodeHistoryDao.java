/*
 * Looks up and records, in the HISTORIQUE table, which value was issued to which user for a gate
 * box, code type, command and validity window, storing every value encrypted through one shared
 * static cipher. The next-index methods scan matching rows and return the caller's own USER_INDEX,
 * or one above the largest index held by other users. The loadOrStore methods return an already
 * recorded value, or insert a new row and return an empty string, so callers can tell reuse from
 * creation. When the gate box is not in multi-user mode, most queries also filter on the command,
 * so the SQL text and parameter binding must change together. The next-index and loadOrStore
 * methods wrap failures in DatabaseException, findUserByValue logs and returns null, and the last
 * three methods let SQLException through.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Ce DAO permet d'accéder aux informations concernant l'historique des codes
 * permettant ainsi de vérifier si un code déjà existant peut être réutilisé ou
 * alors si un nouveau doit être créé
 *
 */
public final class CodeHistoryDao {
    /**
     * Shared by encryptValue and decryptValue for every VALUE column; findUserByValue compares the
     * encrypted form of a value with the stored column, so lookups by value rely on encryptValue
     * giving the same text for the same input.
     */
    private static final Cipher cipher = new Cipher("6165AE6B8853179D78C0CAAB51C01137", -131235249);

    /**
     * Returns the USER_INDEX already recorded for access.user among rows with the same start, box,
     * code type, closed-day and holiday flags and activity, or else one more than the highest
     * index held by other users; for example, others holding 0 and 2 gives 3, and no rows gives 0.
     */
    public static final int nextIndexForUser(AccessRight access, int command, DateTime start)
            throws DatabaseException {
        try {
            // The COMMANDE placeholder is added only outside multi-user mode, and the binding
            // block below tests the same flag; if only one of them changed, every later parameter
            // would land on the wrong column.
            PreparedStatement stmt = DatabaseManager.getConnection()
                    .prepareStatement(
                            "SELECT USER_INDEX, NO_USER FROM HISTORIQUE WHERE " +
                                    "DATE_DEBUT = ? AND NO_BOITIER = ? " +
                                    (!((GateBox) access.gateBox).multiUserMode ? "AND COMMANDE = ? " : "") +
                                    "AND TYPE_CODE = ? AND JR_FERMES_ALLOWED = ? AND CONGES_ALLOWED = ? AND " +
                                    "ACTIVITE = ?"
                    );
            {
                // i follows the placeholder positions, so the optional command shifts the later
                // ones: the type code goes to position 4 outside multi-user mode and to 3 inside
                // it.
                int i = 1;
                stmt.setTimestamp(i++, DateUtil.toTimestamp(start)); // DATETIME de début
                stmt.setInt(i++, access.gateBox.boxNumber); // ID du boitier
                if (!((GateBox) access.gateBox).multiUserMode)
                    stmt.setInt(i++, command); // Pour checker la commande exacte
                stmt.setInt(i++, access.typeCode.number);
                stmt.setBoolean(i++, access.closedDaysAllowed);
                stmt.setBoolean(i++, access.holidaysAllowed);
                // Last placeholder, so the counter is not advanced.
                stmt.setInt(i, access.activityId);
            }
            // Closing the statement also closes this result set under JDBC, so each return path
            // only closes stmt.
            ResultSet set = stmt.executeQuery();
            int index = -1;
            while (set.next()) {
                int userIndex = set.getInt(1);
                // The first row belonging to the user wins, so a user who already has an index
                // keeps getting the same one on every call.
                if (set.getInt(2) == access.user.id) {
                    stmt.close();
                    return userIndex;
                } else {
                    // Rows of other users only raise the running maximum.
                    index = userIndex > index ? userIndex : index;
                }
            }
            stmt.close();
            // index starts at -1, so an empty result yields 0 and otherwise the maximum plus one.
            return ++index;
        } catch (Exception ex) {
            // Any failure, including a ClassCastException when gateBox is not a GateBox, is
            // rethrown as DatabaseException carrying only the original message.
            throw new DatabaseException(ex.getMessage());
        }
    }

    /**
     * Looks for this user's value for the same start, box, code type, activity and day flags;
     * returns the decrypted value if one equals value, or in multi-user mode the first row found,
     * else inserts a new single-use row with key as USER_INDEX and returns an empty string.
     */
    public static final String loadOrStoreActivityValue(AccessRight access, User creator, int command, DateTime start,
            int key, String value) throws DatabaseException {
        // Both start as null so the finally block can close whichever statements were actually
        // prepared.
        PreparedStatement stmt = null, stmt2 = null;
        try {
            stmt = DatabaseManager.getConnection()
                    .prepareStatement(
                            "SELECT VALUE FROM HISTORIQUE WHERE " +
                                    "DATE_DEBUT = ? AND NO_BOITIER = ? AND NO_USER = ? " +
                                    (!((GateBox) access.gateBox).multiUserMode ? "AND COMMANDE = ? " : "") +
                                    "AND TYPE_CODE = ? AND ACTIVITE = ?  AND JR_FERMES_ALLOWED = ? AND CONGES_ALLOWED = ?"
                    );

            {
                // Binding order differs from nextIndexForUser: here the activity comes before the
                // two day flags, matching this query's text.
                int i = 1;
                stmt.setTimestamp(i++, DateUtil.toTimestamp(start));
                stmt.setInt(i++, access.gateBox.boxNumber);
                stmt.setInt(i++, access.user.id);
                if (!((GateBox) access.gateBox).multiUserMode) {
                    stmt.setInt(i++, command); // Pour checker la commande exacte
                }
                stmt.setInt(i++, access.typeCode.number); // Le type de code
                stmt.setInt(i++, access.activityId);
                stmt.setBoolean(i++, access.closedDaysAllowed);
                stmt.setBoolean(i, access.holidaysAllowed);
            }
            ResultSet set = stmt.executeQuery();

            // En mode multi-utilisateur, la première valeur trouvée est reprise
            while (set.next()) {
                final String foundValue;
                // Stored values are encrypted hex, so each row is decrypted before comparison; a
                // row that cannot be decoded raises DecodeException, which the catch below wraps.
                if ((foundValue = decryptValue(set.getString(1))).equals(value) || ((GateBox) access.gateBox).multiUserMode) {
                    stmt.close();
                    return foundValue;
                }
            }
            // Reached when no row matched value and, in multi-user mode, when the query returned
            // no rows at all.
            stmt.close();
            DateTime currentDate = new DateTime();
            // Enregistrement de la valeur
            stmt2 = DatabaseManager.getConnection()
                    .prepareStatement(
                            "INSERT INTO HISTORIQUE " +
                                    "(NO_USER, NO_GEST, NO_BOITIER, VALUE, " +
                                    "DATE_DEBUT, DATE_DELIVRANCE, DELAI_ALERTE, " +
                                    "USER_INDEX, USAGE_UNIQUE, COMMANDE, TYPE_CODE, ACTIVITE, " +
                                    "JR_FERMES_ALLOWED, CONGES_ALLOWED " +
                                    ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            {
                stmt2.setInt(1, access.user.id);
                stmt2.setInt(2, creator.id);
                stmt2.setInt(3, access.gateBox.boxNumber);
                // The value is stored encrypted, which is the form the SELECTs decrypt and
                // findUserByValue compares against.
                stmt2.setString(4, encryptValue(value));
                stmt2.setTimestamp(5, DateUtil.toTimestamp(start));
                stmt2.setTimestamp(6, DateUtil.toTimestamp(currentDate));
                stmt2.setInt(7, -1);
                // The caller's key becomes USER_INDEX, which nextIndexForUser later returns for
                // this user.
                stmt2.setInt(8, key);
                stmt2.setBoolean(9, true);
                // The command is written even in multi-user mode, where the lookup above does not
                // filter on it.
                stmt2.setInt(10, command);
                stmt2.setInt(11, access.typeCode.number);
                stmt2.setInt(12, access.activityId);
                stmt2.setBoolean(13, access.closedDaysAllowed);
                stmt2.setBoolean(14, access.holidaysAllowed);
            }
            stmt2.executeUpdate();
            stmt2.close();
            // An empty string tells the caller that a new row was written rather than an existing
            // value reused.
            return "";
        } catch (Exception ex) {
            throw new DatabaseException(ex.getMessage());
        } finally {
            // The statements may already be closed on the normal path; closeQuietly swallows
            // SQLException so cleanup never replaces the DatabaseException being thrown.
            closeQuietly(stmt);
            closeQuietly(stmt2);
        }
    }

    /**
     * Unlike the other loadOrStore methods, this one always filters on command and the caller's
     * uniqueUse flag, whatever the multi-user mode, and only an exact match is returned; the
     * inserted row gets a five-minute window and no USER_INDEX.
     */
    public static final String loadOrStoreValueByDate(AccessRight access, User creator, boolean uniqueUse,
            int command, DateTime start, String value)
            throws DatabaseException {
        PreparedStatement stmt = null, stmt2 = null;
        try {
            stmt = DatabaseManager.getConnection()
                    .prepareStatement(
                            "SELECT VALUE FROM HISTORIQUE WHERE " +
                                    "DATE_DEBUT = ? AND NO_BOITIER = ? AND NO_USER = ? AND COMMANDE = ?" +
                                    " AND USAGE_UNIQUE = ? AND TYPE_CODE = ?"
                    );
            {
                int i = 1;
                stmt.setTimestamp(i++, DateUtil.toTimestamp(start)); // DATETIME de début
                stmt.setInt(i++, access.gateBox.boxNumber); // ID du boitier
                stmt.setInt(i++, access.user.id);
                stmt.setInt(i++, command); // Pour checker la commande exacte
                stmt.setBoolean(i++, uniqueUse); // code usage unique
                stmt.setInt(i, access.typeCode.number); // Le type de code
            }
            ResultSet set = stmt.executeQuery();

            while (set.next()) {
                final String foundValue;
                // No multi-user shortcut here: a row whose decrypted value differs from value is
                // skipped.
                if ((foundValue = decryptValue(set.getString(1))).equals(value)) {
                    stmt.close();
                    return foundValue;
                }
            }
            stmt.close();
            DateTime currentDate = new DateTime();
            // Enregistrement de la valeur
            stmt2 = DatabaseManager.getConnection()
                    .prepareStatement(
                            "INSERT INTO HISTORIQUE " +
                                    "(NO_BOITIER, NO_USER, NO_GEST, VALUE, DATE_DELIVRANCE, " +
                                    "DATE_DEBUT, DATE_FIN, USAGE_UNIQUE, COMMANDE, TYPE_CODE) " +
                                    "VALUES (?,?,?,?,?,?,?,?,?,?)"
                    );
            {
                stmt2.setInt(1, access.gateBox.boxNumber);
                stmt2.setInt(2, access.user.id);
                stmt2.setInt(3, creator.id);
                stmt2.setString(4, encryptValue(value));
                stmt2.setTimestamp(5, DateUtil.toTimestamp(currentDate));
                stmt2.setTimestamp(6, DateUtil.toTimestamp(start));
                // DATE_FIN is start plus five minutes, so a start of 10:00 stores an end of 10:05.
                stmt2.setTimestamp(7, DateUtil.toTimestamp(start.plusMinutes(5)));
                stmt2.setBoolean(8, uniqueUse);
                stmt2.setInt(9, command);
                stmt2.setInt(10, access.typeCode.number);
            }
            stmt2.executeUpdate();
            stmt2.close();
            return "";
        } catch (Exception ex) {
            throw new DatabaseException(ex.getMessage());
        } finally {
            closeQuietly(stmt);
            closeQuietly(stmt2);
        }
    }

    /**
     * Same rule as nextIndexForUser over rows with the same start, end, box, command, single-use
     * flag, type, period start hour and duration; type code 63 also matches JOURS_PERIO and
     * NB_TRIMESTRE, any other type matches JOUR_PERIOH against weekStartDay instead.
     */
    public static final int nextUserIndexForPeriod(AccessRight access, DateTime startDate, DateTime endDate, int command)
            throws DatabaseException {
        // Starts at -1 so that no matching row yields index 0.
        int index = -1;
        try {
            PreparedStatement stmt;
            if (access.typeCode.number == 63) {
                stmt = DatabaseManager.getConnection()
                        .prepareStatement(
                                "SELECT NO_USER, USER_INDEX FROM HISTORIQUE WHERE " +
                                        "DATE_DEBUT = ? AND DATE_FIN = ? AND NO_BOITIER = ? AND JOURS_PERIO = ? " +
                                        "AND NB_TRIMESTRE = ? AND COMMANDE = ? AND USAGE_UNIQUE = ? AND " +
                                        "TYPE_CODE = ? AND HEURE_DEBUT_PERIO=? AND DUREE_PERIO=?"
                        );
                {
                    int i = 1;
                    stmt.setTimestamp(i++, DateUtil.toTimestamp(startDate)); // DATETIME de début
                    stmt.setTimestamp(i++, DateUtil.toTimestamp(endDate)); // DATETIME de fin
                    stmt.setInt(i++, access.gateBox.boxNumber); // ID du boitier
                    stmt.setInt(i++, access.periodDayIndex); // Jours de validité
                    stmt.setInt(i++, access.trimesterCount); // Nombre de trimestres valides
                    stmt.setInt(i++, command); // Pour checker la commande exacte (même si début et fin)
                    // USAGE_UNIQUE is the inverse of access.multiple, so single-use rows are those
                    // issued when multiple is false.
                    stmt.setBoolean(i++, !access.multiple); // code usage unique
                    stmt.setInt(i++, access.typeCode.number); // Le type de code
                    stmt.setInt(i++, access.periodStartHour); // l'heure de debut de la periode
                    stmt.setInt(i, access.periodDurationHours); // la duree de la periode
                }
            } else {
                stmt = DatabaseManager.getConnection()
                        .prepareStatement(
                                "SELECT NO_USER, USER_INDEX FROM HISTORIQUE WHERE " +
                                        "DATE_DEBUT = ? AND DATE_FIN = ? AND NO_BOITIER = ? " +
                                        "AND COMMANDE = ? AND USAGE_UNIQUE = ? AND TYPE_CODE = ? " +
                                        "AND HEURE_DEBUT_PERIO=? AND DUREE_PERIO=? AND JOUR_PERIOH=?"
                        );
                {
                    int i = 1;
                    stmt.setTimestamp(i++, DateUtil.toTimestamp(startDate)); // DATETIME de début
                    stmt.setTimestamp(i++, DateUtil.toTimestamp(endDate)); // DATETIME de fin
                    stmt.setInt(i++, access.gateBox.boxNumber); // ID du boitier
                    stmt.setInt(i++, command); // Pour checker la commande exacte (même si début et fin)
                    stmt.setBoolean(i++, !access.multiple); // code usage unique
                    stmt.setInt(i++, access.typeCode.number); // Le type de code
                    stmt.setInt(i++, access.periodStartHour);
                    stmt.setInt(i++, access.periodDurationHours);
                    stmt.setInt(i, access.weekStartDay); // Le jour  (code periodique)
                }
            }
            ResultSet set = stmt.executeQuery();
            while (set.next()) {
                if (set.getInt(1) == access.user.id) {
                    int userIndex = set.getInt(2);
                    stmt.close();
                    return userIndex;
                } else {
                    // Rows of other users only raise the maximum; the caller's own row returns its
                    // index at once.
                    index = (index > set.getInt(2)) ? index : set.getInt(2);
                }
            }
            stmt.close();
            return ++index;
        } catch (Exception ex) {
            throw new DatabaseException(ex.getMessage());
        }
    }

    /**
     * Same index rule over rows matching only start, end, box, command, single-use flag and code
     * type, with no period columns.
     */
    public static final int nextUserIndex(AccessRight access, int command, DateTime startDate, DateTime endDate)
            throws DatabaseException {
        int index = -1;
        try {
            PreparedStatement stmt = DatabaseManager.getConnection()
                    .prepareStatement(
                            "SELECT NO_USER, USER_INDEX FROM HISTORIQUE WHERE " +
                                    "DATE_DEBUT = ? AND DATE_FIN = ? AND NO_BOITIER = ? AND " +
                                    "COMMANDE = ? AND USAGE_UNIQUE = ? AND TYPE_CODE = ?"
                    );
            {
                int i = 1;
                stmt.setTimestamp(i++, DateUtil.toTimestamp(startDate)); // DATETIME de début
                stmt.setTimestamp(i++, DateUtil.toTimestamp(endDate)); // DATETIME de fin
                stmt.setInt(i++, access.gateBox.boxNumber); // ID du boitier
                stmt.setInt(i++, command); // Pour checker la commande exacte (même si début et fin)
                stmt.setBoolean(i++, !access.multiple); // code usage unique
                stmt.setInt(i, access.typeCode.number); // Le type de code
            }
            ResultSet set = stmt.executeQuery();
            while (set.next()) {
                if (set.getInt(1) == access.user.id) {
                    int userIndex = set.getInt(2);
                    stmt.close();
                    return userIndex;
                } else {
                    index = (index > set.getInt(2)) ? index : set.getInt(2);
                }
            }
            stmt.close();
            return ++index;
        } catch (Exception ex) {
            // This next-index method logs a severe message before rethrowing.
            AppLogger.instance.severe("Impossible d'obtenir le nombre de codes fréquence déjà délivrés !");
            throw new DatabaseException(ex.getMessage());
        }
    }

    /**
     * Matches both sets of period columns at once, JOURS_PERIO and NB_TRIMESTRE as well as
     * JOUR_PERIOH, plus start, end, box, user, type, single-use flag and, outside multi-user mode,
     * command; returns a stored value or inserts one with the caller's index.
     */
    public static final String loadOrStoreValueForPeriod(AccessRight access, User creator, int command,
            DateTime startDate, DateTime endDate,
            int index, String value)
            throws DatabaseException {
        PreparedStatement stmt = null, stmt2 = null;
        try {

            stmt = DatabaseManager.getConnection()
                    .prepareStatement(
                            "SELECT VALUE FROM HISTORIQUE WHERE " +
                                    "DATE_DEBUT = ? AND DATE_FIN = ? AND " +
                                    "JOURS_PERIO = ? AND NB_TRIMESTRE = ? AND " +
                                    "NO_BOITIER = ? AND NO_USER = ? " +
                                    (!((GateBox) access.gateBox).multiUserMode ? "AND COMMANDE = ? " : "") +
                                    "AND USAGE_UNIQUE = ? AND TYPE_CODE = ? " +
                                    "AND HEURE_DEBUT_PERIO=? AND DUREE_PERIO=? AND JOUR_PERIOH=?"
                    );
            {
                int i = 1;
                stmt.setTimestamp(i++, DateUtil.toTimestamp(startDate));
                stmt.setTimestamp(i++, DateUtil.toTimestamp(endDate)); // DATETIME de fin
                stmt.setInt(i++, access.periodDayIndex);
                stmt.setInt(i++, access.trimesterCount);
                stmt.setInt(i++, access.gateBox.boxNumber); // ID du boitier
                stmt.setInt(i++, access.user.id);
                if (!((GateBox) access.gateBox).multiUserMode) {
                    stmt.setInt(i++, command); // Pour checker la commande exacte
                }
                stmt.setBoolean(i++, !access.multiple);
                stmt.setInt(i++, access.typeCode.number); // Le type de code
                stmt.setInt(i++, access.periodStartHour);
                stmt.setInt(i++, access.periodDurationHours);
                stmt.setInt(i, access.weekStartDay);
            }
            ResultSet set = stmt.executeQuery();

            while (set.next()) {
                final String foundCode;
                // An exact match is returned first; failing that, the next check makes multi-user
                // mode return the first row's value, the same outcome as the combined condition in
                // the other loadOrStore methods.
                if ((foundCode = decryptValue(set.getString(1))).equals(value)) {
                    stmt.close();
                    return foundCode;
                }
                if (((GateBox) access.gateBox).multiUserMode) {
                    stmt.close();
                    return foundCode;
                }
            }
            stmt.close();
            DateTime currentDate = new DateTime();
            // Enregistrement de la valeur
            stmt2 = DatabaseManager.getConnection()
                    .prepareStatement(
                            "INSERT INTO HISTORIQUE " +
                                    "(NO_BOITIER, NO_USER, NO_GEST, VALUE, DATE_DEBUT, DATE_FIN, " +
                                    "DATE_DELIVRANCE, DELAI_ALERTE, JOURS_PERIO, NB_TRIMESTRE, USER_INDEX, " +
                                    "USAGE_UNIQUE, COMMANDE, TYPE_CODE, HEURE_DEBUT_PERIO, DUREE_PERIO, JOUR_PERIOH) " +
                                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                    );
            {
                stmt2.setInt(1, access.gateBox.boxNumber);
                stmt2.setInt(2, access.user.id);
                stmt2.setInt(3, creator.id);
                stmt2.setString(4, encryptValue(value));
                stmt2.setTimestamp(5, DateUtil.toTimestamp(startDate));
                stmt2.setTimestamp(6, DateUtil.toTimestamp(endDate));
                stmt2.setTimestamp(7, DateUtil.toTimestamp(currentDate));
                stmt2.setInt(8, -1);
                stmt2.setInt(9, access.periodDayIndex);
                stmt2.setInt(10, access.trimesterCount);
                // The caller's index is stored as USER_INDEX, which nextUserIndexForPeriod later
                // returns for this user.
                stmt2.setInt(11, index);
                // Single-use is derived from access.multiple here, whereas loadOrStoreValue takes
                // it from its caller.
                stmt2.setBoolean(12, !access.multiple);
                stmt2.setInt(13, command);
                stmt2.setInt(14, access.typeCode.number);
                stmt2.setInt(15, access.periodStartHour);
                stmt2.setInt(16, access.periodDurationHours);
                stmt2.setInt(17, access.weekStartDay);
            }
            stmt2.executeUpdate();
            stmt2.close();
            return ""; // L'ajout s'est bien passé
        } catch (Exception ex) {
            throw new DatabaseException(ex.getMessage());
        } finally {
            closeQuietly(stmt);
            closeQuietly(stmt2);
        }
    }

    /**
     * Matches start, end, box, user, the caller's uniqueUse flag, code type and, outside
     * multi-user mode, command; returns the matching or, in multi-user mode, the first value
     * found, else inserts a row with the caller's index and returns an empty string.
     */
    public static final String loadOrStoreValue(AccessRight access, User creator, boolean uniqueUse, int command,
            DateTime startDate, DateTime endDate, int index, String value)
            throws DatabaseException {
        PreparedStatement stmt = null, stmt2 = null;
        try {

            stmt = DatabaseManager.getConnection()
                    .prepareStatement(
                            "SELECT VALUE FROM HISTORIQUE WHERE " +
                                    "DATE_DEBUT = ? AND DATE_FIN = ? AND " +
                                    "NO_BOITIER = ? AND NO_USER = ? " +
                                    (!((GateBox) access.gateBox).multiUserMode ? "AND COMMANDE = ? " : "") +
                                    "AND USAGE_UNIQUE = ? AND TYPE_CODE = ?"
                    );
            {
                int i = 1;
                stmt.setTimestamp(i++, DateUtil.toTimestamp(startDate));
                stmt.setTimestamp(i++, DateUtil.toTimestamp(endDate)); // DATETIME de fin
                stmt.setInt(i++, access.gateBox.boxNumber); // ID du boitier
                stmt.setInt(i++, access.user.id);
                if (!((GateBox) access.gateBox).multiUserMode) {
                    stmt.setInt(i++, command); // Pour checker la commande exacte
                }
                // uniqueUse comes from the caller instead of access.multiple, and is used both to
                // match and to insert.
                stmt.setBoolean(i++, uniqueUse);
                stmt.setInt(i, access.typeCode.number); // Le type de code
            }
            ResultSet set = stmt.executeQuery();

            while (set.next()) {
                final String foundCode;
                if ((foundCode = decryptValue(set.getString(1))).equals(value) ||
                        ((GateBox) access.gateBox).multiUserMode) {
                    stmt.close();
                    return foundCode;
                }
            }
            stmt.close();
            DateTime currentDate = new DateTime();
            // Enregistrement de la valeur
            stmt2 = DatabaseManager.getConnection()
                    .prepareStatement(
                            "INSERT INTO HISTORIQUE " +
                                    "(NO_USER, NO_GEST, NO_BOITIER, VALUE, DATE_DEBUT, DATE_FIN, " +
                                    "DATE_DELIVRANCE, DELAI_ALERTE, USER_INDEX, USAGE_UNIQUE, " +
                                    "COMMANDE, TYPE_CODE) " +
                                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
            {
                stmt2.setInt(1, access.user.id);
                stmt2.setInt(2, creator.id);
                stmt2.setInt(3, access.gateBox.boxNumber);
                stmt2.setString(4, encryptValue(value));
                stmt2.setTimestamp(5, DateUtil.toTimestamp(startDate));
                stmt2.setTimestamp(6, DateUtil.toTimestamp(endDate));
                stmt2.setTimestamp(7, DateUtil.toTimestamp(currentDate));
                stmt2.setInt(8, -1);
                stmt2.setInt(9, index);
                stmt2.setBoolean(10, uniqueUse);
                stmt2.setInt(11, command);
                stmt2.setInt(12, access.typeCode.number);
            }
            stmt2.executeUpdate();
            stmt2.close();
            return "";
        } catch (Exception ex) {
            throw new DatabaseException(ex.getMessage());
        } finally {
            closeQuietly(stmt);
            closeQuietly(stmt2);
        }
    }

    /*
     * MÉTHODES STATIQUES
     */

    public static final User findUserByValue(String value, DateTime date) {
        // Finds the user a value was issued to by comparing its encrypted form with VALUE: with a
        // null date the row with the latest DATE_DEBUT wins, otherwise a row whose window contains
        // the date, the first one returned if several match; returns null when nothing matches or
        // on any error, which is logged.
        try {
            PreparedStatement stmt;
            if (date == null) {
                // Prends le dernier utilisateur ayant eu le code.
                stmt = DatabaseManager.getConnection()
                        .prepareStatement(
                                "SELECT NO_USER, DATE_DEBUT FROM HISTORIQUE WHERE " +
                                        "VALUE = ? ORDER BY DATE_DEBUT DESC;");

                // The column holds ciphertext, so the search value is encrypted before comparison.
                stmt.setString(1, encryptValue(value));
            } else {
                stmt = DatabaseManager.getConnection()
                        .prepareStatement("SELECT NO_USER " +
                                "FROM HISTORIQUE WHERE VALUE = ? AND DATE_DEBUT <= ? AND DATE_FIN >= ?");
                stmt.setString(1, encryptValue(value));
                // The same instant is bound twice, giving DATE_DEBUT <= date <= DATE_FIN,
                // inclusive at both ends.
                stmt.setTimestamp(2, DateUtil.toTimestamp(date));
                stmt.setTimestamp(3, DateUtil.toTimestamp(date));
            }
            ResultSet set = stmt.executeQuery();
            // Only the first row is read; with a null date the ordering makes it the most recent
            // start.
            if (!set.next()) {
                stmt.close();
                return null;
            }
            int userNumber = set.getInt(1);
            stmt.close();
            // The stored id is resolved through User.getUser.
            return User.getUser(userNumber);
        } catch (Exception ex) {
            AppLogger.instance.severe("Impossible de récupérer l'utilisateur ayant obtenu le code !");
            return null;
        }
    }

    /**
     * Encrypts the platform-default-charset bytes of value and renders the whole result through
     * Base64Codec.bytesToHex; this is the form stored in VALUE and used for lookups, and a null
     * value throws NullPointerException.
     */
    public static final String encryptValue(String value) {
        byte[] bytes;
        // bytes is assigned inside the first argument so its length is ready for the third, since
        // Java evaluates arguments left to right.
        return Base64Codec.bytesToHex(
                bytes = cipher.encrypt(value.getBytes()),
                0,
                bytes.length);
    }

    /*
     * MÉTHODES STATIQUES PRIVÉES
     */

    private static String decryptValue(String value) throws DecodeException {
        // Reverses encryptValue: hex text to bytes, decrypt, then decode with the platform default
        // charset, the same one encryptValue used.
        return new String(cipher.decrypt(Base64Codec.hexToBytes(value)));
    }

    /**
     * Accepts null because a method may fail before preparing its second statement.
     */
    private static void closeQuietly(PreparedStatement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (SQLException ignored) {
        }
    }

    /**
     * Moves every history row of the user to the fixed id 5, as both NO_USER and NO_GEST, so the
     * rows stay but no longer refer to this user.
     */
    public static final void clearUserRecords(User user) throws SQLException {
        PreparedStatement stmt = DatabaseManager.getConnection()
                .prepareStatement("UPDATE HISTORIQUE SET NO_GEST=5, NO_USER=5 WHERE NO_USER = ?");
        stmt.setInt(1, user.id);
        stmt.executeUpdate();
        stmt.close();
    }

    /**
     * Returns the decrypted value of the first row matching box, single-use flag, command and
     * exact start and end, or null when none; the user filter is applied only when uniqueUse is
     * true.
     */
    public static final String findValue(DateTime since, DateTime until, AccessRight access, int command,
            boolean uniqueUse) throws SQLException, DecodeException {
        PreparedStatement stmt = DatabaseManager.getConnection()
                .prepareStatement(
                        new StringBuilder("SELECT VALUE FROM HISTORIQUE WHERE NO_BOITIER=? ")
                                .append(uniqueUse ? "AND NO_USER=? " : " ")
                                .append("AND TYPE_CODE=? AND USAGE_UNIQUE=? AND COMMANDE=? AND DATE_DEBUT=? AND DATE_FIN=?;")
                                .toString()
                );
        {
            int i = 1;
            stmt.setInt(i++, access.gateBox.boxNumber);
            if (uniqueUse) {
                stmt.setInt(i++, access.user.id);
            }
            // The code type is bound as the constant 68, not from access.typeCode.
            stmt.setInt(i++, 68);
            stmt.setBoolean(i++, !access.multiple);
            stmt.setInt(i++, command);
            stmt.setTimestamp(i++, DateUtil.toTimestamp(since));
            stmt.setTimestamp(i, DateUtil.toTimestamp(until));
        }
        ResultSet set = stmt.executeQuery();
        if (!set.next()) {
            stmt.close();
            return null;
        }
        // The value is read before the statement is closed, because closing also closes the result
        // set.
        final String val = set.getString(1);
        stmt.close();
        return decryptValue(val);
    }

    /**
     * Inserts a row directly, with no lookup for an existing value, stamping the issue date with
     * the current time.
     */
    public static final void insertValue(String code, User manager, DateTime activationDate, DateTime deletionDate,
            AccessRight access, int command) throws SQLException {
        PreparedStatement stmt = DatabaseManager.getConnection()
            .prepareStatement(
                "INSERT INTO HISTORIQUE (NO_USER, NO_GEST, NO_BOITIER, VALUE, " +
                "DATE_DEBUT, DATE_FIN, DATE_DELIVRANCE, DELAI_ALERTE, USER_INDEX, " +
                "USAGE_UNIQUE, COMMANDE, TYPE_CODE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);"
            );
        {
            stmt.setInt(1, access.user.id);
            stmt.setInt(2, manager.id);
            stmt.setInt(3, access.gateBox.boxNumber);
            stmt.setString(4, encryptValue(code));
            stmt.setTimestamp(5, DateUtil.toTimestamp(activationDate));
            stmt.setTimestamp(6, DateUtil.toTimestamp(deletionDate));
            stmt.setTimestamp(7, DateUtil.toTimestamp(new DateTime()));
            stmt.setInt(8, -1);
            // USER_INDEX is fixed at 0 rather than taken from the next-index methods.
            stmt.setInt(9, 0);
            // Single-use is again the inverse of access.multiple, matching how findValue filters.
            stmt.setBoolean(10, !access.multiple);
            stmt.setInt(11, command);
            stmt.setInt(12, access.typeCode.number);
        }
        stmt.executeUpdate();
        stmt.close();
    }
}
