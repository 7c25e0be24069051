package unnamed;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import velmedex.persoCode.cdrom.Sesame;

/** Historique > Des portiers: door journals downloaded from the door simulator, by TCP and by a pty. */
public class JournalFrameTest {
	private static JButton button(Window w, String tip) {
		for (JButton b : Gui.all(w, JButton.class))
			if (tip.equals(b.getToolTipText()))
				return b;
		throw new AssertionError("no button " + tip);
	}

	private static void later(final JButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Waits for the file chooser, selects the file and approves it. */
	private static void choose(final File file) throws Exception {
		final JFileChooser chooser = Gui.all(Gui.window(JFileChooser.class), JFileChooser.class).get(0);
		Gui.onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	private static JournalEntry[] entries(JTable table) {
		return ((JournalTableModel) table.getModel()).entries;
	}

	@Test
	public void twoDoorsAreDownloadedClearedSortedExportedThenAFileIsImported() throws Exception {
		File dir = Gui.freshFolder(true);
		String tty = Stubs.ptyFolder() + "/ttyJOURNAL";
		System.setProperty("gnu.io.rxtx.SerialPorts", tty);
		Sesame main = SesameTest.program();
		String host = Gui.PREFS.get("regkey", null);
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final StreamHandler logged = new StreamHandler(log, new SimpleFormatter());
		AppLogger.instance.addHandler(logged);
		int port = Stubs.freePort();
		Rs485Interface viaTcp = new Rs485Interface(host, true, "127.0.0.1", port);
		viaTcp.save();
		Rs485Interface viaSerial = new Rs485Interface(host, false, tty, -1);
		viaSerial.save();
		Stubs.door("Garage", 333333, -1, -1); // not located yet
		Stubs.door("Hall", 123456, 200, viaTcp.id);
		Stubs.door("Cour", 222222, 3, viaSerial.id);

		Gui.press(SesameTest.item(main, "Historique/Des portiers"));
		Window w = Gui.window(JournalFrame.class);
		final JTable table = ((JournalFrame) w).journalTable;

		// no stand-in runs yet: Garage is not found and the next door comes; Hall fails, which ends the pass
		Gui.click(button(w, "Rafraichir"));
		assertEquals("Impossible d'utiliser l'interface 127.0.0.1", Gui.answer(0));
		assertEquals("Impossible d'utiliser l'interface " + tty, Gui.answer(0));
		assertEquals("Portier Garage introuvable !", Gui.answer(0));
		assertEquals("Erreur lors du téléchargement du journal !", Gui.answer(0));
		Stubs.waitFor("the end of the pass", new Callable<Boolean>() {
			public Boolean call() {
				logged.flush();
				return log.toString().contains("Erreur lors de la construction du journal !");
			}
		});

		Stubs.Sim tcpDoor = Stubs.doorOnTcp(port, "1:333333:0", "200:123456:5"); // Garage at the first address, Hall above 127
		Stubs.Sim serialDoor = Stubs.doorOnPty(tty, "3:222222:5");
		Gui.click(button(w, "Rafraichir"));
		tcpDoor.await("cleared 200 123456");
		serialDoor.await("cleared 3 222222");
		Stubs.waitFor("the downloaded events", new Callable<Boolean>() {
			public Boolean call() {
				return entries(table).length == 10;
			}
		});

		// sorted on the event column (second click on a column: descending codes)
		final JTableHeader header = table.getTableHeader();
		Gui.onEdt(new Runnable() {
			public void run() {
				Rectangle r = header.getHeaderRect(3);
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals("Code Valide (S0) [1234567]", table.getValueAt(0, 3));
		assertEquals(5, entries(table)[0].owner.id); // a code found in no history: deleted user
		assertEquals(17, entries(table)[1].eventCode);
		assertEquals("Code rejeté (Code erroné) [7654321]", table.getValueAt(9, 3));
		assertEquals(4, entries(table)[9].owner.id); // a rejected code: unknown user
		assertEquals("Entrée en mode gestionnaire", table.getValueAt(4, 3));
		assertEquals(2, entries(table)[4].owner.id);

		// CSV export of the whole table
		later(button(w, "Exporter vers un fichier CSV"));
		choose(new File(dir, "journal"));
		assertEquals("Export effectué !", Gui.answer(0));
		List<String> csv = Files.readAllLines(new File(dir, "journal.csv").toPath(), Charset.defaultCharset());
		assertEquals(11, csv.size());
		assertEquals("Date,Portier,Utilisateur,Evénement", csv.get(0));
		assertTrue(csv.get(10), csv.get(10).endsWith(",INCONNU,Code rejeté (Code erroné)"));

		// a journal brought back by a Palm: Journal<serial>.pdb, one 11-byte event a record
		PdbFile palm = new PdbFile(new File(dir, "Journal123456").getPath());
		byte[][] records = { { 0x0C, (byte) 0x88, (byte) 0x98, 0x0A, 0, 0, 0, 0, 0, 0, 0 },
				{ (byte) 0x80, (byte) 0x88, (byte) 0x98, 0x0A, '7', '6', '5', '4', '3', '2', '1' }, { (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
		for (byte[] record : records) {
			palm.selectBlock(11);
			palm.write(record, 11);
		}
		palm.save();
		later(button(w, "Importer depuis un Palm"));
		choose(new File(dir, "Journal123456.pdb"));
		Stubs.waitFor("the imported event", new Callable<Boolean>() {
			public Boolean call() {
				return entries(table).length == 12;
			}
		});
		JournalEntry imported = null;
		JournalEntry[] all = entries(table);
		for (int i = 0; i < all.length; i++)
			if (all[i].eventCode == 0x0C)
				imported = all[i];
			else if (all[i].eventCode == -128) // a code out of its ranges keeps the code
				assertTrue(table.getValueAt(i, 3).toString(), table.getValueAt(i, 3).toString().endsWith("[7654321]"));
		assertEquals("Hall", imported.box.boxName);
		assertEquals("17/01/" + (new DateTime().year / 10 * 10 + 3) + " 00h10", imported.date.toString().substring(0, 16));

		for (AbstractButton b : Gui.all(w, JButton.class))
			if (b.getToolTipText() == null && b.getIcon() != null)
				Gui.click(b); // Quitter
		assertFalse(w.isShowing());
		DatabaseManager.shutdown();
	}
}
