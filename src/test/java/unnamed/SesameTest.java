package unnamed;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.BeforeClass;
import org.junit.Test;

import velmedex.persoCode.cdrom.Sesame;

/** The start into the main window, its menus and what each item opens. */
public class SesameTest {
	static Sesame main;
	static final List<String> errors = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		Gui.freshFolder(true);
		AppLogger.instance.addHandler(new Handler() {
			public void publish(LogRecord r) {
				if (r.getLevel() == Level.SEVERE)
					errors.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add(String.valueOf(e));
			}
		});
		main = program();
		Doors.admin = main.session;
		Doors.frame = main;
		Doors.add("Entrée", 1234, 1);
	}

	/** The program started as its start command does (its licence checks register this host), logged in as admin. */
	static Sesame program() throws Exception {
		new Thread(new Runnable() {
			public void run() {
				Sesame.main(new String[0]);
			}
		}).start();
		return login("admin", "admin");
	}

	/** Fills the login box that shows and waits for the main window. */
	static Sesame login(final String login, final String password) throws Exception {
		Window w = Gui.window(JPasswordField.class);
		LoginFrameTest.type(w, login, password);
		Gui.press(Gui.all(w, javax.swing.JButton.class).get(0));
		return (Sesame) Gui.window(javax.swing.JMenuBar.class);
	}

	/** The menu item at a path such as "Configuration/Utilisateurs/Ajouter". */
	static JMenuItem item(JFrame frame, String path) {
		String[] names = path.split("/");
		Component[] level = frame.getJMenuBar().getComponents();
		for (int n = 0; n < names.length; n++) {
			JMenuItem found = null;
			for (Component c : level)
				if (c instanceof JMenuItem && names[n].equals(((JMenuItem) c).getText()))
					found = (JMenuItem) c;
			if (found == null)
				throw new AssertionError("no menu item " + path);
			if (n == names.length - 1)
				return found;
			level = ((JMenu) found).getMenuComponents();
		}
		throw new AssertionError(path);
	}

	static List<String> paths(JFrame frame) {
		List<String> paths = new ArrayList<String>();
		for (Component c : frame.getJMenuBar().getComponents())
			collect((JMenuItem) c, "", paths);
		return paths;
	}

	private static void collect(JMenuItem item, String prefix, List<String> paths) {
		String path = prefix + item.getText();
		if (item instanceof JMenu) {
			for (Component c : ((JMenu) item).getMenuComponents())
				if (c instanceof JMenuItem)
					collect((JMenuItem) c, path + "/", paths);
		} else
			paths.add(path);
	}

	static Set<Window> showing() {
		Set<Window> shown = new HashSet<Window>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				shown.add(w);
		return shown;
	}

	@Test
	public void aManagerGetsTheWholeMenuAndTheCodePanel() throws Exception {
		assertEquals(1, main.session.id);
		assertFalse(Gui.all(main.getContentPane(), CodeRequestPanel.class).isEmpty());
		for (String path : paths(main))
			assertTrue(path, item(main, path).isEnabled());
	}

	@Test
	public void aUserWhoManagesNothingGetsTheReducedMenu() throws Exception {
		User paul = new User();
		paul.lastName = "MARTIN";
		paul.login = "paul";
		paul.password = "secret";
		paul.ownerId = 1;
		paul.save();
		final User session = new User("paul", "secret");
		final Sesame[] frame = new Sesame[1];
		Gui.onEdt(new Runnable() {
			public void run() {
				frame[0] = new Sesame(session);
			}
		});
		try {
			assertTrue(Gui.all(frame[0].getContentPane(), CodeRequestPanel.class).isEmpty());
			assertTrue(item(frame[0], "Configuration/Utilisateurs/Modifier").isEnabled());
			assertTrue(item(frame[0], "Codes/Utilisateur/Simple").isEnabled());
			for (String off : new String[] { "Fichier/Sauvegarder", "Configuration/Utilisateurs/Ajouter", "Configuration/Portiers/Ajouter",
					"Configuration/Droits/Ajouter", "Configuration/Gestionnaire/Ajouter", "Codes/Utilisateur/Par lot", "Codes/Installateur",
					"Historique/Du logiciel", "Historique/Des portiers" })
				assertFalse(off, item(frame[0], off).isEnabled());
		} finally {
			frame[0].dispose();
		}
	}

	@Test
	public void everyMenuItemOpensItsDialogWithoutAnError() throws Exception {
		Set<Window> before = showing();
		for (String path : paths(main)) {
			if (path.startsWith("Fichier/"))
				continue; // quitting and the backup have their own tests
			errors.clear();
			Gui.press(item(main, path));
			Window opened = null;
			for (int i = 0; i < 200 && opened == null; i++) {
				Thread.sleep(50);
				for (Window w : showing())
					if (!before.contains(w))
						opened = w;
			}
			assertNotNull(path + " opens nothing", opened);
			// Close what it opened, and what closing that opens in turn, until nothing new shows.
			for (int round = 0; round < 20; round++) {
				Set<Window> extra = showing();
				extra.removeAll(before);
				if (extra.isEmpty())
					break;
				for (final Window w : extra) {
					for (JOptionPane pane : Gui.all(w, JOptionPane.class))
						if (pane.getMessageType() == JOptionPane.ERROR_MESSAGE)
							errors.add(path + ": " + pane.getMessage());
					Gui.onEdt(new Runnable() {
						public void run() {
							w.dispose();
						}
					});
				}
				Thread.sleep(300);
			}
			assertEquals(path, new ArrayList<String>(), errors);
		}
	}

	@Test
	public void helpOpensOnThePageOfWhereItIsAsked() throws Exception {
		Gui.click(item(main, "Aide/Aide"));
		assertEquals("RapidoPanel", helpPage());
		final Window dialog = Gui.show(new java.util.concurrent.Callable<AddUserDialog>() {
			public AddUserDialog call() {
				return new AddUserDialog(main.session, main);
			}
		});
		final javax.swing.JRootPane root = ((javax.swing.JDialog) dialog).getRootPane();
		for (int i = 0; i < 100 && dialog.getFocusOwner() == null; i++)
			Thread.sleep(50);
		Gui.onEdt(new Runnable() {
			public void run() {
				java.awt.event.ActionListener f1 = root.getActionForKeyStroke(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
				f1.actionPerformed(new java.awt.event.ActionEvent(root, java.awt.event.ActionEvent.ACTION_PERFORMED, "help"));
			}
		});
		assertEquals("AddUserBox", helpPage());
		Gui.onEdt(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}

	/** The id of the page the help viewer shows; the viewer is closed. */
	private static String helpPage() throws Exception {
		String id = null;
		for (int i = 0; i < 100 && id == null; i++) {
			Thread.sleep(100);
			for (final Window w : showing())
				for (javax.help.JHelp help : Gui.all(w, javax.help.JHelp.class))
					if (help.getModel().getCurrentID() != null) {
						id = help.getModel().getCurrentID().id;
						Gui.onEdt(new Runnable() {
							public void run() {
								w.setVisible(false);
							}
						});
					}
		}
		return id;
	}
}
