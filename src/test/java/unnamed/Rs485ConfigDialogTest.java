package unnamed;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import velmedex.persoCode.cdrom.Sesame;

/** Configuration > Journal: the RS485 interfaces of this host, against the door simulator. */
public class Rs485ConfigDialogTest {
	private static List<String> listed(JList list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			items.add(String.valueOf(list.getModel().getElementAt(i)));
		return items;
	}

	private static List<Object> offered(JComboBox combo) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < combo.getItemCount(); i++)
			items.add(combo.getItemAt(i));
		return items;
	}

	private static void later(final JButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	@Test
	public void tcpAndSerialInterfacesAreTestedAddedAssignedAndDeleted() throws Exception {
		Gui.freshFolder(true);
		final String tty = Stubs.ptyFolder() + "/ttyRS485";
		System.setProperty("gnu.io.rxtx.SerialPorts", tty);
		Sesame main = SesameTest.program();
		String host = Gui.PREFS.get("regkey", null);
		int port = Stubs.freePort();
		Stubs.doorOnTcp(port, "1:123456:0");
		Stubs.doorOnPty(tty, "2:222222:0");
		GateBox hall = Stubs.door("Hall", 123456, -1, -1);

		Gui.press(SesameTest.item(main, "Configuration/Journal"));
		Window w = Gui.window(Rs485ConfigDialog.class);
		final Rs485ConfigDialog dialog = (Rs485ConfigDialog) w;
		final JTextField ip = Gui.all(w, JTextField.class).get(0), portField = Gui.all(w, JTextField.class).get(1);
		JButton add = null, ok = null;
		for (JButton b : Gui.all(w, JButton.class))
			if ("Ajouter".equals(b.getText()))
				add = b;
			else if (b.getIcon() != null)
				ok = b;

		// a TCP interface that does not answer is refused, the simulator's is added
		final int deadPort = Stubs.freePort();
		Gui.onEdt(new Runnable() {
			public void run() {
				ip.setText("127.0.0.1");
				portField.setText(String.valueOf(deadPort));
			}
		});
		later(add);
		assertTrue(Gui.answer(0).startsWith("Impossible de se connecter à l'interface:"));
		assertTrue(listed(dialog.interfaceList).isEmpty());
		Gui.onEdt(new Runnable() {
			public void run() {
				portField.setText(String.valueOf(port));
			}
		});
		Gui.click(add);
		assertEquals("[Interface TCP/IP 127.0.0.1:" + port + "]", listed(dialog.interfaceList).toString());
		assertEquals("", ip.getText());

		// the serial port of the pty pair is offered, added, then no longer offered
		final JComboBox ports = Gui.all(w, JComboBox.class).get(0);
		Gui.click(Gui.all(w, JRadioButton.class).get(1));
		assertTrue(ports.isVisible());
		assertTrue(offered(ports).contains(tty));
		Gui.onEdt(new Runnable() {
			public void run() {
				ports.setSelectedItem(tty);
			}
		});
		Gui.click(add);
		assertEquals("[Interface TCP/IP 127.0.0.1:" + port + ", Interface RS232 " + tty + "]", listed(dialog.interfaceList).toString());
		assertFalse(offered(ports).contains(tty));
		assertTrue("the form is back on TCP/IP with its fields", ip.isVisible());
		// no free serial port left: adding in RS232 mode saves nothing
		Gui.click(Gui.all(w, JRadioButton.class).get(1));
		assertEquals(0, ports.getItemCount());
		later(add);
		assertEquals("Aucun port com disponible !", Gui.answer(0));
		assertEquals(2, Rs485Interface.findByRegKey(host).length);
		Gui.click(Gui.all(w, JRadioButton.class).get(0));

		// the journal download's search assigns the door to the interface where it answers
		TcpTransport.downloadJournal(hall);
		GateBox saved = GateBox.getBoxBySerial(123456);
		assertEquals(1, saved.jbusAddress);
		assertEquals(Rs485Interface.findByRegKey(host)[0].id, saved.interfaceNo);

		// right click on the serial interface, "Supprimer"
		Gui.onEdt(new Runnable() {
			public void run() {
				dialog.interfaceList.setSelectedIndex(1);
				dialog.interfaceList.dispatchEvent(new MouseEvent(dialog.interfaceList, MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK, 5, 20, 1, true, MouseEvent.BUTTON3));
			}
		});
		assertTrue(dialog.popupMenu.isVisible());
		Gui.click((JMenuItem) dialog.popupMenu.getComponent(0));
		assertEquals("[Interface TCP/IP 127.0.0.1:" + port + "]", listed(dialog.interfaceList).toString());
		assertEquals(1, Rs485Interface.findByRegKey(host).length);
		assertTrue(offered(ports).contains(tty));

		Gui.click(ok);
		assertFalse(dialog.isShowing());
		DatabaseManager.shutdown();
	}
}
