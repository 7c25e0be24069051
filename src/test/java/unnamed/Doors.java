package unnamed;


import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

/**
 * Helpers of the door tests: a base made by the program with the administrator as session, door
 * keys made with the code's own checksum, and Portiers > Ajouter driven as a user does.
 */
final class Doors {
	private Doors() {
	}

	static User admin;
	static JFrame frame;

	static void base() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		admin = User.getUser(1);
		frame = new JFrame();
	}

	/** An 18-character door key: serial in 5 base-14 digits, ten zeros, the type, the checksum. */
	static String key(int serial, int type) {
		String s = "0000" + CodeUtils.toRadix(serial, 14);
		s = s.substring(s.length() - 5) + "0000000000" + type;
		return s + CodeGenerator.computeChecksum(s);
	}

	static void type(final JTextComponent field, final String text) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** Portiers > Ajouter as the given session: fills name, S0 and key, presses Ajouter; returns the message. */
	static String add(User session, String name, String s0, String key) throws Exception {
		AddGatePortierDialog d = Gui.show(() -> new AddGatePortierDialog(session, frame));
		type(Gui.field(d, "nameField"), name);
		type(Gui.field(d, "s0Field"), s0);
		type(Gui.field(d, "keyField"), key);
		Gui.press(Gui.field(d, "addButton"));
		String message = Gui.answer(0);
		if (d.isShowing())
			Gui.click(Gui.field(d, "cancelButton"));
		Gui.closed(d);
		return message;
	}

	/** Adds a door as the administrator and returns it as read from the base. */
	static GateBox add(String name, int serial, int type) throws Exception {
		String message = add(admin, name, "Porte", key(serial, type));
		if (!"Portier ajouté !".equals(message))
			throw new AssertionError(message);
		return GateBox.getBoxBySerial(serial);
	}

}
