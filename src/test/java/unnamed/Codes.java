package unnamed;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Data and helpers of the code tests: a door managed by the administrator, two users with rights
 * on it, an activity; and the door's side of a code: digits in the door's base, decrypted with its
 * key and iv, read as the bits the generator wrote.
 */
final class Codes {
	private Codes() {
	}

	static User admin, alice, bob;
	static GateBox door;
	static JFrame frame;
	static final String KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

	/** Today at 00:00. */
	static DateTime today() {
		DateTime d = new DateTime();
		d.hour = d.minute = d.second = 0;
		return d;
	}

	static void seed() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		admin = User.getUser(1);
		frame = new JFrame();
		door = door("Entrée", 1001, KEY);
		Gui.sql("INSERT INTO GERE_BOITIER (NO_GEST, NO_BOITIER, TYPE_CODE) SELECT 1, ?, NO_TYPECODE FROM TYPECODE", door.boxNumber);
		alice = user("MARTIN", "Alice");
		bob = user("PETIT", "Bob");
		Gui.sql("INSERT INTO ACTIVITE (PLANNING, NO_TAG, NOM_ACTIVITE, COULEUR, DATE_EXPORT) VALUES (NULL, 5, 'Piscine', 0, '2024-03-01 00:00:00')");
	}

	static GateBox door(String name, int serial, String key) throws Exception {
		GateBox box = new GateBox();
		box.pack = new Pack(1);
		box.serialNumber = serial;
		box.iv = serial;
		box.key = key;
		box.boxName = name;
		box.s0Name = "Porte";
		box.jChg = 1;
		box.versionGab = 300;
		box.managerCode = "4321";
		box.insert();
		return GateBox.getBox(box.boxNumber);
	}

	static User user(String lastName, String firstName) throws Exception {
		User u = new User();
		u.ownerId = 1;
		u.lastName = lastName;
		u.firstName = firstName;
		u.save();
		return User.findByName(lastName, firstName)[0];
	}

	/** A right of the user on the door, output S0 only, multiple use, no anticipation limit; end null for none. */
	static void right(User u, int type, String start, String end, Object... periodic) throws Exception {
		Object[] values = new Object[5 + periodic.length];
		values[0] = u.id;
		values[1] = door.boxNumber;
		values[2] = type;
		values[3] = java.sql.Timestamp.valueOf(start);
		values[4] = end == null ? null : java.sql.Timestamp.valueOf(end);
		System.arraycopy(periodic, 0, values, 5, periodic.length);
		Gui.sql("INSERT INTO DROIT (NO_USER, NO_BOITIER, TYPE_CODE, DATE_DEBUT_DROIT, DATE_FIN_DROIT, DELAI_ANTICIPATION, "
				+ "S0_ACTIVE, S1_ACTIVE, S2_ACTIVE, MULT_AUTORISE, DEBUT_PERIO, DUREE_PERIO, JOURS_PERIO, NB_TRIMESTRE, "
				+ "JOUR_DEBUT_PERIO_HEBDO, ACTIVITE, JR_FERMES_ALLOWED, CONGES_ALLOWED) VALUES (?, ?, ?, ?, ?, -1, 1, 0, 0, TRUE, "
				+ "?, ?, ?, ?, ?, ?, ?, ?)", values);
	}

	/** The door's reading of a code: its 30 or 26 bits, as a string of 0 and 1. */
	static String open(Access box, String code) throws Exception {
		int bits = code.length() == CodeUtils.codeLength(30, box.baseNum) ? 30 : 26;
		if (bits == 26 && code.length() != CodeUtils.codeLength(26, box.baseNum))
			throw new AssertionError("not a code of this door: " + code);
		int plain = new Cipher(box.key, box.iv).decrypt((int) CodeUtils.parseRadix(code, box.baseNum));
		String s = Long.toBinaryString((plain & ((1L << bits) - 1)) | (1L << bits));
		return s.substring(1);
	}

	/** The number in bits from..from+width of an opened code. */
	static int at(String bits, int from, int width) {
		return Integer.parseInt(bits.substring(from, from + width), 2);
	}

	/** Waits for an option pane, returns its text (the label's for a label) and presses its button number index (from the end when negative: -1 the last). */
	static String answer(int index) throws Exception {
		Window w = Gui.window(JOptionPane.class);
		JOptionPane pane = Gui.all(w, JOptionPane.class).get(0);
		Object message = pane.getMessage();
		String text = message instanceof JLabel ? ((JLabel) message).getText() : String.valueOf(message);
		java.util.List<JButton> buttons = Gui.all(pane, JButton.class);
		Gui.click(buttons.get(index < 0 ? buttons.size() + index : index));
		Gui.closed(w);
		return text;
	}

	/** The code shown in a result text, without its spaces. */
	static String code(String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<FONT COLOR=BLUE SIZE ?= ?4>([^<]*)</FONT>").matcher(text);
		if (!m.find())
			throw new AssertionError("no code in: " + text);
		return m.group(1).replace(" ", "");
	}
}
