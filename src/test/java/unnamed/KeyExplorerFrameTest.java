package unnamed;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/** MemoCode USB > Explorer and saving a code to the key, against two code key simulators. */
public class KeyExplorerFrameTest {
	private static String children(javax.swing.tree.TreeNode node) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++)
			names.add(node.getChildAt(i).toString());
		return names.toString();
	}

	private static KeyDeviceNode keyNode(DeviceRootNode root, int number) {
		for (Object n : root.children)
			if (((KeyDeviceNode) n).data.keyNumber == number)
				return (KeyDeviceNode) n;
		throw new AssertionError("no key " + number);
	}

	/** The keys found on the serial ports, by key number, then released. */
	private static SerialKeyProgrammer readBack(Vector keys, int number) {
		SerialKeyProgrammer found = null;
		for (Object k : keys) {
			((SerialKeyProgrammer) k).disconnect();
			if (((SerialKeyProgrammer) k).keyNumber == number)
				found = (SerialKeyProgrammer) k;
		}
		return found;
	}

	private static void later(final JButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Moves a node onto a path by the drop that the tree's drop target receives; true if rejected. */
	private static boolean drop(final JTree tree, final TreePath onto, final BaseTreeNode dragged) throws Exception {
		final boolean[] rejected = { false };
		Gui.onEdt(new Runnable() {
			public void run() {
				Rectangle r = tree.getPathBounds(onto);
				DropTarget target = tree.getDropTarget();
				target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(r.x + 5, r.y + 5),
						DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
					@Override
					public Transferable getTransferable() {
						return dragged;
					}

					@Override
					public void acceptDrop(int action) {
					}

					@Override
					public void rejectDrop() {
						rejected[0] = true;
					}

					@Override
					public void dropComplete(boolean success) {
					}
				});
			}
		});
		return rejected[0];
	}

	@Test
	public void aFolderIsNotMovedIntoItsOwnSubfolder() throws Exception {
		Zone top = new Zone(1, 0), a = new Zone(2, 1);
		a.addChild(new Zone(3, 2));
		top.addChild(a);
		final ZoneNode root = new ZoneNode(top), folder = (ZoneNode) root.getChildAt(0);
		final TreePath sub = new TreePath(new Object[] { root, folder, folder.getChildAt(0) });
		final JTree tree = new JTree(new DefaultTreeModel(root));
		Gui.onEdt(new Runnable() {
			public void run() {
				new TreeDropListener(tree);
				JFrame f = new JFrame();
				f.add(tree);
				f.pack();
				f.setVisible(true);
				tree.expandPath(sub);
			}
		});
		assertTrue(drop(tree, sub, folder));
		assertSame(folder, root.getChildAt(0));
	}

	@Test
	public void doorIsMovedExpiredCodesAreCleanedOnBothKeysAndACodeIsSaved() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		String folder = Stubs.ptyFolder();
		System.setProperty("gnu.io.rxtx.SerialPorts", folder + "/ttyMEMO1:" + folder + "/ttyMEMO2");
		Stubs.key(folder + "/ttyMEMO1", "--number", "4242");
		Stubs.key(folder + "/ttyMEMO2", "--number", "4343");
		// both keys hold door 123456 with the codes 1234567 and 2345678 and, in Zone 0, door 222222
		// with the code 7654321, which all expired yesterday
		GateBox hall = Stubs.door("Hall", 123456, -1, -1), cour = Stubs.door("Cour", 222222, -1, -1);
		SqlAccessRight right = new SqlAccessRight();
		right.user = User.getUser(1);
		right.gateBox = hall;
		right.typeCode = TypeCode.findByNumber(1);
		DateTime now = new DateTime();
		CodeHistoryDao.insertValue("1234567", right.user, now.minusDays(10), now.minusDays(1), right, 1);
		CodeHistoryDao.insertValue("2345678", right.user, now.minusDays(10), now.minusDays(1), right, 1);
		right.gateBox = cour;
		CodeHistoryDao.insertValue("7654321", right.user, now.minusDays(10), now.minusDays(1), right, 1);

		final KeyExplorerFrame explorer = new KeyExplorerFrame(User.getUser(1), new JFrame());
		new Thread() {
			@Override
			public void run() {
				explorer.setVisible(true);
			}
		}.start();
		Window w = Gui.window(MemoCodeTree.class);
		final MemoCodeTree tree = Gui.all(w, MemoCodeTree.class).get(0);
		final DeviceRootNode root = (DeviceRootNode) tree.getModel().getRoot();
		Stubs.waitFor("both keys in the tree", new Callable<Boolean>() {
			public Boolean call() {
				return root.getChildCount() == 2;
			}
		});
		final KeyDeviceNode key = keyNode(root, 4242);
		assertEquals("[Zone 0, Zone 1, Portier 123456, 5555]", children(key));
		assertEquals("[Portier 222222]", children(key.getChildAt(0)));
		assertEquals("[1234567, 2345678]", children(key.getChildAt(2)));
		Stubs.waitFor("the key's owner in its label", new Callable<Boolean>() {
			public Boolean call() {
				return key.toString().contains("Clef de Principal ADMINISTRATEUR");
			}
		});

		// drag door 222222 onto Zone 1
		Gui.onEdt(new Runnable() {
			public void run() {
				tree.expandPath(new TreePath(new Object[] { root, key }));
			}
		});
		assertFalse("drop rejected", drop(tree, new TreePath(new Object[] { root, key, key.getChildAt(1) }), (BaseTreeNode) key.getChildAt(0).getChildAt(0)));
		assertEquals("[]", children(key.getChildAt(0)));
		assertEquals("[Portier 222222]", children(key.getChildAt(1)));

		List<JButton> buttons = new ArrayList<JButton>();
		for (JButton b : Gui.all(w, JButton.class))
			if (b.getIcon() != null)
				buttons.add(b); // OK, Nettoyer, Annuler
		later(buttons.get(1));
		Gui.answer(0);
		assertEquals("Nettoyage effectué !", Gui.answer(0));
		Gui.click(buttons.get(0)); // OK: saves each key and releases it
		assertFalse(explorer.isShowing());

		Vector keys = DeviceRegistry.findDevices();
		SerialKeyProgrammer first = readBack(keys, 4242), second = readBack(keys, 4343);
		assertEquals("[]", ((Zone) first.rootZones.get(0)).portals.toString());
		assertEquals("[Portier 222222]", ((Zone) first.rootZones.get(1)).portals.toString());
		assertEquals("[]", ((Portal) ((Zone) first.rootZones.get(1)).portals.get(0)).keys.toString());
		assertEquals("[]", ((Portal) first.rootPortals.get(0)).keys.toString());
		assertEquals("[]", ((Portal) second.rootPortals.get(0)).keys.toString());
		assertEquals("[Portier 222222]", ((Zone) second.rootZones.get(0)).portals.toString());

		// a code saved from the code dialog (Codes > Simple, "-> MemoCodeUSB") goes to the first key,
		// to door 222222 where it is, in Zone 1
		new MemocodeSaveTask("13579", right).start();
		assertEquals("Voulez-vous supprimer de cette clef tous les codes expirés ?", Gui.answer(1));
		assertEquals("Code sauvegardé dans la clef Memocode USB n°4242", Gui.answer(0));
		first = readBack(DeviceRegistry.findDevices(), 4242);
		assertEquals("[Portier 123456]", first.rootPortals.toString());
		assertEquals("[13579]", ((Portal) ((Zone) first.rootZones.get(1)).portals.get(0)).keys.toString());
		// and a function code (Codes > Fonctions, "-> MemoCodeUSB") likewise
		new SaveToMemoCodeTask(cour, "24680").start();
		assertEquals("Voulez-vous supprimer de cette clef tous les codes expirés ?", Gui.answer(1));
		assertEquals("Code sauvegardé dans la clef Memocode USB n°4242", Gui.answer(0));
		first = readBack(DeviceRegistry.findDevices(), 4242);
		assertEquals("[Portier 123456]", first.rootPortals.toString());
		assertEquals("[13579, 24680]", ((Portal) ((Zone) first.rootZones.get(1)).portals.get(0)).keys.toString());
		DatabaseManager.shutdown();
	}

	private static int keysShown(KeyExplorerFrame explorer) throws Exception {
		return ((DeviceRootNode) Gui.<MemoCodeTree>field(explorer, "keyTree").getModel().getRoot()).getChildCount();
	}

	@Test
	public void aFirmwareUpdateThatCannotStartLeavesTheKeyWritable() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		String folder = Stubs.ptyFolder();
		System.setProperty("gnu.io.rxtx.SerialPorts", folder + "/ttyMEMO5");
		Stubs.key(folder + "/ttyMEMO5", "--number", "4646");
		SerialKeyProgrammer key = (SerialKeyProgrammer) DeviceRegistry.findDevices().get(0);
		try {
			key.programFromResource(MemoCodeTree.version + ".hex"); // the key's button is not held
			fail("the key is not in its bootloader");
		} catch (RecordException e) {
			assertEquals("Impossible de passer en mode bootloader !", e.getMessage());
		}
		key.looseKeys.clear();
		key.upload();
		key.disconnect();
		assertEquals("[]", readBack(DeviceRegistry.findDevices(), 4646).looseKeys.toString());
		DatabaseManager.shutdown();
	}

	@Test
	public void closingTheExplorerWhileItSearchesReleasesTheKeyItFinds() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		String folder = Stubs.ptyFolder();
		// two door cables with nothing behind them make the search last
		System.setProperty("gnu.io.rxtx.SerialPorts", folder + "/ttyDOOR:" + folder + "/ttyMEMO4:" + folder + "/ttyDOOS");
		Stubs.ptyPair(folder + "/ttyDOOR");
		Stubs.ptyPair(folder + "/ttyDOOS");
		Stubs.key(folder + "/ttyMEMO4", "--number", "4545");
		KeyExplorerFrame explorer = Gui.show(() -> new KeyExplorerFrame(User.getUser(1), new JFrame()));
		Gui.click(Gui.<JButton>field(explorer, "cancelButton"));
		final KeyExplorerFrame reopened = Gui.show(() -> new KeyExplorerFrame(User.getUser(1), new JFrame()));
		Stubs.waitFor("the key in the reopened tree", () -> keysShown(reopened) == 1);
		Gui.click(Gui.<JButton>field(reopened, "cancelButton"));
		DatabaseManager.shutdown();
	}

	@Test
	public void aKeyPluggedInLaterShowsAgainOnReopeningAndNoSearchIsMadeWhileNothingChanges() throws Exception {
		Gui.freshFolder(true);
		DatabaseManager.getConnection();
		String folder = Stubs.ptyFolder();
		System.setProperty("gnu.io.rxtx.SerialPorts", folder + "/ttyMEMO3:" + folder + "/ttyDOOR");
		final KeyExplorerFrame explorer = Gui.show(() -> new KeyExplorerFrame(User.getUser(1), new JFrame()));
		Thread.sleep(1000);
		assertEquals(0, keysShown(explorer));
		// the tree's model changes on the event thread, which paints the tree
		final Vector<String> offEventThread = new Vector<String>();
		Gui.<MemoCodeTree>field(explorer, "keyTree").getModel().addTreeModelListener(new TreeModelListener() {
			private void seen() {
				if (!SwingUtilities.isEventDispatchThread())
					offEventThread.add(Thread.currentThread().getName());
			}

			public void treeNodesChanged(TreeModelEvent e) {
				seen();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				seen();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				seen();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				seen();
			}
		});
		// the listed device appears once the key answers, as a USB key's device does when plugged in
		Stubs.key(folder + "/ttyPLUG", "--number", "4444");
		java.nio.file.Files.createSymbolicLink(new java.io.File(folder, "ttyMEMO3").toPath(), new java.io.File(folder, "ttyPLUG").toPath());
		Stubs.waitFor("the plugged key in the tree", () -> keysShown(explorer) == 1);
		assertEquals("[]", offEventThread.toString());
		// each search of nrjavaserial leaks descriptors
		int descriptors = new java.io.File("/proc/self/fd").list().length;
		Thread.sleep(3000);
		assertTrue("no search while nothing changes", new java.io.File("/proc/self/fd").list().length < descriptors + 5);
		// another listed device appears while the key is shown (a door cable: nothing behind it)
		Stubs.ptyPair(folder + "/ttyDOOR");
		Thread.sleep(2000);
		Gui.click(Gui.<JButton>field(explorer, "cancelButton")); // releases the key
		final KeyExplorerFrame reopened = Gui.show(() -> new KeyExplorerFrame(User.getUser(1), new JFrame()));
		Stubs.waitFor("the key in the reopened tree", () -> keysShown(reopened) == 1);
		Gui.click(Gui.<JButton>field(reopened, "cancelButton"));
		DatabaseManager.shutdown();
	}
}
