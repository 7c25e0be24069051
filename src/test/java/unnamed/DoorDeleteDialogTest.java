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

	private static void sql(String sql) throws Exception {
		DatabaseManager.getConnection().createStatement().executeUpdate(sql);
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
		sql("INSERT INTO DROIT (NO_USER, NO_BOITIER, TYPE_CODE) VALUES (1, " + n + ", 1)");
		sql("INSERT INTO HISTORIQUE (NO_BOITIER, NO_USER, VALUE) VALUES (" + n + ", 1, '123456')");
		sql("INSERT INTO JOURNAL (NO_USER, NO_BOITIER, EVT) VALUES (1, " + n + ", 1)");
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

		for (String table : new String[] { "BOITIER", "GERE_BOITIER", "CONTENIR_GBT", "DROIT", "HISTORIQUE", "JOURNAL" })
			assertEquals(table, 0, Gui.count("SELECT COUNT(*) FROM " + table + " WHERE NO_BOITIER = ?", n));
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
