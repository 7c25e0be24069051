package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration > Portiers > Modifier, on one door added through Portiers > Ajouter.
 */
public class ModifyPortierDialogTest {

	@BeforeClass
	public static void base() throws Exception {
		Doors.base();
		Doors.add("Entrée", 1234, 1);
	}

	private static ModifyPortierDialog open() throws Exception {
		return Gui.show(() -> new ModifyPortierDialog(Doors.admin, Doors.frame));
	}

	private static String text(ModifyPortierDialog d, String field) throws Exception {
		return ((JTextComponent) Gui.field(d, field)).getText();
	}

	private static void select(final ModifyPortierDialog d, final String combo, final int index) throws Exception {
		final JComboBox box = Gui.field(d, combo);
		Gui.onEdt(() -> box.setSelectedIndex(index));
	}

	@Test
	public void savesTheFieldsAndShowsThemAgain() throws Exception {
		ModifyPortierDialog d = open();
		assertEquals("1234", text(d, "serialField"));
		assertEquals("Entrée", text(d, "accessNameField"));
		Doors.type(Gui.field(d, "accessNameField"), "Hall");
		Doors.type(Gui.field(d, "addressField"), "1 rue Haute");
		Doors.type(Gui.field(d, "postalCodeField"), "75001");
		Doors.type(Gui.field(d, "cityField"), "Paris");
		Doors.type(Gui.field(d, "s1NameField"), "Lumière");
		Doors.type(d.messageArea, "Bonjour");
		select(d, "changeDayCombo", 4);
		select(d, "changeMonthCombo", 2);
		select(d, "startHourCombo", 8);
		select(d, "startMinuteCombo", 2);
		select(d, "bitBaseCombo", 8);
		Gui.press(Gui.field(d, "saveButton"));
		assertEquals("portier modifié !", Gui.answer(0));
		Gui.closed(d);

		GateBox saved = GateBox.getBoxBySerial(1234);
		assertEquals("Hall", saved.boxName);
		assertEquals("1 rue Haute", saved.address);
		assertEquals(1, Gui.count("SELECT COUNT(*) FROM BOITIER WHERE CP_BOITIER = ? AND VILLE_BOITIER = ?", "75001", "Paris"));
		assertEquals("Lumière", saved.s1Name);
		assertEquals("Bonjour", saved.msg);
		assertEquals(5, saved.jChg);
		assertEquals(3, saved.mChg);
		assertEquals(8 << 3 | 2, saved.hDebDad);
		assertEquals(10, saved.baseNum);

		d = open();
		assertEquals("Hall", text(d, "accessNameField"));
		assertEquals("75001", text(d, "postalCodeField"));
		assertEquals("Paris", text(d, "cityField"));
		assertEquals(4, ((JComboBox) Gui.field(d, "changeDayCombo")).getSelectedIndex());
		assertEquals(2, ((JComboBox) Gui.field(d, "startMinuteCombo")).getSelectedIndex());
		Gui.click(Gui.field(d, "cancelButton"));
		Gui.closed(d);
	}

	@Test
	public void planningMenusOpenTheirDialogs() throws Exception {
		String[] items = { "currentPlanningItem", "currentScheduleItem", "currentClosedDaysItem", "currentHolidayPeriodsItem",
				"currentClosedPeriodsItem", "pendingPlanningItem", "pendingScheduleItem", "pendingClosedDaysItem",
				"pendingHolidayPeriodsItem", "pendingClosedPeriodsItem" };
		Class<?>[] dialogs = { PlanningDialog.class, ScheduleDialog.class, ClosedDaysDialog.class, OpenPeriodsDialog.class,
				ClosedPeriodsDialog.class, NextPeriodPlanningDialog.class, ScheduleDialog.class, ClosedDaysDialog.class,
				OpenPeriodsDialog.class, ClosedPeriodsDialog.class };
		ModifyPortierDialog d = open();
		for (int i = 0; i < items.length; i++) {
			Gui.press((JMenuItem) Gui.field(d, items[i]));
			if (dialogs[i] == PlanningDialog.class)
				assertTrue(Gui.answer(0).startsWith("Attention !\nToute modification du planning en cours"));
			final Window w = Gui.window(dialogs[i].asSubclass(java.awt.Component.class));
			assertTrue(items[i], dialogs[i].isInstance(w));
			Gui.onEdt(() -> w.dispose());
			Gui.closed(w);
		}
		assertTrue(d.isShowing());
		Gui.click(Gui.field(d, "cancelButton"));
		// The current and the pending planning of the door are now in the base.
		assertEquals(2, Gui.count("SELECT COUNT(*) FROM PLANNING WHERE BOITIER = ?", GateBox.getBoxBySerial(1234).boxNumber));
	}
}
