package unnamed;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.Test;

/**
 * Codes > Utilisateur > Par lot: codes for two users on a door at once, stored in the code
 * history with the period shown before computing.
 */
public class BatchCodeDialogTest {
	/** The stored code of the user for the type, and its start, read as the history keeps them. */
	private static Object[] stored(User u, int type) throws Exception {
		java.sql.PreparedStatement ps = DatabaseManager.getConnection()
				.prepareStatement("SELECT VALUE, DATE_DEBUT FROM HISTORIQUE WHERE NO_USER = ? AND TYPE_CODE = ?");
		ps.setInt(1, u.id);
		ps.setInt(2, type);
		ResultSet rs = ps.executeQuery();
		assertTrue("a stored code of type " + type, rs.next());
		Cipher history = new Cipher("6165AE6B8853179D78C0CAAB51C01137", -131235249);
		return new Object[] { new String(history.decrypt(Base64Codec.hexToBytes(rs.getString(1)))),
				DateUtil.fromTimestamp(rs.getTimestamp(2)) };
	}

	@Test
	public void codesOfSeveralUsersAreStoredInTheHistory() throws Exception {
		Codes.seed();
		Object[] none = { 0, 0, 0, 0, 0, null, false, false };
		Codes.right(Codes.alice, 1, "2020-01-01 00:00:00", null, none);
		Codes.right(Codes.alice, 39, "2020-01-01 08:00:00", null, none);
		Codes.right(Codes.bob, 1, "2020-01-01 00:00:00", null, none);
		Object[] pool = { 0, 0, 0, 0, 0, Gui.count("SELECT MIN(NO_ACTIVITE) FROM ACTIVITE"), false, false };
		Codes.right(Codes.alice, 67, "2020-01-01 00:00:00", "2099-12-31 00:00:00", pool); // with an end date
		final BatchCodeDialog d = Gui.show(() -> new BatchCodeDialog(Codes.admin, Codes.frame));
		final JList doors = Gui.field(d, "btList"), users = Gui.field(d, "otherList");
		Gui.onEdt(() -> {
			doors.setSelectedIndex(0);
			users.setSelectedIndices(new int[] { 1, 2 }); // ADMINISTRATEUR, Alice MARTIN, Bob PETIT
		});
		Gui.press(Gui.<JButton>field(d, "okButton"));
		Codes.answer(-2); // the codes to compute (a list in a scroll pane): OK, Annuler
		assertTrue(Codes.answer(0).contains("Les codes ont été calculés correctement."));

		DateTime today = Codes.today(), january = new DateTime(0, 0, 0, 1, 1, today.year);
		assertEquals(4, Gui.count("SELECT COUNT(*) FROM HISTORIQUE"));
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE TYPE_CODE = 67"));
		Object[] alice = stored(Codes.alice, 1), bob = stored(Codes.bob, 1);
		assertTrue(january.sameAs((DateTime) alice[1]));
		String a = Codes.open(Codes.door, (String) alice[0]), b = Codes.open(Codes.door, (String) bob[0]);
		assertEquals("type 1 from 1 January for both", a.substring(6, 12) + a.substring(18), b.substring(6, 12) + b.substring(18));
		assertEquals("one user index each", 1, Codes.at(a, 12, 6) + Codes.at(b, 12, 6));

		Object[] hour = stored(Codes.alice, 39);
		DateTime eight = today.plusHours(8);
		assertTrue("the 1-hour code starts at the right's hour, as listed: " + hour[1], eight.sameAs((DateTime) hour[1]));
		assertEquals(DateTime.epoch().hoursBetween(eight) % 4096, Codes.at(Codes.open(Codes.door, (String) hour[0]), 18, 12));
	}
}
