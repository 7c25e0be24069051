package unnamed;

import java.awt.Container;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

/**
 * Data of the rights and planning tests: two doors managed by the administrator, a door group
 * holding both, a user and a user group holding her; and a few helpers to drive the dialogs.
 */
final class RightsData {
	private RightsData() {
	}

	static User admin, alice;
	static GateBox entrance, parking;
	static Group building, team;

	/** Code types the administrator manages on each door and on the door group. */
	static final int[] TYPES = { 1, 2, 7, 8, 63, 64, 65, 67, 68 };

	static void seed() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		admin = User.getUser(1);
		entrance = door("Entrée", 1001);
		parking = door("Parking", 1002);
		Gui.sql("INSERT INTO UTILISATEUR (NO_GEST, CIVILITE, NOM, PRENOM, LOGIN, PASSWORD, MODIFIABLE, ACTIF, VERROUILLE, ADMIN, NIVEAU) VALUES (1, 'Mme', 'MARTIN', 'Alice', '', '', TRUE, TRUE, FALSE, FALSE, 0)");
		alice = User.getUser(Gui.count("SELECT MAX(NO_USER) FROM UTILISATEUR"));
		Gui.sql("INSERT INTO GRP_BOITIER (NO_GEST, NOM_GRP_BOITIER) VALUES (1, 'Bâtiment')");
		building = new Group(GateBox.class.getName(), Gui.count("SELECT MAX(NO_GRP_BOITIER) FROM GRP_BOITIER"));
		Gui.sql("INSERT INTO CONTENIR_GBT VALUES (?, ?)", building.id, entrance.boxNumber);
		Gui.sql("INSERT INTO CONTENIR_GBT VALUES (?, ?)", building.id, parking.boxNumber);
		Gui.sql("INSERT INTO GRP_USER (NO_GEST, NOM_GRP_USER) VALUES (1, 'Equipe')");
		team = new Group(User.class.getName(), Gui.count("SELECT MAX(NO_GRP_USER) FROM GRP_USER"));
		Gui.sql("INSERT INTO CONTENIR_GRU VALUES (?, ?)", team.id, alice.id);
		for (int type : TYPES) {
			Gui.sql("INSERT INTO GERE_BOITIER (NO_GEST, NO_BOITIER, TYPE_CODE) VALUES (1, ?, ?)", entrance.boxNumber, type);
			Gui.sql("INSERT INTO GERE_BOITIER (NO_GEST, NO_BOITIER, TYPE_CODE) VALUES (1, ?, ?)", parking.boxNumber, type);
			Gui.sql("INSERT INTO GERE_BOITIER (NO_GEST, NO_GRP_BOITIER, TYPE_CODE) VALUES (1, ?, ?)", building.id, type);
		}
	}

	static GateBox door(String name, int serial) throws Exception {
		GateBox box = new GateBox();
		box.pack = new Pack(1);
		box.serialNumber = serial;
		box.key = "00112233445566778899AABBCCDDEEFF";
		box.boxName = name;
		box.s0Name = "Porte";
		box.s1Name = box.s2Name = "";
		box.insert();
		return GateBox.getBox(box.boxNumber);
	}

	/** Builds and shows a modal dialog on another thread; the task ends when it closes. */
	static <T extends java.awt.Dialog> FutureTask<T> open(final Callable<T> build) {
		FutureTask<T> task = new FutureTask<T>(new Callable<T>() {
			public T call() throws Exception {
				T dialog = build.call();
				dialog.setVisible(true);
				return dialog;
			}
		});
		new Thread(task).start();
		return task;
	}

	static JFrame frame() {
		return new JFrame();
	}

	/** The showing button (or radio, check box) with this text. */
	static AbstractButton button(Container root, String text) {
		for (AbstractButton b : Gui.all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Selects the list entry shown as the given item (groups are read again, so not equal). */
	static void select(javax.swing.JList list, Object item) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (String.valueOf(list.getModel().getElementAt(i)).equals(String.valueOf(item))) {
				list.setSelectedIndex(i);
				return;
			}
		throw new AssertionError("not in the list: " + item);
	}

	static void select(javax.swing.JComboBox box, Object item) {
		for (int i = 0; i < box.getItemCount(); i++)
			if (String.valueOf(box.getItemAt(i)).equals(String.valueOf(item))) {
				box.setSelectedIndex(i);
				return;
			}
		throw new AssertionError("not in the list: " + item);
	}
}
