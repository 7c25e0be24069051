package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The history of a daily periodic code and of an activity code, read back as stored by the code
 * dialogs: the columns of the history table and the CSV record.
 */
public class HistoryEntryTest {
	private static String record(ListItem item) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		((HistoryEntry) item).printRecord(new PrintStream(bytes, true));
		return bytes.toString().trim();
	}

	@Test
	public void periodicAndActivityCodesShowTheirSettings() throws Exception {
		RightsData.seed();
		SqlAccessRight daily = new SqlAccessRight();
		daily.user = RightsData.alice;
		daily.gateBox = RightsData.entrance;
		daily.typeCode = TypeCode.findByNumber(63);
		daily.periodDayIndex = 2;
		daily.trimesterCount = 3;
		daily.periodStartHour = 8;
		daily.periodDurationHours = 10;
		CodeHistoryDao.loadOrStoreValueForPeriod(daily, RightsData.admin, 1, new DateTime(0, 0, 0, 1, 1, 2024),
				new DateTime(0, 0, 0, 1, 1, 2025), 0, "11223344");

		SqlActivity pool = new SqlActivity();
		pool.activityName = "Piscine";
		pool.insert();
		SqlAccessRight activity = new SqlAccessRight();
		activity.user = RightsData.alice;
		activity.gateBox = RightsData.parking;
		activity.typeCode = TypeCode.findByNumber(67);
		activity.activityId = pool.activityId;
		CodeHistoryDao.loadOrStoreActivityValue(activity, RightsData.admin, 1, new DateTime(0, 0, 0, 1, 1, 2024), 0, "55667788");

		ListItem[] rows = HistoryEntry.loadByManager(RightsData.admin);
		assertEquals(2, rows.length);
		HistoryTableModel table = new HistoryTableModel(rows);
		table.setSimpleView(false);
		assertEquals("11223344", rows[0].value);
		assertEquals("from 8 h", "01/01/2024 08h00", table.getValueAt(0, 4).toString());
		assertEquals("for 10 h", "31/12/2024 18h00", table.getValueAt(0, 5).toString());
		assertEquals("Journ.", table.getValueAt(0, 11));
		assertEquals("Du lun. au ven.", table.getValueAt(0, 12));
		assertEquals("4", table.getValueAt(0, 13));
		assertEquals("Inconnue", table.getValueAt(1, 5));
		assertEquals("Piscine", table.getValueAt(1, 14));

		assertTrue(record(rows[0]), record(rows[0]).endsWith(",Du lun. au ven.,31 d\u00e9cembre,"));
		assertTrue(record(rows[1]), record(rows[1]).startsWith("(1002) Parking,Alice MARTIN,Principal ADMINISTRATEUR,'55667788',"));
		assertTrue(record(rows[1]), record(rows[1]).endsWith(",N/A,N/A,Piscine"));
	}
}
