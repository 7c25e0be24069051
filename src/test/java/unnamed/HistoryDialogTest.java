package unnamed;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * Historique > Du logiciel: the codes given on the manager's doors, listed, sorted, exported to
 * CSV and printed on the CUPS PDF queue.
 */
public class HistoryDialogTest {
	private static DateTime day(int d, int m, int y) throws Exception {
		return new DateTime(0, 0, 0, d, m, y);
	}

	/** Stores a code given to the user, as the code dialogs do. */
	private static void give(User owner, GateBox box, int type, String code, DateTime end) throws Exception {
		SqlAccessRight right = new SqlAccessRight();
		right.user = owner;
		right.gateBox = box;
		right.typeCode = TypeCode.findByNumber(type);
		CodeHistoryDao.insertValue(code, RightsData.admin, day(1, 1, 2024), end, right, 1);
	}

	private static void clickHeader(final JTable table, final int column) throws Exception {
		Gui.onEdt(new Runnable() {
			public void run() {
				JTableHeader header = table.getTableHeader();
				Rectangle r = header.getHeaderRect(column);
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	private static String users(JTable table) {
		return table.getValueAt(0, 0) + ", " + table.getValueAt(1, 0);
	}

	@Test
	public void codesGivenAreListedSortedExportedAndPrinted() throws Exception {
		RightsData.seed();
		Gui.printer(true);
		User bob = new User();
		bob.ownerId = 1;
		bob.lastName = "DURAND";
		bob.firstName = "Bob";
		bob.save();
		give(bob, RightsData.entrance, 7, "87654321", day(8, 1, 2024));
		give(RightsData.alice, RightsData.parking, 1, "12345678", day(1, 1, 2025));
		give(RightsData.alice, RightsData.entrance, 3, "99999999", day(1, 5, 2024)); // type not managed

		final HistoryDialog dialog = Gui.show(() -> new HistoryDialog(RightsData.admin, RightsData.frame()));
		JTable table = dialog.table;
		assertEquals("the code of an unmanaged type is left out", 2, table.getRowCount());
		assertEquals("sorted on the user at open", "Alice MARTIN, Bob DURAND", users(table));
		assertEquals("Parking", table.getValueAt(0, 1).toString());
		assertEquals("1 an", table.getValueAt(0, 2).toString());
		assertEquals("the end as stored", "01/01/2025 00h00", table.getValueAt(0, 3).toString());

		clickHeader(table, 0);
		assertEquals("Bob DURAND, Alice MARTIN", users(table));
		clickHeader(table, 0);
		assertEquals("Alice MARTIN, Bob DURAND", users(table));

		File folder = Files.createTempDirectory("histo").toFile();
		Gui.press(Gui.<JButton>field(dialog, "btnExport"));
		final JFileChooser chooser = Gui.all(Gui.window(JFileChooser.class), JFileChooser.class).get(0);
		final File target = new File(folder, "historique");
		Gui.onEdt(() -> {
			chooser.setSelectedFile(target);
			chooser.approveSelection();
		});
		assertEquals("Export effectué !", Gui.answer(0));
		List<String> lines = Files.readAllLines(new File(folder, "historique.csv").toPath(), java.nio.charset.Charset.defaultCharset());
		assertEquals(3, lines.size());
		assertTrue(lines.get(1), lines.get(1).startsWith("(1002) Parking,Alice MARTIN,Principal ADMINISTRATEUR,'12345678',"));
		assertTrue(lines.get(2), lines.get(2).startsWith("(1001) Entrée,Bob DURAND,Principal ADMINISTRATEUR,'87654321',"));

		Gui.press(Gui.<JButton>field(dialog, "btnPrint"));
		Gui.pressPrint();
		String pdf = Gui.printed();
		assertTrue(pdf, pdf.contains("87654321") && pdf.contains("12345678") && pdf.contains("AliceMARTIN"));

		Gui.press(Gui.<JButton>field(dialog, "btnQuit"));
		Gui.closed(dialog);
	}
}
