package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration > Utilisateurs: Ajouter, Modifier, Supprimer, Importer, on a base made by the
 * program, with the administrator as session.
 */
public class UserDialogsTest {
	private static User admin;
	private static JFrame frame;

	@BeforeClass
	public static void base() throws Exception {
		Gui.freshFolder(true);
		admin = User.getUser(1);
		frame = new JFrame();
	}

	private static User saved(String last, String first) throws Exception {
		User u = new User();
		u.ownerId = admin.id;
		u.lastName = last;
		u.firstName = first;
		u.save();
		return u;
	}

	private static AddUserDialog addUser(String last, String first, String login) throws Exception {
		return addUser(last, first, login, null);
	}

	private static AddUserDialog addUser(String last, String first, String login, final String group) throws Exception {
		AddUserDialog d = Gui.show(() -> new AddUserDialog(admin, frame));
		final JList groups = Gui.field(d, "groupList");
		Gui.onEdt(() -> {
			for (int i = 0; i < groups.getModel().getSize(); i++)
				if (groups.getModel().getElementAt(i).toString().equals(group))
					groups.setSelectedIndex(i);
		});
		Doors.type(Gui.field(d, "lastNameField"), last);
		Doors.type(Gui.field(d, "firstNameField"), first);
		Doors.type(d.loginField, login);
		Doors.type(Gui.field(d, "passwordField"), "pw");
		Gui.press(Gui.field(d, "addButton"));
		assertEquals("Utilisateur ajouté !", Gui.answer(0));
		Gui.closed(d);
		return d;
	}

	@Test
	public void addsTwoUsersInARowAndRefusesAnEmptyName() throws Exception {
		AddUserDialog d = Gui.show(() -> new AddUserDialog(admin, frame));
		Gui.press(Gui.field(d, "addButton"));
		assertEquals("Vous devez remplir le champ 'Nom'", Gui.answer(0));
		assertTrue(d.isShowing());
		Gui.click(Gui.field(d, "cancelButton"));
		assertFalse(d.userAdded);

		Group g = new Group(User.class.getName());
		g.owner = admin;
		g.name = "Accueil";
		g.save();
		// Sesame opens the dialog again while the last one added a user; two without login.
		assertTrue(addUser("ROCHE", "Anne", "").userAdded);
		assertTrue(addUser("ROCHE", "Paul", "", "Accueil").userAdded);
		User[] anne = User.findByName("ROCHE", "Anne");
		assertEquals(1, anne.length);
		assertEquals(admin.id, anne[0].ownerId);
		assertTrue(anne[0].active);
		User[] paul = User.findByName("roche", "paul");
		assertEquals(1, paul.length);
		AuthorizationHolder[] members = g.getElements();
		assertEquals(1, members.length);
		assertEquals(paul[0], members[0]);
	}

	@Test
	public void sameLoginAndPasswordAreRefused() throws Exception {
		addUser("BLANC", "Luc", "luc");
		AddUserDialog d = Gui.show(() -> new AddUserDialog(admin, frame));
		Doors.type(Gui.field(d, "lastNameField"), "NOIR");
		Doors.type(d.loginField, "luc");
		Doors.type(Gui.field(d, "passwordField"), "pw");
		Gui.press(Gui.field(d, "addButton"));
		assertEquals("Login et mot de passe déjà utilisés !", Gui.answer(0));
		Gui.click(Gui.field(d, "cancelButton"));
		assertEquals(0, User.findByName("NOIR", "").length);
	}

	@Test
	public void editsAUserAndShowsTheGroupsHeBelongsTo() throws Exception {
		final User u = saved("VIDAL", "Marc");
		Group g = new Group(User.class.getName());
		g.owner = admin;
		g.name = "Equipe";
		g.save();
		g.addElement(u);

		UserEditDialog d = Gui.show(() -> new UserEditDialog(admin, frame));
		final JComboBox users = Gui.field(d, "userCombo");
		Gui.onEdt(() -> users.setSelectedItem(u));
		JList groups = Gui.field(d, "groupList");
		assertEquals(1, groups.getModel().getSize());
		assertEquals("Equipe", groups.getModel().getElementAt(0).toString());

		Doors.type(Gui.field(d, "cityField"), "Nantes");
		Doors.type(Gui.field(d, "postalCodeField"), "44000");
		Gui.press(Gui.field(d, "modifyButton"));
		assertEquals("Utilisateur modifié !", Gui.answer(0));
		Gui.closed(d);

		PreparedStatement ps = DatabaseManager.getConnection().prepareStatement("SELECT VILLE, CP, NOM FROM UTILISATEUR WHERE NO_USER = ?");
		ps.setInt(1, u.id);
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("Nantes", rs.getString(1));
		assertEquals("44000", rs.getString(2));
		assertEquals("VIDAL", rs.getString(3));
	}

	@Test
	public void aUserWhoseProfileIsNotEditableCannotSaveIt() throws Exception {
		User plain = saved("SIMON", "Eve");
		plain.editable = false;
		plain.save();
		UserEditDialog d = Gui.show(() -> new UserEditDialog(plain, frame));
		assertFalse(((JButton) Gui.field(d, "modifyButton")).isEnabled());
		assertTrue(((JButton) Gui.field(d, "cancelButton")).isEnabled());
		Gui.click(Gui.field(d, "cancelButton"));
	}

	@Test
	public void deletesAUserWithHisRowsAndGivesHisCodeHistoryToTheDeletedUser() throws Exception {
		final User u = saved("LEROY", "Jean");
		final User his = saved("LEROY", "Fils");
		his.ownerId = u.id;
		his.save();
		Group g = new Group(User.class.getName());
		g.owner = admin;
		g.name = "Partants";
		g.save();
		g.addElement(u);
		Gui.sql("INSERT INTO DROIT (NO_USER, NO_BOITIER, TYPE_CODE) VALUES (?, 1, 1)", u.id);
		Gui.sql("INSERT INTO HISTORIQUE (NO_USER, NO_GEST, NO_BOITIER, TYPE_CODE, VALUE) VALUES (?, 1, 1, 1, '1234')", u.id);
		Gui.sql("INSERT INTO HISTORIQUE (NO_USER, NO_GEST) VALUES (?, ?)", admin.id, u.id); // a code he gave

		DeleteUserDialog d = Gui.show(() -> new DeleteUserDialog(admin, frame));
		final JList list = Gui.field(d, "userList");
		Gui.onEdt(() -> list.setSelectedValue(u, false));
		Gui.press(Gui.field(d, "deleteButton"));
		Gui.answer(0); // Oui
		assertEquals("Utilisateur(s) supprimé(s) !", Gui.answer(0));
		Gui.closed(d);

		assertEquals(0, Gui.count("SELECT COUNT(*) FROM UTILISATEUR WHERE NO_USER = ?", u.id));
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM DROIT WHERE NO_USER = ?", u.id));
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM CONTENIR_GRU WHERE NO_USER = ?", u.id));
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_USER = ?", u.id));
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE VALUE = '1234' AND NO_USER = ?", 5));
		assertEquals(2, Gui.count("SELECT COUNT(*) FROM HISTORIQUE WHERE NO_GEST = ?", 5)); // and the one he gave
		// his own users go to his creator
		assertEquals(admin.id, User.getUser(his.id).ownerId);
	}

	@Test
	public void refusesToDeleteOneself() throws Exception {
		DeleteUserDialog d = Gui.show(() -> new DeleteUserDialog(admin, frame));
		final JList list = Gui.field(d, "userList");
		Gui.onEdt(() -> list.setSelectedValue(admin, false));
		Gui.press(Gui.field(d, "deleteButton"));
		Gui.answer(0); // Oui
		assertEquals("Impossible de supprimer soi-même !", Gui.answer(0));
		Gui.answer(0);
		Gui.closed(d);
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM UTILISATEUR WHERE NO_USER = ?", admin.id));
	}

	@Test
	public void importsACsvWithAnEmptyColumnInARow() throws Exception {
		final File csv = File.createTempFile("users", ".csv");
		FileWriter w = new FileWriter(csv);
		w.write("Civilite;Nom;Prenom;Adresse;CP;Ville\n");
		w.write("M.;\"GARNIER\";Louis;1 rue Haute;75001;Paris\n");
		w.write("Mme.;FABRE;;2 rue Basse;69001;Lyon\n");
		w.close();
		new Thread(() -> {
			try {
				final JFileChooser chooser = Gui.all(Gui.window(JFileChooser.class), JFileChooser.class).get(0);
				Gui.onEdt(() -> {
					chooser.setSelectedFile(csv);
					chooser.approveSelection();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		UserImportDialog d = Gui.show(() -> new UserImportDialog(admin, frame));
		Gui.click(Gui.<JCheckBox>field(d, "skipFirstLineBox"));
		Gui.press(Gui.field(d, "importButton"));
		assertEquals("Les utilisateurs ont été importés avec succès !", Gui.answer(0));
		Gui.closed(d);

		assertEquals(0, User.findByName("Nom", "Prenom").length);
		User louis = User.findByName("GARNIER", "Louis")[0];
		assertEquals("Paris", louis.city);
		User fabre = User.findByName("FABRE", "")[0];
		assertEquals("Mme.", fabre.civility);
		assertEquals("2 rue Basse", fabre.address);
		assertEquals("69001", fabre.postalCode);
		assertEquals("Lyon", fabre.city);
		assertEquals(admin.id, fabre.ownerId);
	}
}
