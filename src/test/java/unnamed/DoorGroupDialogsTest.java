package unnamed;

import static org.junit.Assert.*;

import javax.swing.JComboBox;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration > Portiers > Groupes > Ajouter, Modifier, Supprimer, on two doors.
 */
public class DoorGroupDialogsTest {
	private static GateBox entrance, garage;

	@BeforeClass
	public static void base() throws Exception {
		Doors.base();
		entrance = Doors.add("Entrée", 1234, 1);
		garage = Doors.add("Garage", 5678, 1);
	}

	private static void selectAll(final JList list) throws Exception {
		Gui.onEdt(() -> list.setSelectionInterval(0, list.getModel().getSize() - 1));
	}

	private static Group doorGroup() throws Exception {
		Group found = null;
		for (AbstractGroup g : Group.listForPerson(Doors.admin))
			if (g.typeName.equals(GateBox.class.getName())) {
				assertNull("one door group", found);
				found = (Group) g;
			}
		return found;
	}

	@Test
	public void addsModifiesAndDeletesADoorGroup() throws Exception {
		GroupeBoitierDialog add = Gui.show(() -> new GroupeBoitierDialog(Doors.admin, Doors.frame));
		selectAll(Gui.field(add, "notContainsList"));
		Gui.click(Gui.field(add, "rightButton"));
		assertEquals(2, ((JList) Gui.field(add, "containsList")).getModel().getSize());
		Gui.press(Gui.field(add, "addButton"));
		assertEquals("Vous devez préciser le nom !", Gui.answer(0));
		Doors.type(Gui.field(add, "nameField"), "Bâtiment");
		Gui.press(Gui.field(add, "addButton"));
		assertEquals("Groupe ajouté !", Gui.answer(0));
		Gui.closed(add);
		Group group = doorGroup();
		assertEquals("Bâtiment", group.name);
		assertEquals(2, group.getElements().length);

		// Portiers > Ajouter puts a new door into the group chosen there.
		AddGatePortierDialog door = Gui.show(() -> new AddGatePortierDialog(Doors.admin, Doors.frame));
		Doors.type(Gui.field(door, "nameField"), "Cour");
		Doors.type(Gui.field(door, "s0Field"), "Porte");
		Doors.type(Gui.field(door, "keyField"), Doors.key(4321, 1));
		selectAll(Gui.field(door, "groupList"));
		Gui.press(Gui.field(door, "addButton"));
		assertEquals("Portier ajouté !", Gui.answer(0));
		Gui.closed(door);
		GateBox yard = GateBox.getBoxBySerial(4321);
		assertEquals(3, group.getElements().length);

		ModifyBoxGroupDialog modify = Gui.show(() -> new ModifyBoxGroupDialog(Doors.admin, Doors.frame));
		assertEquals(group.id, ((Group) ((JComboBox) Gui.field(modify, "groupCombo")).getSelectedItem()).id);
		final JList included = Gui.field(modify, "includedList");
		assertEquals(3, included.getModel().getSize());
		Gui.onEdt(() -> included.setSelectedValue(garage, false));
		Gui.click(Gui.field(modify, "removeArrowButton"));
		Doors.type(Gui.field(modify, "nameField"), "Hall");
		Gui.press(Gui.field(modify, "modifyButton"));
		assertEquals("Groupe modifié !", Gui.answer(0));
		Gui.closed(modify);
		group = doorGroup();
		assertEquals("Hall", group.name);
		assertArrayEquals(new AuthorizationHolder[] { entrance, yard }, group.getElements());

		DoorGroupDeleteDialog delete = Gui.show(() -> new DoorGroupDeleteDialog(Doors.admin, Doors.frame));
		selectAll(Gui.field(delete, "list"));
		Gui.press(Gui.field(delete, "deleteButton"));
		Gui.answer(0); // Oui
		assertEquals("Groupe(s) supprimé(s) !", Gui.answer(0));
		Gui.closed(delete);
		assertNull(doorGroup());
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM CONTENIR_GBT WHERE NO_GRP_BOITIER = ?", group.id));
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_GRP_BOITIER = ?", group.id));
		// The doors stay.
		assertEquals(3, GateBox.getBoxesForManager(Doors.admin).length);

		// A group whose doors share no output name is refused and not kept half made.
		garage.s0Name = "Portail";
		garage.s1Name = "Lumière";
		garage.s2Name = "Alarme";
		garage.update();
		add = Gui.show(() -> new GroupeBoitierDialog(Doors.admin, Doors.frame));
		selectAll(Gui.field(add, "notContainsList"));
		Gui.click(Gui.field(add, "rightButton"));
		Doors.type(Gui.field(add, "nameField"), "Cour et garage");
		Gui.press(Gui.field(add, "addButton"));
		assertTrue(Gui.answer(0).startsWith("Impossible de créer le groupe !"));
		Gui.click(Gui.field(add, "cancelButton"));
		assertNull(doorGroup());
	}
}
