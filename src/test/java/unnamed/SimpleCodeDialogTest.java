package unnamed;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * Codes > Utilisateur > Simple: a code for each kind of right the user holds, read back as the
 * door reads it (a weekly code for the whole year); a user whose right has ended gets the message
 * instead of a code.
 */
public class SimpleCodeDialogTest {
	/** Picks the user and the tab, presses Obtenir; returns the answer, leaving by its last button. */
	private static String obtain(final SimpleCodeDialog d, final User user, final String tab) throws Exception {
		final JComboBox users = Gui.field(d, "userCombo");
		final JTabbedPane tabs = Gui.field(d, "tabbedPane");
		final java.awt.Component panel = Gui.field(d, tab);
		Gui.onEdt(() -> {
			users.setSelectedItem(user);
			tabs.setSelectedComponent(panel);
		});
		Gui.press(Gui.<JButton>field(d, "obtainButton"));
		return Codes.answer(-1); // Imprimer, -> MemoCodeUSB, Quitter; or OK
	}

	@Test
	public void codesForPermanentOccasionalPeriodicAndActivityRights() throws Exception {
		Codes.seed();
		Object[] none = { 0, 0, 0, 0, 0, null, false, false };
		Codes.right(Codes.alice, 1, "2020-01-01 00:00:00", null, none);
		Codes.right(Codes.alice, 39, "2020-01-01 00:00:00", null, none);
		Codes.right(Codes.alice, 63, "2020-01-01 00:00:00", null, 8, 10, 2, 3, 0, null, false, false);
		Codes.right(Codes.alice, 67, "2020-01-01 00:00:00", null, 0, 0, 0, 0, 0, 1, true, false);
		Codes.right(Codes.bob, 1, "2020-01-01 00:00:00", "2021-01-01 00:00:00", none);
		Codes.right(Codes.admin, 64, "2020-01-01 00:00:00", "2099-01-01 00:00:00", 8, 10, 0, 0, 2, null, false, false);
		Codes.right(Codes.admin, 67, "2020-01-01 00:00:00", "2099-01-01 00:00:00", 0, 0, 0, 0, 0, 1, true, false);
		final SimpleCodeDialog d = Gui.show(() -> new SimpleCodeDialog(Codes.admin, Codes.frame));
		DateTime today = Codes.today(), january = new DateTime(0, 0, 0, 1, 1, today.year);

		String text = obtain(d, Codes.alice, "permanentPanel");
		assertTrue(text, text.contains("Code valable du " + january));
		String bits = Codes.open(Codes.door, Codes.code(text));
		assertEquals("standard code, S0, multiple use", "000010", bits.substring(0, 6));
		assertEquals("type 1 (1 an)", 0, Codes.at(bits, 6, 6));
		assertEquals("first user index", 0, Codes.at(bits, 12, 6));
		assertEquals("starts on 1 January (half days)", DateTime.epoch().daysBetween(january) * 2 % 4096, Codes.at(bits, 18, 12));

		bits = Codes.open(Codes.door, Codes.code(obtain(d, Codes.alice, "occasionalPanel")));
		assertEquals("type 39 (1 heure)", 38, Codes.at(bits, 6, 6));
		assertEquals("starts today at 00h (hours)", DateTime.epoch().hoursBetween(today) % 4096, Codes.at(bits, 18, 12));

		bits = Codes.open(Codes.door, Codes.code(obtain(d, Codes.alice, "periodicPanel")));
		assertEquals("daily periodic code, S0", "10001", bits.substring(0, 5));
		assertEquals("index, days, quarter", "000000" + "10" + "11", bits.substring(5, 15));
		assertEquals("from 8h for 10h", 8 * 32 + 10, Codes.at(bits, 15, 10));
		assertEquals("year", (today.year - 2003) % 32, Codes.at(bits, 25, 5));

		bits = Codes.open(Codes.door, Codes.code(obtain(d, Codes.alice, "multiActivityPanel")));
		assertEquals("activity code, S0, index 0, closed days yes, leave no", "11001" + "0000" + "10", bits.substring(0, 11));
		assertEquals("activity tag 5, gabarit version 300", 5 * 4096 + 300, Codes.at(bits, 11, 19));
		text = obtain(d, Codes.admin, "periodicPanel");
		assertTrue("a weekly code runs to the end of its year: " + text, text.contains("mercredis<P>\u00e0 partir de 8h00 et pendant 10h entre le " + january.toString().substring(0, 10) + " et le 31/12/" + today.year));
		bits = Codes.open(Codes.door, Codes.code(obtain(d, Codes.admin, "multiActivityPanel")));
		assertEquals("an activity right with an end date gives its code", "11001", bits.substring(0, 5));

		assertEquals("the four codes are in the history", 4, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_USER = ?", Codes.alice.id));

		assertTrue(obtain(d, Codes.bob, "permanentPanel").startsWith("Aucun droit ne vous permet d'obtenir ce code !"));
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_USER = ?", Codes.bob.id));

		// two weekly rights: Annuler on the choice between them gives no code
		Codes.right(Codes.admin, 64, "2020-01-01 00:00:00", "2099-01-01 00:00:00", 14, 4, 0, 0, 2, null, false, false);
		int given = Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_USER = ?", Codes.admin.id);
		final javax.swing.JRadioButton weekly = Gui.field(d, "weeklyRadio");
		Gui.onEdt(() -> weekly.setSelected(true));
		obtain(d, Codes.admin, "periodicPanel");
		Gui.onEdt(() -> {});
		assertEquals("no code for a right not chosen", given, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_USER = ?", Codes.admin.id));
	}
}
