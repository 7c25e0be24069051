/*
 * One weekly time slot stored in the CRENEAU table: an activity id, a tag number and start and end
 * times given as day, hour and minute. The int constructor loads a row by number, and save inserts
 * a new row and then reads the generated key into slotNumber. A slotNumber of -1 means the slot is
 * not stored; once set, equals and hashCode rely on it alone. compareTo orders slots by tagNumber,
 * highest first.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class Slot implements Comparable
{
   /**
    * -1 until loaded or saved; equality and hashing switch from identity to this number once it is
    * set.
    */
   public int slotNumber = -1;
   public int activityId = -1;
   public int tagNumber = -1;
   public TimeOfDay start = new TimeOfDay();
   public TimeOfDay end = new TimeOfDay();

   public Slot()
   {
   }

   /**
    * Copies activity, tag and times but leaves slotNumber at -1, so the copy behaves as an unsaved
    * slot and equals only itself.
    */
   @Override
   public final Object clone()
   {
      Slot t = new Slot();
      t.activityId  = activityId;
      t.tagNumber   = tagNumber;
      t.start.day    = start.day;
      t.start.hour   = start.hour;
      t.start.minute = start.minute;
      t.end.day      = end.day;
      t.end.hour     = end.hour;
      t.end.minute   = end.minute;
      return t;
   }

   @Override
   public final String toString()
   {
      return new StringBuilder("du ").append(start).append(" au ").append(end).toString();
   }

   @Override
   public final boolean equals(Object o)
   {
      try
      {
         Slot t = (Slot)o;
         // Two unsaved slots fall back to identity, so distinct unsaved objects are never equal
         // even with identical times.
         if (t.slotNumber == -1 && slotNumber == -1) return super.equals(o);
         if (t.slotNumber == slotNumber) return true;

         return false;
      }
      catch (Exception e)
      {
         // Also reached when o is null, because reading t.slotNumber then throws and is caught
         // here.
         AppLogger.instance.warning("L'argument n'est pas une ActiviteSQL");
         return false;
      }
   }

   @Override
   public final int hashCode()
   {
      // Matches equals: unsaved slots hash by identity, stored ones by their number.
      if (slotNumber == -1) return super.hashCode();
      return slotNumber;
   }

   // constructeur: créneau déjà existant dans la base
   public Slot(int num) throws SQLException
   {
      // récupération du créneau depuis la base
      PreparedStatement initState = DatabaseManager.getConnection().prepareStatement("SELECT * FROM CRENEAU WHERE NO_CRENEAU = ?");
      // The finally closes the statement whether the query succeeds, finds no row or fails.
      try
      {
         initState.setInt(1, num);
         ResultSet rs = initState.executeQuery();
         if (!rs.next()) throw new SQLException("Créneau innexistant !");
         // Reads columns by position, so this relies on the CRENEAU column order: number,
         // activity, tag, then start day, hour, minute, end day, hour, minute.
         slotNumber = rs.getInt(1);
         activityId = rs.getInt(2);
         tagNumber = rs.getInt(3);
         start.day = rs.getInt(4);
         start.hour = rs.getInt(5);
         start.minute = rs.getInt(6);
         end.day = rs.getInt(7);
         end.hour = rs.getInt(8);
         end.minute = rs.getInt(9);
      }
      finally
      {
         initState.close();
      }
   }

   public final void save() throws SQLException
   {
      // enregistrement du créneau dans la base
      PreparedStatement state = DatabaseManager.getConnection().prepareStatement("INSERT INTO CRENEAU (ACTIVITE, NO_TAG, JOUR_DEBUT, HEURE_DEBUT, MINUTE_DEBUT, JOUR_FIN, HEURE_FIN, MINUTE_FIN) VALUES(?,?,?,?,?,?,?,?)");
      // The insert omits the slot number, so the database generates it; that value is fetched
      // below.
      try
      {
         state.setInt(1, activityId);
         state.setInt(2, tagNumber);
         state.setInt(3, start.day);
         state.setInt(4, start.hour);
         state.setInt(5, start.minute);
         state.setInt(6, end.day);
         state.setInt(7, end.hour);
         state.setInt(8, end.minute);
         state.executeUpdate();
      }
      finally
      {
         state.close();
      }
      // récupération de l'ID créé
      PreparedStatement initState = DatabaseManager.getConnection().prepareStatement("CALL IDENTITY();");
      // CALL IDENTITY() returns the last identity value generated in the session, which becomes
      // slotNumber.
      ResultSet rs = initState.executeQuery();
      if (!rs.next()) throw new SQLException("Erreur lors de l'enregitrement");
      slotNumber = rs.getInt(1);
      initState.close();
   }

   /**
    * Each of the six fields is tested against its own range: day 0 to 6, hour 0 to 23, minute 0 to
    * 59.
    */
   public final boolean isValid()
   {
      if (start.day >= 0
            && start.day <= 6
            && start.hour >= 0
            && start.hour <= 23
            && start.minute >= 0
            && start.minute <= 59
            && end.day >= 0
            && end.day <= 6
            && end.hour >= 0
            && end.hour <= 23
            && end.minute >= 0
            && end.minute <= 59) return true;
      return false;
   }

   /**
    * Subtracts this tag from the other: tag 3 against tag 5 gives 2, so tag 5 sorts before tag 3,
    * giving a descending order.
    */
   @Override
   public final int compareTo(Object o)
   {
      return ((Slot)o).tagNumber-tagNumber;
   }
}
