package unnamed;

import static org.junit.Assert.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration > Utilisateurs > Groupes: Ajouter, Modifier, Supprimer.
 */
public class UserGroupDialogsTest {
	private static User admin;
	private static JFrame frame;

	@BeforeClass
	public static void base() throws Exception {
		Gui.freshFolder(true);
		admin = User.getUser(1);
		frame = new JFrame();
	}

	private static User saved(String last) throws Exception {
		User u = new User();
		u.ownerId = admin.id;
		u.lastName = last;
		u.save();
		return u;
	}

	private static String members(int group) throws Exception {
		PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(
				"SELECT NOM FROM UTILISATEUR WHERE NO_USER IN (SELECT NO_USER FROM CONTENIR_GRU WHERE NO_GRP_USER = ?) ORDER BY NOM");
		ps.setInt(1, group);
		ResultSet rs = ps.executeQuery();
		String names = "";
		while (rs.next())
			names += rs.getString(1) + " ";
		return names.trim();
	}

	private static int groupNumber(String name) throws Exception {
		PreparedStatement ps = DatabaseManager.getConnection().prepareStatement("SELECT NO_GRP_USER FROM GRP_USER WHERE NOM_GRP_USER = ?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		return rs.next() ? rs.getInt(1) : -1;
	}

	@Test
	public void addsModifiesAndDeletesAUserGroup() throws Exception {
		final User a = saved("ARNAUD");
		final User b = saved("BERNARD");

		// Ajouter: an empty name is refused, then a group with ARNAUD
		AddGroupDialog add = Gui.show(() -> new AddGroupDialog(admin, frame));
		Gui.press(Gui.field(add, "addButton"));
		assertEquals("Vous devez pr\u00e9ciser le nom !", Gui.answer(0));
		final JTextField name = Gui.field(add, "nameField");
		Gui.onEdt(() -> name.setText("Club"));
		final JList out = Gui.field(add, "nonMemberList");
		Gui.onEdt(() -> out.setSelectedValue(a, false));
		Gui.click(Gui.field(add, "moveRightButton"));
		Gui.press(Gui.field(add, "addButton"));
		assertEquals("Groupe ajout\u00e9 !", Gui.answer(0));
		Gui.closed(add);
		int club = groupNumber("Club");
		assertEquals("ARNAUD", members(club));

		// Modifier: renamed, BERNARD in, ARNAUD out
		ModifyUserGroupDialog modify = Gui.show(() -> new ModifyUserGroupDialog(admin, frame));
		final JComboBox groups = Gui.field(modify, "groupCombo");
		assertEquals(1, groups.getItemCount());
		final JTextField newName = Gui.field(modify, "nameField");
		assertEquals("Club", newName.getText());
		Gui.onEdt(() -> newName.setText("Cercle"));
		final JList excluded = Gui.field(modify, "excludedList");
		Gui.onEdt(() -> excluded.setSelectedValue(b, false));
		Gui.click(Gui.field(modify, "addArrowButton"));
		final JList included = Gui.field(modify, "includedList");
		Gui.onEdt(() -> included.setSelectedValue(a, false));
		Gui.click(Gui.field(modify, "removeArrowButton"));
		Gui.press(Gui.field(modify, "modifyButton"));
		assertEquals("Groupe modifi\u00e9 !", Gui.answer(0));
		Gui.closed(modify);
		assertEquals(club, groupNumber("Cercle"));
		assertEquals("BERNARD", members(club));

		// Supprimer: the group and its memberships go, the users stay
		UserGroupDeleteDialog delete = Gui.show(() -> new UserGroupDeleteDialog(admin, frame));
		final JList list = Gui.field(delete, "list");
		assertEquals(1, list.getModel().getSize());
		Gui.onEdt(() -> list.setSelectedIndex(0));
		Gui.press(Gui.field(delete, "deleteButton"));
		Gui.answer(0); // Oui
		assertEquals("Groupe(s) supprim\u00e9(s) !", Gui.answer(0));
		Gui.closed(delete);
		assertEquals(-1, groupNumber("Cercle"));
		assertEquals("", members(club));
		assertEquals("BERNARD", User.getUser(b.id).lastName);

		// two groups of one name: the second is saved under its own number
		Group first = new Group(User.class.getName()), second = new Group(User.class.getName());
		first.owner = second.owner = admin;
		first.name = second.name = "Club";
		first.save();
		second.save();
		assertTrue(second.id > first.id);

		// in a list of groups then users, a user without a photo shows no icon
		final JList shown = new JList();
		final javax.swing.JLabel[] cell = new javax.swing.JLabel[1];
		Gui.onEdt(() -> {
			ItemCellRenderer.instance.getListCellRendererComponent(shown, first, 0, false, false);
			cell[0] = (javax.swing.JLabel) ItemCellRenderer.instance.getListCellRendererComponent(shown, b, 1, false, false);
		});
		assertNull(cell[0].getIcon());
	}
}
