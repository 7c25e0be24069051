package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/** A door's planning, opened from Portiers > Modifier. */
public class PlanningDialogTest {
	static GateBox gym;

	@BeforeClass
	public static void base() throws Exception {
		RightsData.seed();
		gym = RightsData.door("Gymnase", 1003);
		Planning entrance = RightsData.entrance.getPlanning(true);
		entrance.activities.add(activity("Piscine", 0, 8, 12));
		entrance.activities.add(activity("Tennis", 1, 10, 11));
		entrance.setCurrent();
		Planning parking = RightsData.parking.getPlanning(true);
		parking.activities.add(activity("Judo", 0, 8, 12));
		parking.setCurrent();
	}

	private static SqlActivity activity(String name, int day, int from, int to) {
		SqlActivity a = new SqlActivity();
		a.activityName = name;
		a.color = Color.BLUE;
		a.slots.add(slot(day, from, to));
		return a;
	}

	private static Slot slot(int day, int from, int to) {
		Slot s = new Slot();
		s.start.day = s.end.day = day;
		s.start.hour = from;
		s.end.hour = to;
		return s;
	}

	private static SqlActivity named(Planning p, String name) {
		for (Enumeration e = p.activities.elements(); e.hasMoreElements();) {
			SqlActivity a = (SqlActivity) e.nextElement();
			if (name.equals(a.activityName))
				return a;
		}
		return null;
	}

	private static String times(SqlActivity a) {
		StringBuilder b = new StringBuilder();
		for (Enumeration e = a.slots.elements(); e.hasMoreElements();)
			b.append(e.nextElement()).append(';');
		return b.toString();
	}

	/** Selects the block of an activity as a click on it would, then presses a menu entry. */
	private static void onBlock(final SchedulePanel canvas, final String activity, String item) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				for (Enumeration e = canvas.slots.elements(); e.hasMoreElements();) {
					PlacedSlot block = (PlacedSlot) e.nextElement();
					if (activity.equals(block.owner.activityName))
						canvas.selectedSlot = block;
				}
			}
		});
		Gui.press(Gui.<AbstractButton>field(canvas, item));
	}

	/** Fills the slot dialog that is showing (with its activity when it asks for one) and presses OK. */
	private static void slotTimes(final String activity, final int day, final int from, final int to) throws Exception {
		final CreneauDialog c = (CreneauDialog) Gui.window(CreneauDialog.class);
		final JComboBox activities = Gui.field(c, "activityBox");
		Gui.onEdt(new Runnable() {
			public void run() {
				for (int i = 0; i < activities.getItemCount(); i++)
					if (String.valueOf(activities.getItemAt(i)).equals(activity))
						activities.setSelectedIndex(i);
				c.startDayBox.setSelectedIndex(day);
				c.startHourBox.setSelectedIndex(from);
				c.startMinuteBox.setSelectedIndex(0);
				c.endDayBox.setSelectedIndex(day);
				c.endHourBox.setSelectedIndex(to);
				c.endMinuteBox.setSelectedIndex(0);
			}
		});
		Gui.press(Gui.<AbstractButton>field(c, "okButton"));
		Gui.closed(c);
	}

	/** A right press on the grid as X11 gives it (popup trigger on press) shows its menu; then presses Ajouter un créneau. */
	private static void addSlot(final SchedulePanel canvas) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3));
			}
		});
		assertTrue(canvas.popupMenu.isShowing());
		canvas.popupMenu.setVisible(false);
		Gui.press(canvas.addSlotItem);
	}

	private static SchedulePanel canvas(UserDialogBase d) throws Exception {
		return Gui.<DoorkeeperPlanningPanel>field(d, "planningView").planningCanvas;
	}

	@Test(timeout = 60000)
	public void addsMovesAndSavesSlotsAndActivitiesOfTheCurrentPlanning() throws Exception {
		FutureTask<PlanningDialog> task = RightsData.open(new Callable<PlanningDialog>() {
			public PlanningDialog call() {
				return new PlanningDialog(RightsData.admin, RightsData.frame(), RightsData.parking);
			}
		});
		assertTrue(Gui.answer(0).startsWith("Attention !"));
		PlanningDialog d = (PlanningDialog) Gui.window(PlanningDialog.class);
		SchedulePanel canvas = canvas(d);

		Gui.press(Gui.<AbstractButton>field(canvas, "addActivityItem"));
		final ActivityDialog a = (ActivityDialog) Gui.window(ActivityDialog.class);
		Gui.onEdt(new Runnable() {
			public void run() {
				a.nameField.setText("Escrime");
			}
		});
		Gui.press(Gui.<AbstractButton>field(a, "okButton"));
		Gui.closed(a);

		addSlot(canvas);
		slotTimes("Escrime", 2, 18, 20);
		onBlock(canvas, "Judo", "editSlotItem");
		slotTimes(null, 0, 9, 12);

		Gui.press(Gui.<AbstractButton>field(d, "okButton"));
		// A moved or added slot has no function code: the door must be synchronised by infrared.
		assertTrue(Gui.answer(1).startsWith("Vous devez synchroniser")); // Non
		task.get();

		Planning saved = RightsData.parking.getPlanning(true);
		assertEquals("du lundi à 09h00 au lundi à 12h00;", times(named(saved, "Judo")));
		assertEquals("du mercredi à 18h00 au mercredi à 20h00;", times(named(saved, "Escrime")));
	}

	@Test(timeout = 60000)
	public void preparesTheNextPlanningFromAnotherDoorAndMakesItCurrent() throws Exception {
		GateBox annex = RightsData.door("Annexe", 1004);
		annex.cloneSource = gym;
		annex.update();
		FutureTask<NextPeriodPlanningDialog> task = RightsData.open(new Callable<NextPeriodPlanningDialog>() {
			public NextPeriodPlanningDialog call() {
				return new NextPeriodPlanningDialog(RightsData.admin, RightsData.frame(), gym);
			}
		});
		NextPeriodPlanningDialog d = (NextPeriodPlanningDialog) Gui.window(NextPeriodPlanningDialog.class);
		SchedulePanel canvas = canvas(d);

		// Importer un planning: the current planning of the entrance.
		Gui.press(Gui.<AbstractButton>field(d, "importMenuItem"));
		final ScheduleImportDialog i = (ScheduleImportDialog) Gui.window(ScheduleImportDialog.class);
		Gui.onEdt(new Runnable() {
			public void run() {
				try {
					RightsData.select(Gui.<JComboBox>field(i, "guardBox"), RightsData.entrance);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				RightsData.button(i, "courant").doClick();
			}
		});
		Gui.press(Gui.<AbstractButton>field(i, "okButton"));
		Gui.closed(i);
		for (int n = 0; n < 100 && canvas.slots.size() != 2; n++) // the view is refreshed once the import closes
			Thread.sleep(50);
		assertEquals(2, canvas.slots.size());

		onBlock(canvas, "Tennis", "deleteSlotItem");
		Gui.answer(0); // Oui
		onBlock(canvas, "Piscine", "deleteActivityItem");
		Gui.answer(0);

		// Gabarit: a Sunday slot then Annuler leaves it as it was.
		Gui.press(Gui.<AbstractButton>field(d, "templateMenuItem"));
		ScheduleDialog cancelled = (ScheduleDialog) Gui.window(ScheduleDialog.class);
		addSlot(Gui.<GabaritPanel>field(cancelled, "gabaritPanel").planningCanvas);
		slotTimes(null, 6, 7, 19);
		Gui.press(Gui.<AbstractButton>field(cancelled, "cancelButton"));
		Gui.closed(cancelled);
		// Gabarit: the opening hours and the codes they restrict.
		Gui.press(Gui.<AbstractButton>field(d, "templateMenuItem"));
		final ScheduleDialog g = (ScheduleDialog) Gui.window(ScheduleDialog.class);
		SchedulePanel template = Gui.<GabaritPanel>field(g, "gabaritPanel").planningCanvas;
		Gui.press(template.addSlotItem);
		slotTimes(null, 0, 7, 19);
		Gui.click(RightsData.button(g, "Codes permanents"));
		Gui.press(Gui.<AbstractButton>field(g, "okButton"));
		Gui.closed(g);

		Gui.press(Gui.<AbstractButton>field(d, "convertButton"));
		Gui.answer(0); // remplacer le planning en cours : Oui
		assertTrue(Gui.answer(1).startsWith("Le planning a été converti")); // export : Non
		task.get();

		Planning current = gym.getPlanning(true);
		assertNull(named(current, "Piscine"));
		assertEquals("", times(named(current, "Tennis")));
		assertEquals("du lundi à 07h00 au lundi à 19h00;", times(named(current, "")));
		assertEquals(0, named(current, "").tagId);
		assertTrue(current.permanentCodes);
		assertTrue(current.isCurrent());
		// the clone takes the door's new template version, as the doors the program holds show it
		assertEquals(gym.versionGab, GateBox.getBox(annex.boxNumber).versionGab);
	}

	@Test(timeout = 60000)
	public void closedDaysAndClosedAndHolidayPeriodsAreSavedAndReadBack() throws Exception {
		final Planning p = RightsData.entrance.getPlanning(false);
		final JDialog parent = new JDialog();
		edit(new Callable<UserDialogBase>() {
			public UserDialogBase call() {
				return new ClosedDaysDialog(RightsData.admin, p, parent);
			}
		}, 24, 11);
		edit(new Callable<UserDialogBase>() {
			public UserDialogBase call() {
				return new ClosedPeriodsDialog(RightsData.admin, p, parent);
			}
		}, 0, 7, 14, 7);
		edit(new Callable<UserDialogBase>() {
			public UserDialogBase call() {
				return new OpenPeriodsDialog(RightsData.admin, p, parent);
			}
		}, 19, 11, 3, 0);
		p.update();

		Planning saved = new Planning(p.planningNumber);
		assertEquals((25 << 8) | 12, saved.dayClosed[0]);
		assertEquals((1 << 24) | (8 << 16) | (15 << 8) | 8, saved.closedPeriods[0]);
		assertEquals((20 << 24) | (12 << 16) | (4 << 8) | 1, saved.holidayPeriods[0]);
	}

	/** Ticks the first row of a closed days or periods dialog, picks the given indexes and presses OK. */
	private static void edit(Callable<UserDialogBase> build, final int... indexes) throws Exception {
		FutureTask<UserDialogBase> task = RightsData.open(build);
		final UserDialogBase d = (UserDialogBase) Gui.window(JCheckBox.class);
		Gui.onEdt(new Runnable() {
			public void run() {
				Gui.all(d, JCheckBox.class).get(0).doClick();
				for (int i = 0; i < indexes.length; i++)
					Gui.all(d, JComboBox.class).get(i).setSelectedIndex(indexes[i]);
			}
		});
		Gui.press(Gui.<AbstractButton>field(d, "okButton"));
		task.get();
	}
}
