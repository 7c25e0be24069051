package unnamed;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Codes > Instantané, Installateur, Gestionnaire and Fonctions: each gives its code for the door,
 * read back as the door reads it; a malformed code typed for a function is refused; the date/time
 * function needs no code.
 */
public class CodesMenuTest {
	/** The door's reading of a function code: the base-14 identifier (function digit first). */
	private static String openFunction(Access box, String code) throws Exception {
		long v = CodeUtils.parseRadix(code, box.baseNum);
		byte[] b = new byte[5];
		for (int i = 0; i < 5; i++)
			b[i] = (byte) (v >> (8 * (4 - i)));
		byte[] p = new Cipher(box.key, box.iv).decrypt(b);
		p[0] &= 7;
		long id = 0;
		for (byte x : p)
			id = id << 8 | (x & 255);
		return CodeUtils.toRadix(id, 14);
	}

	private static String function(final FunctionCodeDialog d, final int function, final String code) throws Exception {
		Gui.onEdt(() -> {
			try {
				Gui.<JComboBox>field(d, "functionComboBox").setSelectedIndex(function);
				Gui.<JTextField>field(d, "codeField").setText(code);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Gui.press(Gui.<JButton>field(d, "obtainButton"));
		return Codes.answer(-1); // -> MemoCodeUSB, Quitter; or OK
	}

	@Test
	public void instantInstallerManagerAndFunctionCodesOfADoor() throws Exception {
		// Fonctions with no door yet: the date/time function still shows its clock
		Gui.freshFolder(true);
		final User first = User.getUser(1);
		RightsData.open(() -> new FunctionCodeDialog(first, new javax.swing.JFrame()));
		String refused = Codes.answer(0);
		assertTrue(refused, refused.startsWith("Vous devez déclarer au moins un portier"));
		final FunctionCodeDialog none = (FunctionCodeDialog) Gui.window(FunctionCodeDialog.class);
		Gui.onEdt(() -> {
			try {
				Gui.<JComboBox>field(none, "functionComboBox").setSelectedIndex(4);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(Gui.<javax.swing.JPanel>field(none, "timePanel").isVisible());
		Gui.click(Gui.field(none, "cancelButton"));
		Gui.closed(none);

		Codes.seed();
		Codes.right(Codes.alice, 65, "2020-01-01 00:00:00", "2099-01-01 00:00:00", 0, 0, 0, 0, 0, null, false, false);

		// Instantané: the code the door shows carries its serial and its minute
		InstantCodeDialog instant = Gui.show(() -> new InstantCodeDialog(Codes.admin, Codes.frame));
		DateTime now = new DateTime();
		int minute = now.minute;
		String shown = String.format("%08d", (1397773381 ^ (Codes.door.serialNumber << 6 | minute)) & 0x3FFFFFF);
		Gui.onEdt(() -> {
			try {
				Gui.<JTextField>field(instant, "doorCodeField").setText(shown);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Gui.press(Gui.<JButton>field(instant, "obtainButton"));
		String bits = Codes.open(Codes.door, Codes.code(Codes.answer(0)));
		assertEquals("instant code, S0, multiple use", "010010", bits.substring(0, 6));
		assertEquals("start one minute before the door's minute", (DateTime.epoch().minutesBetween(now) - 1) % 32768, Codes.at(bits, 11, 15));
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE TYPE_CODE = 65 AND NO_USER = ?", Codes.alice.id));
		Gui.click(Gui.<JButton>field(instant, "cancelButton"));

		// Installateur: valid today
		InstallerCodeDialog installer = Gui.show(() -> new InstallerCodeDialog(Codes.admin, Codes.frame));
		Gui.press(Gui.<JButton>field(installer, "obtainButton"));
		bits = Codes.open(Codes.door, Codes.code(Codes.answer(0)));
		assertEquals("installer code for today", "10", bits.substring(0, 2));
		assertEquals(DateTime.epoch().daysBetween(Codes.today()), Codes.at(bits, 2, 24));
		Gui.click(Gui.<JButton>field(installer, "cancelButton"));

		// Gestionnaire: the door's manager code
		GestionnaireCodeDialog manager = Gui.show(() -> new GestionnaireCodeDialog(Codes.admin, Codes.frame));
		Gui.press(Gui.<JButton>field(manager, "obtainButton"));
		assertEquals("4321", Codes.code(Codes.answer(0)));
		Gui.click(Gui.<JButton>field(manager, "cancelButton"));

		// Fonctions: a malformed code is refused, a user code is put in opposition
		FunctionCodeDialog functions = Gui.show(() -> new FunctionCodeDialog(Codes.admin, Codes.frame));
		assertEquals("Le code saisi n'est pas un code valide !", function(functions, 0, "12"));
		assertEquals("Le code saisi n'est pas un code valide !", function(functions, 0, "12E45678"));
		assertEquals("1" + "2C45A1B0", openFunction(Codes.door, Codes.code(function(functions, 0, "2C45A1B0"))));
		Gui.closed(functions);

		// Réglage date/heure: no code to type, the door is set to today 13:20
		FunctionCodeDialog clock = Gui.show(() -> new FunctionCodeDialog(Codes.admin, Codes.frame));
		Gui.onEdt(() -> {
			try {
				Gui.<JComboBox>field(clock, "hourComboBox").setSelectedIndex(13);
				Gui.<JComboBox>field(clock, "minuteComboBox").setSelectedIndex(2);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		DateTime d = Codes.today();
		assertEquals(String.format("6%8s", CodeUtils.toRadix(20 | 13 << 6 | d.day << 11 | d.month << 16 | d.year % 100 << 20, 14)).replace(' ', '0'),
				openFunction(Codes.door, Codes.code(function(clock, 4, ""))));
		Gui.closed(clock);
	}
}
