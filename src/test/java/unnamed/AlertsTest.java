package unnamed;

import static org.junit.Assert.*;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Configuration > Alertes: delays set in Configurer; rights and codes that end within them show
 * in Afficher (and at login), and a code's alert can be hidden.
 */
public class AlertsTest {
	private static void right(Object door, int type, DateTime end) throws Exception {
		SqlAccessRight right = new SqlAccessRight();
		right.user = RightsData.alice;
		if (door instanceof GateBox)
			right.gateBox = (GateBox) door;
		else
			right.gateBoxGroup = (Group) door;
		right.typeCode = TypeCode.findByNumber(type);
		right.startDate = new DateTime().minusDays(30);
		right.endDate = end;
		right.insert();
	}

	private static void code(int type, String value, DateTime end) throws Exception {
		SqlAccessRight right = new SqlAccessRight();
		right.user = RightsData.alice;
		right.gateBox = RightsData.entrance;
		right.typeCode = TypeCode.findByNumber(type);
		CodeHistoryDao.insertValue(value, RightsData.admin, new DateTime().minusDays(30), end, right, 1);
	}

	private static void set(AlertConfigDialog dialog, String check, String field, String days) throws Exception {
		Gui.click(Gui.<JCheckBox>field(dialog, check));
		Gui.onEdt(() -> {
			try {
				Gui.<JTextField>field(dialog, field).setText(days);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static void select(JList list, int index) throws Exception {
		Gui.onEdt(() -> list.setSelectedIndex(index));
	}

	@Test
	public void dueRightsAndCodesShowAndACodeAlertHides() throws Exception {
		RightsData.seed();
		AlertConfigDialog config = Gui.show(() -> new AlertConfigDialog(RightsData.admin, RightsData.frame()));
		set(config, "lawExpiryCheck", "lawExpiryDays", "7");
		set(config, "permanent1YearCheck", "permanent1YearDays", "30");
		Gui.press(Gui.<JButton>field(config, "okButton"));
		assertEquals("Configuration sauvegardée.", Gui.answer(0));
		Gui.closed(config);
		assertArrayEquals(new int[] { 7, 30, -1, -1, -1, -1, -1, -1, -1 }, AlertLoader.loadAlertSettings(RightsData.admin));

		right(RightsData.entrance, 1, new DateTime().plusDays(3));
		right(RightsData.parking, 1, new DateTime().plusDays(20)); // not yet due
		right(RightsData.parking, 1, new DateTime().minusDays(1)); // over
		right(RightsData.building, 1, new DateTime().plusDays(5)); // on a door group
		right(RightsData.parking, 7, new DateTime().plusDays(3)); // occasional: no alert
		code(1, "12345678", new DateTime().plusDays(10));
		code(1, "87654321", new DateTime().plusDays(40)); // not yet due
		code(2, "11112222", new DateTime().plusDays(10)); // 6 months: no delay set

		assertEquals("alerts found at login", 3, AlertLoader.loadAlerts(RightsData.admin).length);
		AlertsDialog alerts = Gui.show(() -> new AlertsDialog(RightsData.admin, RightsData.frame()));
		JList list = Gui.field(alerts, "alertList");
		DefaultListModel model = (DefaultListModel) list.getModel();
		assertEquals(3, model.size());
		String right = ((ContextHolder) model.get(0)).context.getLabel();
		String group = ((ContextHolder) model.get(1)).context.getLabel();
		String code = ((ContextHolder) model.get(2)).context.getLabel();
		assertTrue(right, right.contains("Alice MARTIN") && right.contains("Entrée"));
		assertTrue(group, group.contains("Bâtiment"));
		assertTrue(code, code.contains("12345678"));

		JMenuItem hide = Gui.field(alerts, "hideMenuItem");
		select(list, 0);
		Gui.press(hide);
		assertEquals("Impossible de masquer les alertes concernant les droits !", Gui.answer(0));
		select(list, 2);
		Gui.press(hide);
		for (int i = 0; i < 100 && model.size() > 2; i++)
			Thread.sleep(50);
		assertEquals(2, model.size());
		Gui.onEdt(() -> {});
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse("no error while hiding", w.isShowing() && !Gui.all(w, javax.swing.JOptionPane.class).isEmpty());
		assertEquals("the right's alert stays", right, ((ContextHolder) model.get(0)).context.getLabel());
		Gui.press(Gui.<JButton>field(alerts, "closeButton"));
		Gui.closed(alerts);
	}
}
