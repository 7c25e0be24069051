package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * The door list of the main window's code panel: the doors its manager manages, in name order,
 * loaded again after a door is added.
 */
public class ManagerDoorListTest {

	private static String names(CodeRequestPanel panel) throws Exception {
		JComboBox doors = Gui.field(panel, "accessBox");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < doors.getItemCount(); i++)
			s.append(((Access) doors.getItemAt(i)).boxName).append(';');
		return s.toString();
	}

	private static CodeRequestPanel panel(final User manager) throws Exception {
		final AtomicReference<CodeRequestPanel> made = new AtomicReference<CodeRequestPanel>();
		Gui.onEdt(() -> made.set(new CodeRequestPanel(manager)));
		return made.get();
	}

	@Test
	public void listsTheDoorsOfItsManager() throws Exception {
		Doors.base();
		DatabaseManager.getConnection().createStatement().executeUpdate(
				"INSERT INTO UTILISATEUR (NO_GEST, CIVILITE, NOM, PRENOM, LOGIN, PASSWORD, MODIFIABLE, ACTIF, VERROUILLE, ADMIN, NIVEAU) VALUES (1, 'M.', 'DURAND', 'Paul', 'paul', 'pw', TRUE, TRUE, FALSE, FALSE, 0)");
		User paul = User.findByName("DURAND", "Paul")[0];
		Doors.add("Parking", 1234, 1);
		Doors.add("Entrée", 5678, 2);
		assertEquals("Portier ajouté !", Doors.add(paul, "Garage", "Porte", Doors.key(4321, 1)));

		CodeRequestPanel admin = panel(Doors.admin);
		assertEquals("Entrée;Parking;", names(admin));
		assertEquals("Garage;", names(panel(paul)));

		Doors.add("Atelier", 8765, 1);
		Gui.onEdt(() -> admin.loadBoxes());
		assertEquals("Atelier;Entrée;Parking;", names(admin));
	}
}
