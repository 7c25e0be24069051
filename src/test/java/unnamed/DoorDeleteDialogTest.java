package unnamed;

import static org.junit.Assert.*;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration > Portiers > Supprimer, with a licence of two doors.
 */
public class DoorDeleteDialogTest {

	@BeforeClass
	public static void base() throws Exception {
		AppConfig.pageSize = 2;
		Doors.base();
	}

	private static void sql(String sql, Object... values) throws Exception {
		Gui.sql(sql, values);
	}

	@Test
	public void deletesTheDoorWithItsRowsAndFreesALicensedDoor() throws Exception {
		GateBox entrance = Doors.add("Entrée", 1234, 1);
		GateBox garage = Doors.add("Garage", 5678, 1);
		assertFalse(new BoxCounter().isUnderLimit());
		// Rows that name the door: a group, a right, a planning, history and journal lines; and a clone.
		Group building = new Group(GateBox.class.getName());
		building.owner = Doors.admin;
		building.name = "Bâtiment";
		building.save();
		building.addElement(entrance);
		int n = entrance.boxNumber;
		sql("INSERT INTO DROIT (NO_USER, NO_BOITIER, TYPE_CODE) VALUES (1, ?, 1)", n);
		sql("INSERT INTO HISTORIQUE (NO_BOITIER, NO_USER, VALUE) VALUES (?, 1, '123456')", n);
		sql("INSERT INTO JOURNAL (NO_USER, NO_BOITIER, EVT) VALUES (1, ?, 1)", n);
		GateBox.getBox(n).getPlanning(true);
		GateBox clone = GateBox.getBox(garage.boxNumber);
		clone.cloneSource = GateBox.getBox(n);
		clone.update();

		DoorDeleteDialog d = Gui.show(() -> new DoorDeleteDialog(Doors.admin, Doors.frame));
		final JList list = Gui.field(d, "list");
		assertEquals(2, list.getModel().getSize());
		final GateBox target = GateBox.getBox(n);
		Gui.onEdt(() -> list.setSelectedValue(target, false));
		Gui.press(Gui.field(d, "deleteButton"));
		Gui.answer(0); // Oui
		assertEquals("Portier(s) supprimé(s) !", Gui.answer(0));
		Gui.closed(d);

		for (String query : new String[] { "SELECT COUNT(*) FROM BOITIER WHERE NO_BOITIER = ?", "SELECT COUNT(*) FROM GERE_BOITIER WHERE NO_BOITIER = ?",
				"SELECT COUNT(*) FROM CONTENIR_GBT WHERE NO_BOITIER = ?", "SELECT COUNT(*) FROM DROIT WHERE NO_BOITIER = ?",
				"SELECT COUNT(*) FROM HISTORIQUE WHERE NO_BOITIER = ?", "SELECT COUNT(*) FROM JOURNAL WHERE NO_BOITIER = ?" })
			assertEquals(query, 0, Gui.count(query, n));
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM PLANNING WHERE BOITIER = ?", n));
		assertEquals(0, Gui.count("SELECT COUNT(*) FROM BOITIER WHERE CLONE_SRC = ?", n));
		assertNull(clone.cloneSource);
		Access[] left = GateBox.getBoxesForManager(Doors.admin);
		assertEquals(1, left.length);
		assertEquals("Garage", left[0].boxName);
		// Sesame enables Portiers > Ajouter again on this answer.
		assertTrue(new BoxCounter().isUnderLimit());
	}
}
