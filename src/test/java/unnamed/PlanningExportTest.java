package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.Test;

/** Export of a door planning to gabarit<serial>.pdb files (for the door's Palm transfer), read back. */
public class PlanningExportTest {
	private static byte[] block(PdbFile file, int index) throws Exception {
		byte[] buffer = new byte[11];
		file.seek(index);
		file.read(buffer);
		return buffer;
	}

	private static void export(final Planning planning, final File target) throws Exception {
		Thread export = new Thread() {
			@Override
			public void run() {
				try {
					SerialTransport.exportPlanning(planning);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		export.start();
		assertTrue(Gui.answer(0).startsWith("Il semble que le PalmDesktop(c) ne soit pas install")); // Linux: to a folder
		final JFileChooser chooser = Gui.all(Gui.window(JFileChooser.class), JFileChooser.class).get(0);
		Gui.onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(target);
				chooser.approveSelection();
			}
		});
		assertEquals("Export effectué !", Gui.answer(0));
		export.join();
	}

	@Test
	public void planningIsExportedForTheDoorAndItsCloneIntoTheChosenFolder() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		GateBox hall = Stubs.door("Hall", 123456, -1, -1);
		hall.versionGab = 3;
		hall.update();
		GateBox copy = Stubs.door("Hall bis", 123457, -1, -1);
		copy.cloneSource = hall;
		copy.versionGab = 5;
		copy.update();
		final Planning planning = hall.getPlanning(true);
		planning.dayClosed[0] = 0x0102;
		planning.personalCodes = true;
		planning.update();
		final File target = Files.createTempDirectory("palm").toFile();

		export(planning, target);

		PdbFile door = new PdbFile(new File(target, "gabarit123456.pdb").getPath());
		assertEquals(8, door.size());
		assertArrayEquals(new Pack(1).getBytes(), java.util.Arrays.copyOf(block(door, 0), 7));
		assertEquals(0x01, block(door, 1)[0]);
		assertEquals(0x02, block(door, 1)[1]);
		assertEquals(-1, block(door, 4)[0]); // personal codes
		assertEquals(3, block(door, 5)[0]);
		PdbFile clone = new PdbFile(new File(target, "gabarit123457.pdb").getPath());
		assertEquals(5, block(clone, 5)[0]);
		assertFalse("the working copy is moved", new File("gabarit123456.pdb").exists());

		// the working folder chosen as the target: the file stays there
		File here = new File("").getAbsoluteFile();
		try {
			export(planning, here);
			assertEquals(8, new PdbFile(new File(here, "gabarit123456.pdb").getPath()).size());
		} finally {
			new File(here, "gabarit123456.pdb").delete();
			new File(here, "gabarit123457.pdb").delete();
		}
		DatabaseManager.shutdown();
	}
}
