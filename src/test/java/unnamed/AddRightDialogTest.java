package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

/** Droits > Ajouter. */
public class AddRightDialogTest {
	@BeforeClass
	public static void base() throws Exception {
		RightsData.seed();
		// A current planning with one activity, for the multi-activity rights.
		Planning planning = RightsData.entrance.getPlanning(true);
		SqlActivity pool = new SqlActivity();
		pool.activityName = "Piscine";
		Slot slot = new Slot();
		slot.start.hour = 8;
		slot.end.hour = 12;
		pool.slots.add(slot);
		planning.activities.add(pool);
		planning.setCurrent();
	}

	private static FutureTask<AddRightDialog> dialog() {
		return RightsData.open(new Callable<AddRightDialog>() {
			public AddRightDialog call() {
				return new AddRightDialog(RightsData.admin, RightsData.frame());
			}
		});
	}

	/** Selects doors and holders, picks the type and presses Ajouter; returns the dialog once closed. */
	private static AddRightDialog add(final Object door, final Object holder, final String type) throws Exception {
		FutureTask<AddRightDialog> task = dialog();
		final Window w = Gui.window(AddRightDialog.class);
		final AddRightDialog d = (AddRightDialog) w;
		Gui.onEdt(new Runnable() {
			public void run() {
				JList doors = Gui.all(w, JList.class).get(0), holders = Gui.all(w, JList.class).get(1);
				if (door != null)
					RightsData.select(doors, door);
				RightsData.select(holders, holder);
				RightsData.button(w, type).doClick();
				if (d.durationList.isShowing())
					d.durationList.setSelectedIndex(0);
			}
		});
		Gui.press(Gui.<AbstractButton>field(d, "addButton"));
		return door == null ? d : check(task);
	}

	private static AddRightDialog check(FutureTask<AddRightDialog> task) throws Exception {
		assertEquals("Droit ajouté !", Gui.answer(0));
		AddRightDialog d = task.get();
		assertTrue(d.confirmed);
		return d;
	}

	private static AccessRight only(Object door, Object holder) throws Exception {
		AccessRight[] rights = SqlAccessRight.findByBoxAndUser(door, holder);
		assertEquals(1, rights.length);
		return rights[0];
	}

	@Test(timeout = 60000)
	public void addsEachKindOfRightToUsersAndGroupsOnDoorsAndDoorGroups() throws Exception {
		add(RightsData.entrance, RightsData.alice, "Permanent");
		AccessRight permanent = only(RightsData.entrance, RightsData.alice);
		assertTrue(permanent.typeCode.isPermanent());
		assertNull(permanent.endDate);
		assertEquals(1, permanent.s0Active);

		add(RightsData.building, RightsData.team, "Périodique");
		AccessRight periodic = only(RightsData.building, RightsData.team);
		assertEquals(64, periodic.typeCode.number);
		assertEquals(RightsData.building.id, periodic.gateBoxGroup.id);

		add(RightsData.parking, RightsData.team, "Occasionnel");
		assertEquals(8, only(RightsData.parking, RightsData.team).typeCode.number); // listed last first

		// A new permanent right replaces the older one on the same door for the same holder.
		add(RightsData.entrance, RightsData.alice, "Permanent");
		only(RightsData.entrance, RightsData.alice);

		add(RightsData.entrance, RightsData.team, "Multi-activités");
		AccessRight multi = only(RightsData.entrance, RightsData.team);
		assertEquals(67, multi.typeCode.number);
		assertEquals("Piscine", new SqlActivity(multi.activityId).activityName);
	}

	@Test(timeout = 60000)
	public void instantAndDateToDateRightsOnADoorGroupAreSaved() throws Exception {
		add(RightsData.building, RightsData.alice, "Instantané");
		add(RightsData.building, RightsData.alice, "Date à Date");
		AccessRight[] rights = SqlAccessRight.findByBoxAndUser(RightsData.building, RightsData.alice);
		assertEquals(2, rights.length);
		assertEquals(65 + 68, rights[0].typeCode.number + rights[1].typeCode.number);
	}

	@Test(timeout = 60000)
	public void aRightWithNoDoorIsRefused() throws Exception {
		int before = Gui.count("SELECT COUNT(*) FROM DROIT");
		AddRightDialog d = add(null, RightsData.alice, "Permanent");
		assertEquals("Vous devez selectionner au moins un portier", Gui.answer(0));
		assertTrue(d.isShowing());
		Gui.press(Gui.<AbstractButton>field(d, "cancelButton"));
		Gui.closed(d);
		assertFalse(d.confirmed);
		assertEquals(before, Gui.count("SELECT COUNT(*) FROM DROIT"));
	}

	@Test(timeout = 60000)
	public void theEndDateIsChosenInTheCalendar() throws Exception {
		FutureTask<AddRightDialog> task = dialog();
		final AddRightDialog d = (AddRightDialog) Gui.window(AddRightDialog.class);
		final AbstractButton infiniteEnd = Gui.field(d, "infiniteEndCheck");
		final AbstractButton showAdvanced = Gui.field(d, "showAdvancedItem");
		Gui.onEdt(new Runnable() {
			public void run() {
				RightsData.select(Gui.all(d, JList.class).get(0), RightsData.parking);
				RightsData.select(Gui.all(d, JList.class).get(1), RightsData.alice);
				RightsData.button(d, "Date à Date").doClick();
				showAdvanced.doClick(); // Paramètres avancés > Afficher
				infiniteEnd.doClick();
			}
		});
		Gui.press(Gui.<AbstractButton>field(d, "endDatePicker"));
		final CalendarDialog calendar = (CalendarDialog) Gui.window(CalendarDialog.class);
		Gui.click(Gui.<AbstractButton>field(calendar, "nextMonthButton"));
		final DateTime next = new DateTime().plusMonths(1);
		Gui.onEdt(new Runnable() {
			public void run() {
				for (HighlightLabel day : Gui.all(calendar, HighlightLabel.class))
					if (day.entry != null && day.entry.day == 15 && day.entry.month == next.month)
						day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		Gui.closed(calendar);
		Gui.press(Gui.<AbstractButton>field(d, "addButton"));
		check(task);
		DateTime end = only(RightsData.parking, RightsData.alice).endDate;
		assertEquals(15, end.day);
		assertEquals(next.month, end.month);
		assertEquals(next.year, end.year);
	}
}
