package unnamed;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Activité d'un planning (table ACTIVITE) et ses créneaux (table CRENEAU).
 */
public final class SqlActivity implements Comparable {
    /** -1 : activité pas encore enregistrée. */
    public int activityId = -1;
    public int planningId = -1;
    /** -1 : pas de tag ; 0 : activité du gabarit (agenda de fonctionnement). */
    public int tagId = -1;
    public String activityName = "";
    public Color color = Color.WHITE;
    /** Créneaux (Slot) de l'activité. */
    public Vector slots = new Vector();
    /** Date de la dernière synchronisation avec le portier, null si aucune. */
    public DateTime exportDate;

    public SqlActivity() {
    }

    /**
     * Activité déjà enregistrée, lue avec ses créneaux.
     */
    public SqlActivity(int id) throws SQLException {
        PreparedStatement statement = DatabaseManager.getConnection().prepareStatement("SELECT * FROM ACTIVITE WHERE NO_ACTIVITE = ?");
        statement.setInt(1, id);
        ResultSet result = statement.executeQuery();
        // Columns are read by position: NO_ACTIVITE, PLANNING, NO_TAG, NOM_ACTIVITE, COULEUR, DATE_EXPORT.
        if (!result.next()) throw new SQLException("Activité inexistante !");
        activityId = result.getInt(1);
        planningId = result.getInt(2);
        tagId = result.getInt(3);
        activityName = result.getString(4);
        color = new Color(result.getInt(5), true);
        exportDate = DateUtil.fromTimestamp(result.getTimestamp(6));
        statement.close();
        statement = DatabaseManager.getConnection().prepareStatement("SELECT NO_CRENEAU FROM CRENEAU WHERE ACTIVITE = ?");
        statement.setInt(1, activityId);
        result = statement.executeQuery();
        Vector numbers = new Vector();
        while (result.next()) numbers.add(new Integer(result.getInt(1)));
        statement.close();
        for (Enumeration e = numbers.elements(); e.hasMoreElements();)
            slots.add(new Slot(((Integer) e.nextElement()).intValue()));
    }

    /**
     * Enregistre l'activité puis ses créneaux.
     */
    public final void insert() throws SQLException {
        PreparedStatement statement = DatabaseManager.getConnection().prepareStatement("INSERT INTO ACTIVITE (PLANNING, NO_TAG, NOM_ACTIVITE, COULEUR, DATE_EXPORT) VALUES(?,?,?,?,?)");
        setValues(statement);
        statement.executeUpdate();
        statement.close();
        PreparedStatement identity = DatabaseManager.getConnection().prepareStatement("CALL IDENTITY();");
        ResultSet result = identity.executeQuery();
        if (!result.next()) throw new SQLException("Erreur lors de l'enregitrement");
        activityId = result.getInt(1);
        identity.close();
        saveSlots();
    }

    /**
     * Réécrit l'activité ; ses créneaux sont effacés puis enregistrés à nouveau.
     */
    public final void update() throws SQLException {
        PreparedStatement statement = DatabaseManager.getConnection().prepareStatement("UPDATE ACTIVITE SET PLANNING = ?, NO_TAG = ?, NOM_ACTIVITE = ?, COULEUR = ?, DATE_EXPORT = ? WHERE NO_ACTIVITE = ?");
        setValues(statement);
        statement.setInt(6, activityId);
        statement.executeUpdate();
        statement.close();
        deleteSlots();
        saveSlots();
    }

    /**
     * Efface l'activité et ses créneaux (les droits sont effacés par Planning.deleteActivities).
     */
    public final void delete() throws SQLException {
        deleteSlots();
        PreparedStatement statement = DatabaseManager.getConnection().prepareStatement("DELETE FROM ACTIVITE WHERE NO_ACTIVITE = ?");
        statement.setInt(1, activityId);
        statement.executeUpdate();
        statement.close();
    }

    private void setValues(PreparedStatement statement) throws SQLException {
        statement.setInt(1, planningId);
        statement.setInt(2, tagId);
        statement.setString(3, activityName);
        statement.setInt(4, color == null ? Color.WHITE.getRGB() : color.getRGB());
        statement.setTimestamp(5, DateUtil.toTimestamp(exportDate));
    }

    private void deleteSlots() throws SQLException {
        PreparedStatement statement = DatabaseManager.getConnection().prepareStatement("DELETE FROM CRENEAU WHERE ACTIVITE = ?");
        statement.setInt(1, activityId);
        statement.executeUpdate();
        statement.close();
    }

    private void saveSlots() throws SQLException {
        for (Enumeration e = slots.elements(); e.hasMoreElements();) {
            Slot slot = (Slot) e.nextElement();
            slot.activityId = activityId;
            slot.save();
        }
    }

    /**
     * Copie non enregistrée (activityId -1), avec des copies des créneaux.
     */
    @Override
    public final Object clone() {
        SqlActivity copy = new SqlActivity();
        copy.planningId = planningId;
        copy.tagId = tagId;
        copy.activityName = activityName;
        copy.color = color;
        copy.exportDate = exportDate;
        for (Enumeration e = slots.elements(); e.hasMoreElements();)
            copy.slots.add(((Slot) e.nextElement()).clone());
        return copy;
    }

    /**
     * Deux activités non enregistrées ne sont égales que si c'est le même objet.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof SqlActivity)) {
            AppLogger.instance.warning("L'argument n'est pas une ActiviteSQL");
            return false;
        }
        SqlActivity other = (SqlActivity) o;
        if (other.activityId == -1 && activityId == -1) return other == this;
        return other.activityId == activityId;
    }

    @Override
    public final int hashCode() {
        return activityId;
    }

    public final int compareTo(Object o) {
        return tagId - ((SqlActivity) o).tagId;
    }

    /**
     * Plus grand tag des créneaux, -1 s'il n'y en a pas.
     */
    public final int maxTagId() {
        int max = -1;
        for (Enumeration e = slots.elements(); e.hasMoreElements();)
            max = Math.max(max, ((Slot) e.nextElement()).tagNumber);
        return max;
    }

    public final boolean allSlotsValid() {
        for (Enumeration e = slots.elements(); e.hasMoreElements();)
            if (!((Slot) e.nextElement()).isValid()) return false;
        return true;
    }

    @Override
    public final String toString() {
        return activityName;
    }
}
