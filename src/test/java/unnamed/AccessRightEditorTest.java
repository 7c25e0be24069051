package unnamed;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.BeforeClass;
import org.junit.Test;

/** Droits > Modifier. */
public class AccessRightEditorTest {
	static SqlAccessRight aliceEntrance, teamBuilding, aliceParking;

	@BeforeClass
	public static void base() throws Exception {
		RightsData.seed();
		aliceEntrance = right(RightsData.alice, RightsData.entrance, 1, 2024, 0);
		teamBuilding = right(RightsData.team, RightsData.building, 63, 2023, 18);
		aliceParking = right(RightsData.alice, RightsData.parking, 64, 2025, 7);
	}

	private static SqlAccessRight right(Object holder, Object door, int type, int year, int hour) throws Exception {
		SqlAccessRight r = new SqlAccessRight();
		if (holder instanceof User) r.user = (User) holder; else r.userGroup = (Group) holder;
		if (door instanceof GateBox) r.gateBox = (GateBox) door; else r.gateBoxGroup = (Group) door;
		r.typeCode = TypeCode.findByNumber(type);
		r.startDate = new DateTime(0, 0, 0, 1, 3, year);
		r.periodStartHour = hour;
		r.periodDurationHours = 2;
		r.insert();
		r.id = Gui.count("SELECT MAX(NO_DROIT) FROM DROIT");
		return r;
	}

	private static AccessRightEditor open() throws Exception {
		FutureTask<AccessRightEditor> task = RightsData.open(new Callable<AccessRightEditor>() {
			public AccessRightEditor call() {
				return new AccessRightEditor(RightsData.admin, RightsData.frame());
			}
		});
		return (AccessRightEditor) Gui.window(AccessRightEditor.class);
	}

	private static void clickHeader(final AccessRightEditor d, final int column) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				JTableHeader header = d.table.getTableHeader();
				Rectangle r = header.getHeaderRect(column);
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	private static int[] ids(AccessRightEditor d) {
		AccessRight[] rights = ((RightsTableModel) d.table.getModel()).rights;
		int[] ids = new int[rights.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = rights[i].id;
		return ids;
	}

	private static int row(AccessRightEditor d, AccessRight right) {
		AccessRight[] rights = ((RightsTableModel) d.table.getModel()).rights;
		for (int i = 0; i < rights.length; i++)
			if (rights[i].id == right.id)
				return i;
		throw new AssertionError("no row for right " + right.id);
	}

	private static void quit(AccessRightEditor d) throws Exception {
		Gui.press(Gui.<AbstractButton>field(d, "cancelButton"));
		Gui.closed(d);
	}

	@Test(timeout = 60000)
	public void listsSortsChangesAndSavesRights() throws Exception {
		final AccessRightEditor d = open();
		// Listed with the holders in order: the group first, then the user's rights.
		assertEquals(3, d.table.getRowCount());
		assertEquals(teamBuilding.id, ids(d)[0]);

		Gui.click(RightsData.button(d, "Afficher la vue complète"));
		clickHeader(d, 1); // Portier, descending after the click
		assertEquals("Parking", String.valueOf(d.table.getValueAt(0, 1)));

		final int row = row(d, aliceEntrance);
		Gui.onEdt(new Runnable() {
			public void run() {
				d.table.changeSelection(row, 5, false, false); // Delai
			}
		});
		Gui.press((AbstractButton) d.popupMenu.getComponent(0)); // Modifier
		Window w = Gui.window(JOptionPane.class);
		final JTextField days = Gui.all(w, JTextField.class).get(0);
		Gui.onEdt(new Runnable() {
			public void run() {
				days.setText("3");
			}
		});
		Gui.answer(0);
		for (int i = 0; i < 100 && new SqlAccessRight(aliceEntrance.id).delayDays == -1; i++)
			Thread.sleep(50);
		assertEquals(72, new SqlAccessRight(aliceEntrance.id).delayDays); // stored in hours, as Ajouter does
		assertEquals("3 jour(s)", d.table.getValueAt(row, 5));

		// Type de codes of a right given on a door group.
		final int groupRow = row(d, teamBuilding);
		Gui.onEdt(() -> d.table.changeSelection(groupRow, 2, false, false));
		Gui.press((AbstractButton) d.popupMenu.getComponent(0));
		final JComboBox types = Gui.all(Gui.window(JOptionPane.class), JComboBox.class).get(0);
		Gui.onEdt(() -> types.setSelectedIndex(types.getItemCount() - 1));
		Gui.answer(1); // OK (button 0 is the arrow of the list)
		for (int i = 0; i < 100 && new SqlAccessRight(teamBuilding.id).typeCode.number == 63; i++)
			Thread.sleep(50);
		assertEquals(types.getSelectedItem(), new SqlAccessRight(teamBuilding.id).typeCode);
		quit(d);
	}

	@Test(timeout = 60000)
	public void sortsByTheClickedColumnInBothViews() throws Exception {
		AccessRightEditor d = open();
		clickHeader(d, 3); // simple view: Début pério. (18h, 7h, 0h once reversed)
		assertArrayEquals(new int[] { teamBuilding.id, aliceParking.id, aliceEntrance.id }, ids(d));
		Gui.click(RightsData.button(d, "Afficher la vue complète"));
		clickHeader(d, 3); // full view: Debut, the start of the right (2025, 2024, 2023 once reversed)
		assertArrayEquals(new int[] { aliceParking.id, aliceEntrance.id, teamBuilding.id }, ids(d));
		quit(d);
	}
}
