package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.ListModel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration > Gestionnaire: Ajouter, Modifier, Supprimer, and what a manager sees once
 * logged in. The administrator manages one door, Porte A.
 */
public class ManagerDialogsTest {
	private static User admin;
	private static JFrame frame;
	private static GateBox door;

	@BeforeClass
	public static void base() throws Exception {
		Gui.freshFolder(true);
		admin = User.getUser(1);
		frame = new JFrame();
		GateBox g = new GateBox();
		g.pack = new Pack(1);
		g.key = "00112233445566778899AABBCCDDEEFF";
		g.boxName = "Porte A";
		g.s0Name = "Entree";
		g.insert();
		door = GateBox.getBox(g.boxNumber);
		GestionnaireAuthorization rights = new GestionnaireAuthorization(admin);
		for (int type : new int[] { 1, 2, 7, 65 })
			rights.setAuthorization(door, TypeCode.findByNumber(type), true);
	}

	private static User saved(String last, String login, User owner) throws Exception {
		User u = new User();
		u.ownerId = owner.id;
		u.lastName = last;
		u.login = login;
		u.password = "pw";
		u.save();
		return u;
	}

	private static Group boxGroup(String name) throws Exception {
		Group g = new Group(GateBox.class.getName());
		g.owner = admin;
		g.name = name;
		g.save();
		g.addElement(door);
		return g;
	}

	private static void select(final JTable table, final int row, final int column) throws Exception {
		Gui.onEdt(() -> {
			table.setRowSelectionInterval(row, row);
			table.setColumnSelectionInterval(column, column);
		});
	}

	private static void chooseCode(ManagerEditDialog edit, JTable table, int row, int type) throws Exception {
		select(table, row, 2);
		Gui.press(Gui.<JMenuItem>field(edit, "modifyItem"));
		Window w = Gui.window(JOptionPane.class);
		final JComboBox choice = Gui.all(w, JComboBox.class).get(0);
		final CodeType code = TypeCode.findByNumber(type);
		Gui.onEdt(() -> choice.setSelectedItem(code));
		for (JButton b : Gui.all(w, JButton.class))
			if (b.getParent() != choice) { // OK, not the arrow of the list
				Gui.click(b);
				break;
			}
	}

	private static int[] rowsOf(JTable table, User manager) {
		int[] rows = new int[table.getRowCount()];
		int n = 0;
		for (int i = 0; i < rows.length; i++)
			if (table.getModel().getValueAt(i, 0).equals(manager))
				rows[n++] = i;
		return java.util.Arrays.copyOf(rows, n);
	}

	private static boolean contains(ListModel model, String name) {
		for (int i = 0; i < model.getSize(); i++)
			if (model.getElementAt(i).toString().equals(name))
				return true;
		return false;
	}

	@Test
	public void addsEditsAndDeletesAManager() throws Exception {
		final User m = saved("MOREAU", "moreau", admin);
		int managers = new GestionnaireCountLimit().getLimit();

		// Ajouter: door Porte A, codes 1 and 2, may add users
		ManagerDialog add = Gui.show(() -> new ManagerDialog(admin, frame));
		final JComboBox users = Gui.field(add, "managerComboBox");
		final JList doors = Gui.field(add, "boitiersList");
		final JList codes = Gui.field(add, "codeTypesList");
		Gui.onEdt(() -> {
			users.setSelectedItem(m);
			doors.setSelectedValue(door, false);
		});
		assertEquals(3, codes.getModel().getSize()); // 1, 2, 7: never 65
		Gui.onEdt(() -> codes.setSelectedIndices(new int[] { 0, 1 }));
		Gui.click(Gui.<JCheckBox>field(add, "addUserCheckBox"));
		Gui.press(Gui.field(add, "okButton"));
		assertEquals("Gestionnaire ajout\u00e9 !", Gui.answer(0));
		Gui.closed(add);
		assertEquals(2, Gui.count("SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_BOITIER IS NOT NULL AND NO_GEST = ?", m.id));
		assertTrue(m.isManager());
		boolean[] menus = new GestionnaireAuthorization(m).getMenuRights();
		assertTrue(menus[0]);
		assertFalse(menus[1]);
		assertEquals(managers + 1, new GestionnaireCountLimit().getLimit()); // the licence counts him

		// Modifier: his first row gets code 7, his second row is removed
		ManagerEditDialog edit = Gui.show(() -> new ManagerEditDialog(admin, frame));
		final JTable table = Gui.field(edit, "table");
		int[] his = rowsOf(table, m); // the administrator, a root manager, is never listed
		assertEquals(2, his.length);
		assertEquals(0, rowsOf(table, admin).length);
		chooseCode(edit, table, his[0], 7);
		Gui.onEdt(() -> {}); // the menu action ends after its box closes
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM GERE_BOITIER WHERE TYPE_CODE = 7 AND NO_GEST = ?", m.id));
		chooseCode(edit, table, his[0], 2); // the code of his second row: refused, 7 put back
		assertEquals("<HTML>Impossible de mettre a jour le type de codes<P>V\u00e9rifiez qu'il n'y a pas de duplication !", Gui.answer(0));
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM GERE_BOITIER WHERE TYPE_CODE = 7 AND NO_GEST = ?", m.id));
		select(table, his[1], 0);
		Gui.press(Gui.<JMenuItem>field(edit, "deleteItem"));
		Gui.answer(0); // OK
		Gui.onEdt(() -> {});
		assertEquals(1, rowsOf(table, m).length);
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_GEST = ?", m.id));
		Gui.click(Gui.field(edit, "closeButton"));

		// Supprimer: his management rows go, he stays a user
		ManagerDeleteDialog delete = Gui.show(() -> new ManagerDeleteDialog(admin, frame));
		final JList list = Gui.field(delete, "list");
		assertTrue(contains(list.getModel(), m.toString()));
		Gui.onEdt(() -> list.setSelectedValue(m, false));
		Gui.press(Gui.field(delete, "deleteButton"));
		Gui.answer(0); // Oui
		assertEquals("Gestionnaire(s) supprim\u00e9(s) !", Gui.answer(0));
		Gui.closed(delete);
		assertFalse(m.isManager());
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_GEST = ?", m.id));
		assertEquals(managers, new GestionnaireCountLimit().getLimit());
		assertEquals("MOREAU", User.getUser(m.id).lastName);
	}

	@Test
	public void offersTheCodesOfADoorGroup() throws Exception {
		final Group hall = boxGroup("Hall");
		ManagerDialog add = Gui.show(() -> new ManagerDialog(admin, frame));
		final JList doors = Gui.field(add, "boitiersList");
		assertTrue(contains(doors.getModel(), "Hall"));
		Gui.onEdt(() -> {
			for (int i = 0; i < doors.getModel().getSize(); i++)
				if (doors.getModel().getElementAt(i).toString().equals("Hall"))
					doors.setSelectedIndex(i);
		});
		assertEquals(3, ((JList) Gui.field(add, "codeTypesList")).getModel().getSize());
		Gui.click(Gui.field(add, "cancelButton"));
	}

	@Test
	public void aManagerWithNoDoorGetsAnEmptyTable() throws Exception {
		User n = saved("NOEL", "noel", admin);
		Gui.sql("INSERT INTO GERE_MENU (NO_GEST) VALUES (?)", n.id);
		ManagerEditDialog edit = Gui.show(() -> new ManagerEditDialog(n, frame));
		assertEquals(0, ((JTable) Gui.field(edit, "table")).getRowCount());
		Gui.click(Gui.field(edit, "closeButton"));
	}

	private static User login(final String login) throws Exception {
		FutureTask<User> task = new FutureTask<User>(() -> new LoginFrame().user);
		new Thread(task).start();
		final Window w = Gui.window(JPasswordField.class);
		LoginFrameTest.type(w, login, "pw");
		Gui.click(Gui.all(w, JButton.class).get(0));
		return task.get();
	}

	@Test
	public void aManagerSeesOnlyHisUsersAndGroupsAndAPlainUserLogsIn() throws Exception {
		boxGroup("Etage");
		User chef = saved("CHEF", "chef", admin);
		new GestionnaireAuthorization(chef).setAuthorization(door, TypeCode.findByNumber(1), false);
		Gui.sql("INSERT INTO GERE_MENU (NO_GEST, CAN_ADD_USER) VALUES (?, TRUE)", chef.id);
		User worker = saved("OUVRIER", "ouvrier", chef);
		Group team = new Group(User.class.getName());
		team.owner = chef;
		team.name = "Equipe du chef";
		team.save();

		User session = login("chef");
		assertEquals(chef.id, session.id);
		assertTrue(session.isManager());
		ManagerDialog add = Gui.show(() -> new ManagerDialog(session, frame));
		JComboBox managers = Gui.field(add, "managerComboBox");
		assertEquals(1, managers.getItemCount());
		assertEquals(worker, managers.getItemAt(0));
		ListModel doors = ((JList) Gui.field(add, "boitiersList")).getModel();
		assertEquals(1, doors.getSize()); // his door, none of the administrator's door groups
		assertFalse(contains(doors, "Etage"));
		Gui.click(Gui.field(add, "cancelButton"));
		UserGroupDeleteDialog groups = Gui.show(() -> new UserGroupDeleteDialog(session, frame));
		ListModel own = ((JList) Gui.field(groups, "list")).getModel();
		assertEquals(1, own.getSize());
		assertEquals(team.id, ((Group) own.getElementAt(0)).id);
		Gui.click(Gui.field(groups, "cancelButton"));

		User plain = login("ouvrier");
		assertEquals(worker.id, plain.id);
		assertFalse(plain.isManager());
	}
}
