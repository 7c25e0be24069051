/*
 * Holds one planning for a box: closed days, holiday and closed periods, nine code-category flags
 * and its activities. These are mirrored to the PLANNING table through a fixed column and
 * parameter order. The loading constructor reads a row and then its linked activities; insert
 * stores a new row, fetches its generated number and inserts each activity under it, while update
 * rewrites the row and reconciles the activity rows. renumber assigns activity and slot tags,
 * which a current planning keeps as running counters, and saves; exportFile calls it before
 * writing the planning as fixed-size and computed binary blocks. Other methods shift slot tags,
 * flag the planning invalid and drop its activities' rights, purge a box's invalid plannings, and
 * restamp export dates.
 */
package unnamed;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class Planning {
    static {
        String[] dayNames = new String[]{"lun", "mar", "mer", "jeu", "ven", "sam", "dim"};
    }

    /**
     * Primary key NO_PLANNING; -1 until the row is read by the loading constructor or assigned by
     * insert.
     */
    public int planningNumber = -1;
    public int boxId = -1;
    /**
     * When true, renumber hands out new activity tags and consecutive slot tags, and computeLevels
     * and exportFile emit level and slot data; when false those outputs are empty.
     */
    public boolean current = false;
    private boolean valid = true;
    /**
     * Fifteen closed-day values in JOUR_FERME01-15, exported as 16-bit big-endian pairs; the two
     * arrays below map to PERIODE_CONGE01-10 and PERIODE_FERMEE1-3 and export as 32-bit values.
     */
    public int[] dayClosed = new int[15];
    public int[] holidayPeriods = new int[10];
    public int[] closedPeriods = new int[3];
    /**
     * Nine flags stored in the CONCERNE_* columns in this order and exported as one byte each.
     */
    public boolean personalCodes = false;
    public boolean hourlyCodes = false;
    public boolean dailyCodes = false;
    public boolean institutionCodes = false;
    public boolean uniqueCodes = false;
    public boolean paramCodes = false;
    public boolean entries = false;
    public boolean permanentCodes = false;
    public boolean occasionalCodes = false;
    /**
     * Highest activity tag handed out so far; renumber resets it to 0 only for a non-current
     * planning.
     */
    public int lastActivityTag = 0;
    /**
     * Highest slot tag from the last renumber, -1 when there is none; it sizes the slot block in
     * exportFile.
     */
    public int lastSlotTag = -1;
    /**
     * SqlActivity list owned by this planning; insert, update, renumber and exportFile all walk it
     * in stored order.
     */
    public Vector activities;
    public boolean lockedFlag = false;
    public boolean enabledFlag = true;
    public Vector pendingActivities = new Vector();

    /**
     * Empty planning meant for insertion; planningNumber stays -1 until insert assigns it.
     */
    public Planning() {
        this.activities = new Vector();
    }

    /**
     * Loads the PLANNING row with the given number and then its activities; if no row matches, the
     * statement is closed and an SQLException is thrown.
     */
    public Planning(int number) throws SQLException {
        PreparedStatement statement;
        (statement = DatabaseManager.getConnection().prepareStatement("SELECT * FROM PLANNING WHERE NO_PLANNING = ?")).setInt(1, number);
        ResultSet result;
        if (!(result = statement.executeQuery()).next()) {
            statement.close();
            throw new SQLException("Planning inexistant !");
        } else {
            // column runs one ahead of the fixed indexes 1-4, so it is 5 when the day loop starts.
            // With SELECT * this relies on the table order: key, box, current, valid, 15 days, 10
            // holidays, 3 closures, 9 flags and two tags, 43 columns in all.
            int column = 1;
            ++column;
            this.planningNumber = result.getInt(1);
            ++column;
            this.boxId = result.getInt(2);
            ++column;
            this.current = result.getBoolean(3);
            ++column;
            this.valid = result.getBoolean(4);

            int index;
            for(index = 0; index < 15; ++index) {
                this.dayClosed[index] = result.getInt(column++);
            }

            for(index = 0; index < 10; ++index) {
                this.holidayPeriods[index] = result.getInt(column++);
            }

            for(index = 0; index < 3; ++index) {
                this.closedPeriods[index] = result.getInt(column++);
            }

            this.personalCodes = result.getBoolean(column++);
            this.hourlyCodes = result.getBoolean(column++);
            this.dailyCodes = result.getBoolean(column++);
            this.institutionCodes = result.getBoolean(column++);
            this.uniqueCodes = result.getBoolean(column++);
            this.paramCodes = result.getBoolean(column++);
            this.entries = result.getBoolean(column++);
            this.permanentCodes = result.getBoolean(column++);
            this.occasionalCodes = result.getBoolean(column++);
            this.lastActivityTag = result.getInt(column++);
            this.lastSlotTag = result.getInt(column);
            statement.close();
            // Activities are loaded only after the row, because loadActivities filters on the
            // planningNumber read above.
            this.activities = this.loadActivities();
        }
    }

    public final boolean isCurrent() {
        return this.current;
    }

    /**
     * Marks the planning current and renumbers, which also saves the row and activities through
     * update.
     */
    public final void setCurrent() throws SQLException {
        this.current = true;
        this.renumber();
    }

    /**
     * Writes a new row. Parameters 1-3 use fixed indexes while parameter counts along, reaching 4
     * for the first closed day, 19 for holidays, 29 for closures, 32 for flags and 42 for
     * LAST_CRENEAU_TAG.
     */
    public final void insert() throws SQLException {
        PreparedStatement statement = DatabaseManager.getConnection().prepareStatement("INSERT INTO PLANNING (BOITIER,IS_CURRENT,IS_VALID,JOUR_FERME01,JOUR_FERME02,JOUR_FERME03,JOUR_FERME04,JOUR_FERME05,JOUR_FERME06,JOUR_FERME07,JOUR_FERME08,JOUR_FERME09,JOUR_FERME10,JOUR_FERME11,JOUR_FERME12,JOUR_FERME13,JOUR_FERME14,JOUR_FERME15,PERIODE_CONGE01,PERIODE_CONGE02,PERIODE_CONGE03,PERIODE_CONGE04,PERIODE_CONGE05,PERIODE_CONGE06,PERIODE_CONGE07,PERIODE_CONGE08,PERIODE_CONGE09,PERIODE_CONGE10,PERIODE_FERMEE1,PERIODE_FERMEE2,PERIODE_FERMEE3,CONCERNE_CODES_PERSO,CONCERNE_CODES_PERIOH,CONCERNE_CODES_PERIOJ,CONCERNE_CODES_INST,CONCERNE_CODES_UNIQUE,CONCERNE_CODES_PARAM,CONCERNE_ENTREES,CONCERNE_CODES_PERMANENTS,CONCERNE_CODES_OCCASIONNELS, LAST_ACTIVITE_TAG, LAST_CRENEAU_TAG) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        int parameter = 1;
        ++parameter;
        statement.setInt(1, this.boxId);
        ++parameter;
        statement.setBoolean(2, this.current);
        ++parameter;
        statement.setBoolean(3, this.valid);

        int index;
        for(index = 0; index < 15; ++index) {
            statement.setInt(parameter++, this.dayClosed[index]);
        }

        for(index = 0; index < 10; ++index) {
            statement.setInt(parameter++, this.holidayPeriods[index]);
        }

        for(index = 0; index < 3; ++index) {
            statement.setInt(parameter++, this.closedPeriods[index]);
        }

        statement.setBoolean(parameter++, this.personalCodes);
        statement.setBoolean(parameter++, this.hourlyCodes);
        statement.setBoolean(parameter++, this.dailyCodes);
        statement.setBoolean(parameter++, this.institutionCodes);
        statement.setBoolean(parameter++, this.uniqueCodes);
        statement.setBoolean(parameter++, this.paramCodes);
        statement.setBoolean(parameter++, this.entries);
        statement.setBoolean(parameter++, this.permanentCodes);
        statement.setBoolean(parameter++, this.occasionalCodes);
        statement.setInt(parameter++, this.lastActivityTag);
        statement.setInt(parameter, this.lastSlotTag);
        statement.executeUpdate();
        statement.close();
        PreparedStatement identityStatement;
        ResultSet result;
        // IDENTITY() returns the last identity value generated in this session, here the new
        // NO_PLANNING.
        if (!(result = (identityStatement = DatabaseManager.getConnection().prepareStatement("CALL IDENTITY();")).executeQuery()).next()) {
            throw new SQLException("Erreur lors de l'enregitrement");
        } else {
            this.planningNumber = result.getInt(1);
            identityStatement.close();
            // Each activity is stamped with the new number before its own insert.
            Iterator iterator = this.activities.iterator();

            while(iterator.hasNext()) {
                SqlActivity activity;
                (activity = (SqlActivity)iterator.next()).planningId = this.planningNumber;
                activity.insert();
            }

        }
    }

    /**
     * Rewrites the row keyed by planningNumber with the same parameter layout as insert, plus
     * NO_PLANNING at 43, then syncs the activity rows.
     */
    public final void update() throws SQLException {
        PreparedStatement statement = DatabaseManager.getConnection().prepareStatement("UPDATE PLANNING SET BOITIER = ?,IS_CURRENT = ?,IS_VALID = ?, JOUR_FERME01 = ?,JOUR_FERME02 = ?,JOUR_FERME03 = ?,JOUR_FERME04 = ?,JOUR_FERME05 = ?,JOUR_FERME06 = ?,JOUR_FERME07 = ?,JOUR_FERME08 = ?,JOUR_FERME09 = ?,JOUR_FERME10 = ?,JOUR_FERME11 = ?,JOUR_FERME12 = ?,JOUR_FERME13 = ?,JOUR_FERME14 = ?,JOUR_FERME15 = ?,PERIODE_CONGE01 = ?,PERIODE_CONGE02 = ?,PERIODE_CONGE03 = ?,PERIODE_CONGE04 = ?,PERIODE_CONGE05 = ?,PERIODE_CONGE06 = ?,PERIODE_CONGE07 = ?,PERIODE_CONGE08 = ?,PERIODE_CONGE09 = ?,PERIODE_CONGE10 = ?,PERIODE_FERMEE1 = ?,PERIODE_FERMEE2 = ?,PERIODE_FERMEE3 = ?,CONCERNE_CODES_PERSO = ?,CONCERNE_CODES_PERIOH = ?,CONCERNE_CODES_PERIOJ = ?,CONCERNE_CODES_INST = ?,CONCERNE_CODES_UNIQUE = ?,CONCERNE_CODES_PARAM = ?,CONCERNE_ENTREES = ?,CONCERNE_CODES_PERMANENTS = ?,CONCERNE_CODES_OCCASIONNELS = ?, LAST_ACTIVITE_TAG = ?, LAST_CRENEAU_TAG = ? WHERE NO_PLANNING = ?");
        int parameter = 1;
        ++parameter;
        statement.setInt(1, this.boxId);
        ++parameter;
        statement.setBoolean(2, this.current);
        ++parameter;
        statement.setBoolean(3, this.valid);

        int index;
        for(index = 0; index < 15; ++index) {
            statement.setInt(parameter++, this.dayClosed[index]);
        }

        for(index = 0; index < 10; ++index) {
            statement.setInt(parameter++, this.holidayPeriods[index]);
        }

        for(index = 0; index < 3; ++index) {
            statement.setInt(parameter++, this.closedPeriods[index]);
        }

        statement.setBoolean(parameter++, this.personalCodes);
        statement.setBoolean(parameter++, this.hourlyCodes);
        statement.setBoolean(parameter++, this.dailyCodes);
        statement.setBoolean(parameter++, this.institutionCodes);
        statement.setBoolean(parameter++, this.uniqueCodes);
        statement.setBoolean(parameter++, this.paramCodes);
        statement.setBoolean(parameter++, this.entries);
        statement.setBoolean(parameter++, this.permanentCodes);
        statement.setBoolean(parameter++, this.occasionalCodes);
        statement.setInt(parameter++, this.lastActivityTag);
        statement.setInt(parameter++, this.lastSlotTag);
        statement.setInt(parameter, this.planningNumber);
        statement.executeUpdate();
        statement.close();
        // Stored activities no longer found in the list, as judged by contains, are deleted before
        // the remaining ones are written.
        Vector storedActivities = this.loadActivities();
        Iterator iterator = storedActivities.iterator();

        while(iterator.hasNext()) {
            SqlActivity stored;
            if (!this.activities.contains(stored = (SqlActivity)iterator.next())) {
                stored.delete();
            }
        }

        iterator = this.activities.iterator();

        while(iterator.hasNext()) {
            SqlActivity activity;
            (activity = (SqlActivity)iterator.next()).planningId = this.planningNumber;
            // An activityId of -1 marks an activity never stored, so it is inserted; all others
            // are updated in place.
            if (activity.activityId == -1) {
                activity.insert();
            } else {
                activity.update();
            }
        }

    }

    /**
     * Reads the NO_ACTIVITE keys linked to planningNumber and builds an SqlActivity from each;
     * returns an empty Vector when none match.
     */
    private Vector loadActivities() throws SQLException {
        Vector loaded = new Vector();
        PreparedStatement statement;
        (statement = DatabaseManager.getConnection().prepareStatement("SELECT NO_ACTIVITE FROM ACTIVITE WHERE PLANNING = ?")).setInt(1, this.planningNumber);
        ResultSet result = statement.executeQuery();

        while(result.next()) {
            loaded.add(new SqlActivity(result.getInt(1)));
        }

        statement.close();
        return loaded;
    }

    // One byte per activity tag holding its slot count; the last byte is -1.
    private final byte[] computeLevels() {
        // A non-current planning yields an empty array, so exportFile writes a zero-length level
        // block.
        if (!this.current) {
            return new byte[0];
        } else {
            byte[] levels;
            (levels = new byte[this.lastActivityTag + 2])[this.lastActivityTag + 1] = -1;
            Object[] sorted = this.sortedActivities();

            // Several activities can share a tag, and the max keeps the largest slot count. A tag
            // outside the array, such as -1, throws, and the catch skips that activity. Counts
            // above 127 wrap when cast to byte.
            for(int index = sorted.length - 1; index >= 0; --index) {
                try {
                    levels[((SqlActivity)sorted[index]).tagId] = (byte)Math.max(levels[((SqlActivity)sorted[index]).tagId], (byte)((SqlActivity)sorted[index]).slots.size());
                } catch (Exception ignored) {
                }
            }

            return levels;
        }
    }

    /**
     * Sorts a copy by natural order, so each element must be Comparable or Arrays.sort throws
     * ClassCastException.
     */
    private final Object[] sortedActivities() {
        Object[] sorted = this.activities.toArray();
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * Total slots across all activities; the sum is done in the for update clause, so the loop
     * body is empty.
     */
    public final int countItems() {
        int count = 0;

        SqlActivity activity;
        for(Enumeration enumeration = this.activities.elements(); enumeration.hasMoreElements(); count += (activity = (SqlActivity)enumeration.nextElement()).slots.size()) {
        }

        return count;
    }

    /**
     * Reassigns tags, then saves through update. On a current planning, tagged activities keep
     * their tag and untagged ones get the next value after lastActivityTag, while counted slots
     * are numbered 0, 1, 2 in list order. Example: lastActivityTag 2, A with tag 1 and two slots,
     * B untagged with one slot gives A tag 1 with slots 0 and 1, and B tag 3 with slot 2, so
     * lastSlotTag is 2.
     */
    private void renumber() throws SQLException {
        // On a non-current planning, activity tags restart at 0; activities end with tag 0 if they
        // already had it and -1 otherwise, and every slot gets -1.
        if (!this.current) {
            this.lastActivityTag = 0;
        }

        // Slot tags are renumbered from scratch on each call, so earlier insertSlot or removeSlot
        // shifts are overwritten.
        this.lastSlotTag = -1;
        Iterator activityIterator = this.activities.iterator();

        while(activityIterator.hasNext()) {
            SqlActivity activity = (SqlActivity)activityIterator.next();
            // Activities without slots and without a tag keep their state
            if (activity.slots.size() == 0 && activity.tagId < 0) {
                continue;
            }

            int tag;
            if (this.current) {
                if (activity.tagId < 0) {
                    tag = ++this.lastActivityTag;
                } else {
                    tag = activity.tagId;
                }
            } else {
                tag = activity.tagId != 0 ? -1 : 0;
            }

            activity.tagId = tag;
            Iterator slotIterator = activity.slots.iterator();

            while(slotIterator.hasNext()) {
                Slot slot = (Slot)slotIterator.next();
                int slotTag;
                if (this.current) {
                    slotTag = ++this.lastSlotTag;
                } else {
                    slotTag = -1;
                }

                slot.tagNumber = slotTag;
            }
        }

        this.update();
    }

    /**
     * Renumbers first so tags, levels and slot offsets agree, then writes blocks in a fixed order,
     * each selectBlock giving the size of the next write: box pack (7), closed days (30), holidays
     * (40), closures (12), flags (9), version (1), levels, slot data.
     */
    public final void exportFile(String path) throws IOException, SQLException, FileFormatException, ConfigException {
        this.renumber();
        PdbFile file;
        (file = new PdbFile(path)).signature = "SpMc";
        file.dataTag = "data";
        file.selectBlock(7);
        // Looks the box up by boxId and writes 7 bytes taken from its pack string.
        file.write(GateBox.getBox(this.boxId).pack.getBytes(), 7);
        file.selectBlock(30);
        byte[] closedDays = new byte[30];

        int index;
        for(index = 0; index < 15; ++index) {
            // Each closed day becomes a big-endian 16-bit pair; 0x0123 at index 2 puts 0x01 in
            // byte 4 and 0x23 in byte 5, and higher bits are dropped.
            closedDays[index << 1] = (byte)(this.dayClosed[index] >> 8);
            closedDays[(index << 1) + 1] = (byte)this.dayClosed[index];
        }

        file.write(closedDays, 30);
        file.selectBlock(40);
        byte[] holidays = new byte[40];

        for(index = 0; index < 10; ++index) {
            // Each period takes four big-endian bytes at index * 4, so holiday 9 fills bytes
            // 36-39.
            holidays[index << 2] = (byte)(this.holidayPeriods[index] >> 24);
            holidays[(index << 2) + 1] = (byte)(this.holidayPeriods[index] >> 16);
            holidays[(index << 2) + 2] = (byte)(this.holidayPeriods[index] >> 8);
            holidays[(index << 2) + 3] = (byte)this.holidayPeriods[index];
        }

        file.write(holidays, 40);
        file.selectBlock(12);
        byte[] closures = new byte[12];

        for(index = 0; index < 3; ++index) {
            closures[index << 2] = (byte)(this.closedPeriods[index] >> 24);
            closures[(index << 2) + 1] = (byte)(this.closedPeriods[index] >> 16);
            closures[(index << 2) + 2] = (byte)(this.closedPeriods[index] >> 8);
            closures[(index << 2) + 3] = (byte)this.closedPeriods[index];
        }

        file.write(closures, 12);
        file.selectBlock(9);
        byte[] flags;
        (flags = new byte[9])[0] = this.personalCodes ? (byte)-1 : (byte)0;
        flags[1] = this.hourlyCodes ? (byte)-1 : (byte)0;
        flags[2] = this.dailyCodes ? (byte)-1 : (byte)0;
        flags[3] = this.institutionCodes ? (byte)-1 : (byte)0;
        flags[4] = this.uniqueCodes ? (byte)-1 : (byte)0;
        flags[5] = this.paramCodes ? (byte)-1 : (byte)0;
        flags[6] = this.entries ? (byte)-1 : (byte)0;
        flags[7] = this.permanentCodes ? (byte)-1 : (byte)0;
        flags[8] = this.occasionalCodes ? (byte)-1 : (byte)0;
        file.write(flags, 9);
        file.selectBlock(1);
        // Only the low three bits of the box's versionGab are kept, giving 0-7.
        file.write(new byte[]{(byte)(GateBox.getBox(this.boxId).versionGab & 7)}, 1);
        byte[] levels;
        file.selectBlock((levels = this.computeLevels()).length);
        file.write(levels, levels.length);
        Planning planning = this;
        byte[] slotData;
        // Four bytes per slot tag: start and end packed, or all -1 for an invalid slot
        if (this.current) {
            // Shift binds looser than +, so the size is (lastSlotTag + 1) * 4; lastSlotTag 2 gives
            // 12 bytes.
            slotData = new byte[planning.lastSlotTag + 1 << 2];
            Planning source = planning;
            Vector allSlots = new Vector();
            Enumeration activityEnum = source.activities.elements();

            while(activityEnum.hasMoreElements()) {
                allSlots.addAll(((SqlActivity)activityEnum.nextElement()).slots);
            }

            Object[] sortedSlots;
            // Slots from all activities are sorted and written back to front, each at its own
            // tagNumber * 4 offset.
            Arrays.sort(sortedSlots = allSlots.toArray());
            Object[] slots = sortedSlots;

            Slot slot;
            for(int slotIndex = sortedSlots.length - 1; slotIndex >= 0; --slotIndex) {
                if ((slot = (Slot)slots[slotIndex]).isValid()) {
                    // The day fills the top three bits and the hour the low five, and the minute
                    // uses six bits: day 2, hour 14, minute 30 gives 78 and then 30.
                    slotData[slot.tagNumber << 2] = (byte)(slot.start.day << 5 & 224 | slot.start.hour & 31);
                    slotData[(slot.tagNumber << 2) + 1] = (byte)(slot.start.minute & 63);
                    slotData[(slot.tagNumber << 2) + 2] = (byte)(slot.end.day << 5 & 224 | slot.end.hour & 31);
                    slotData[(slot.tagNumber << 2) + 3] = (byte)(slot.end.minute & 63);
                } else {
                    int first = slot.tagNumber << 2;
                    int second = (slot.tagNumber << 2) + 1;
                    int third = (slot.tagNumber << 2) + 2;
                    slotData[(slot.tagNumber << 2) + 3] = -1;
                    slotData[third] = -1;
                    slotData[second] = -1;
                    slotData[first] = -1;
                }
            }
        } else {
            slotData = new byte[0];
        }

        byte[] output;
        // An empty slot block, from a non-current planning or one without slots, is replaced by a
        // single 0 byte.
        if (slotData.length == 0) {
            output = new byte[]{0};
        } else {
            output = slotData;
        }

        file.selectBlock(output.length);
        file.write(output, output.length);
        file.save();
    }

    /**
     * Opens a gap at tag: each slot whose tagNumber is at least tag moves up by one. It acts only
     * on a current planning and leaves lastSlotTag unchanged.
     */
    public final void insertSlot(int tag) {
        if (this.current) {
            Enumeration activityEnum = this.activities.elements();

            while(activityEnum.hasMoreElements()) {
                Enumeration slotEnum = ((SqlActivity)activityEnum.nextElement()).slots.elements();

                while(slotEnum.hasMoreElements()) {
                    Slot slot;
                    if ((slot = (Slot)slotEnum.nextElement()).tagNumber >= tag) {
                        ++slot.tagNumber;
                    }
                }
            }
        }
    }

    /**
     * Mirror of insertSlot: slots at or above tag move down by one, so a slot holding tag itself
     * ends at tag - 1.
     */
    public final void removeSlot(int tag) {
        if (this.current) {
            Enumeration activityEnum = this.activities.elements();

            while(activityEnum.hasMoreElements()) {
                Enumeration slotEnum = ((SqlActivity)activityEnum.nextElement()).slots.elements();

                while(slotEnum.hasMoreElements()) {
                    Slot slot;
                    if ((slot = (Slot)slotEnum.nextElement()).tagNumber >= tag) {
                        --slot.tagNumber;
                    }
                }
            }
        }
    }

    /**
     * Flags the row invalid, then deletes the DROIT rows of every activity with one DELETE whose
     * IN list is built from activity ids; ids 4, 7 and 9 give IN(4,7,9).
     */
    public final void deleteActivities() throws SQLException {
        PreparedStatement statement;
        (statement = DatabaseManager.getConnection().prepareStatement("UPDATE PLANNING SET IS_VALID = FALSE WHERE NO_PLANNING = ?")).setInt(1, this.planningNumber);
        statement.executeUpdate();
        statement.close();
        String sql = "DELETE FROM DROIT WHERE ACTIVITE IN(";
        Enumeration activityEnum = this.activities.elements();

        while(activityEnum.hasMoreElements()) {
            sql = String.valueOf(sql) + ((SqlActivity)activityEnum.nextElement()).activityId;
            if (activityEnum.hasMoreElements()) {
                sql = String.valueOf(sql) + ",";
            }
        }

        sql = String.valueOf(sql) + ")";

        // Errors from the DROIT delete are caught and ignored, so the invalid flag set above
        // remains even when no rights were removed.
        try {
            statement = DatabaseManager.getConnection().prepareStatement(sql);
            statement.executeUpdate();
        } catch (Exception ignored) {
        }
        statement.close();

    }

    /**
     * Removes every PLANNING row of the given box whose IS_VALID is false.
     */
    public static void deleteInvalid(GateBox box) throws SQLException {
        PreparedStatement statement;
        (statement = DatabaseManager.getConnection().prepareStatement("DELETE FROM PLANNING WHERE IS_VALID = FALSE AND BOITIER = ?")).setInt(1, box.boxNumber);
        statement.executeUpdate();
        statement.close();
    }

    /**
     * Stamps each activity's exportDate with today at 00:00:00 and saves them in sorted order; all
     * of them share the same DateTime instance.
     */
    public final void reload() throws SQLException {
        DateTime midnight = new DateTime();
        // A DateException from the setters is ignored, which leaves any fields already set.
        try {
            midnight.setSecond(0);
            midnight.setMinute(0);
            midnight.setHour(0);
        } catch (DateException ignored) {
        }

        Object[] sorted = this.sortedActivities();

        for(int index = 0; index < sorted.length; ++index) {
            SqlActivity activity;
            (activity = (SqlActivity)sorted[index]).exportDate = midnight;
            // A failed update is retried once; a second failure propagates and ends the loop,
            // leaving later activities unsaved.
            try {
                activity.update();
            } catch (Exception retry) {
                activity.update();
            }
        }

    }
}
