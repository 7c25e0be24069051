package unnamed;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The main window's code panel: a code for a new user, then for a namesake picked in the user
 * choice; both stored in the history and read back by the door with its key and iv.
 */
public class CodeRequestPanelTest {
	private static void request(final CodeRequestPanel panel, final String last, final String first) throws Exception {
		Gui.onEdt(() -> {
			try {
				JComboBox durations = Gui.field(panel, "durationBox");
				for (int i = 0; i < durations.getItemCount(); i++)
					if (((CodeType) durations.getItemAt(i)).number == 39)
						durations.setSelectedIndex(i);
				Gui.<JComboBox>field(panel, "startHourBox").setSelectedItem("08");
				Gui.<JTextField>field(panel, "lastNameField").setText(last);
				Gui.<JTextField>field(panel, "firstNameField").setText(first);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Gui.press(Gui.<JButton>field(panel, "getCodeButton"));
	}

	@Test
	public void codesForANewUserAndForANamesakeAreStored() throws Exception {
		Codes.seed();
		Codes.door.serialNumber = 1500; // serial changed after the door was added: codes still use its iv
		final CodeRequestPanel[] panel = new CodeRequestPanel[1];
		Gui.onEdt(() -> {
			JFrame main = new JFrame();
			main.add(panel[0] = new CodeRequestPanel(Codes.admin));
			main.pack();
			main.setVisible(true);
		});
		DateTime eight = Codes.today().plusHours(8);

		request(panel[0], "DUPONT", "Jean");
		String bits = Codes.open(Codes.door, Codes.code(Codes.answer(-1))); // Imprimer, Quitter
		assertEquals("standard code, S0, multiple use, type 39 (1 heure)", "000010" + "100110", bits.substring(0, 12));
		assertEquals("from 8h today", DateTime.epoch().hoursBetween(eight) % 4096, Codes.at(bits, 18, 12));
		User jean = User.findByName("DUPONT", "Jean")[0];
		assertEquals("the new user is the manager's", 1, jean.ownerId);
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_GEST = 1 AND TYPE_CODE = 39 AND NO_USER = ?", jean.id));

		request(panel[0], "MARTIN", "Alice");
		Gui.click(Gui.<JButton>field(Gui.window(UserChoiceDialog.class), "okButton"));
		bits = Codes.open(Codes.door, Codes.code(Codes.answer(-1)));
		assertEquals("the next user index", 1, Codes.at(bits, 12, 6));
		assertEquals("no second Alice", 1, User.findByName("MARTIN", "Alice").length);
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_USER = ?", Codes.alice.id));

		// a door with S1 alone, chosen after the door with S0 alone: the code opens S1 only
		final GateBox garage = Codes.door("Garage", 1002, Codes.KEY);
		garage.s0Name = null;
		garage.s1Name = "Portail";
		garage.update();
		Gui.sql("INSERT INTO GERE_BOITIER (NO_GEST, NO_BOITIER, TYPE_CODE) SELECT 1, ?, NO_TYPECODE FROM TYPECODE", garage.boxNumber);
		Gui.onEdt(() -> {
			try {
				panel[0].loadBoxes();
				Gui.<JComboBox>field(panel[0], "accessBox").setSelectedItem(garage);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		request(panel[0], "DURAND", "Paul");
		String text = Codes.answer(-1);
		assertTrue(text, text.contains("Garage (Portail)"));
		assertEquals("S1 alone", 1, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_BOITIER = ? AND COMMANDE = 2", garage.boxNumber));
	}
}
