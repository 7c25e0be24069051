package unnamed;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portiers > Modifier > Clonage: a door takes the settings of another door of its pack.
 */
public class CloneDialogTest {
	private static GateBox entrance, garage, office;

	@BeforeClass
	public static void base() throws Exception {
		Doors.base();
		entrance = Doors.add("Entrée", 1234, 1);
		garage = Doors.add("Garage", 5678, 1);
		office = Doors.add("Bureau", 4321, 2);
	}

	/** Portiers > Modifier on the given door, then Cloner and Oui; returns the clone dialog. */
	private static CloneDialog cloneDialog(ModifyPortierDialog d, final GateBox door) throws Exception {
		final JComboBox doors = Gui.field(d, "portierCombo");
		Gui.onEdt(() -> doors.setSelectedItem(door));
		Gui.press((JMenuItem) Gui.field(d, "cloneMenuItem"));
		Gui.answer(0); // Oui
		return (CloneDialog) Gui.window(CloneDialog.class);
	}

	@Test
	public void clonesADoorFromAnotherOfItsPack() throws Exception {
		ModifyPortierDialog d = Gui.show(() -> new ModifyPortierDialog(Doors.admin, Doors.frame));
		CloneDialog c = cloneDialog(d, garage);
		JComboBox sources = Gui.field(c, "sourcePorterCombo");
		// The door itself and the door of another pack are not offered.
		assertEquals(1, sources.getItemCount());
		assertEquals(entrance, sources.getItemAt(0));
		Gui.press(Gui.field(c, "cloneButton"));
		assertEquals("Portier cloné !", Gui.answer(0));
		Gui.closed(c);
		assertEquals("Annuler le clonage", ((JMenuItem) Gui.field(d, "cloneMenuItem")).getText());
		// closing the warning instead of answering it keeps the clone
		Gui.press((JMenuItem) Gui.field(d, "cloneMenuItem"));
		Gui.dismiss();
		assertEquals(entrance, GateBox.getBoxBySerial(5678).cloneSource);
		Gui.click(Gui.field(d, "cancelButton"));
		assertEquals(entrance, GateBox.getBoxBySerial(5678).cloneSource);
	}

	@Test
	public void cannotCloneWithoutASourceDoor() throws Exception {
		ModifyPortierDialog d = Gui.show(() -> new ModifyPortierDialog(Doors.admin, Doors.frame));
		CloneDialog c = cloneDialog(d, office);
		assertEquals(0, ((JComboBox) Gui.field(c, "sourcePorterCombo")).getItemCount());
		assertFalse(((JButton) Gui.field(c, "cloneButton")).isEnabled());
		Gui.click(Gui.field(c, "cancelButton"));
		Gui.closed(c);
		Gui.click(Gui.field(d, "cancelButton"));
		assertNull(GateBox.getBoxBySerial(4321).cloneSource);
	}
}
