package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a fresh working folder for the base, and driving of windows from the test
 * thread while a modal dialog blocks another one.
 */
final class Gui {
	private Gui() {
	}

	static final Preferences PREFS = Preferences.userRoot().node("velmedex/" + AppConfig.maxRetries + "/" + AppConfig.pageLimit);

	/** A new empty working folder where the program puts its base; the server setting points there when local is true. */
	static File freshFolder(boolean local) throws Exception {
		File dir = Files.createTempDirectory("sesame").toFile();
		System.setProperty("user.dir", dir.getPath());
		if (local)
			PREFS.put("server", "file:" + dir.getPath() + File.separator + "sesame");
		else
			PREFS.remove("server");
		PREFS.flush();
		return dir;
	}

	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** Waits for a showing window that holds a component of the given type. */
	static Window window(Class<? extends Component> holding) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (holding.isInstance(w) || !all(w, holding).isEmpty()))
					return ready(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + holding.getSimpleName());
	}

	/**
	 * Waits until the shown event of a showing window has been handled: a JOptionPane's box resets
	 * its value then, which would wipe an answer clicked before. The window shows inside its tree
	 * lock, before that event is posted.
	 */
	static <T extends Window> T ready(T w) throws Exception {
		synchronized (w.getTreeLock()) {
		}
		onEdt(() -> { });
		return w;
	}

	/** Waits for an option pane and returns its message after pressing its button number index. */
	static String answer(int index) throws Exception {
		Window w = window(JOptionPane.class);
		JOptionPane pane = all(w, JOptionPane.class).get(0);
		String message = String.valueOf(pane.getMessage());
		click(all(pane, javax.swing.JButton.class).get(index));
		return message;
	}

	/** Closes an option pane's box by its window's close button instead of answering; returns its message. */
	static String dismiss() throws Exception {
		final Window w = window(JOptionPane.class);
		String message = String.valueOf(all(w, JOptionPane.class).get(0).getMessage());
		onEdt(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		closed(w);
		return message;
	}

	static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Presses a button without waiting, for a button that opens a modal box. */
	static void press(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/** Builds a modal dialog on another thread, shows it there, and returns it once it shows. */
	static <T extends java.awt.Dialog> T show(final java.util.concurrent.Callable<T> make) throws Exception {
		final java.util.concurrent.atomic.AtomicReference<T> made = new java.util.concurrent.atomic.AtomicReference<T>();
		new Thread(new Runnable() {
			public void run() {
				try {
					made.set(make.call());
					made.get().setVisible(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}).start();
		for (int i = 0; i < 200 && (made.get() == null || !made.get().isShowing()); i++)
			Thread.sleep(50);
		if (made.get() == null || !made.get().isShowing())
			throw new AssertionError("the dialog does not show");
		return ready(made.get());
	}

	/** Waits until the window is closed and the code that showed it has gone on. */
	static void closed(Window w) throws Exception {
		for (int i = 0; i < 200 && w.isShowing(); i++)
			Thread.sleep(50);
		if (w.isShowing())
			throw new AssertionError("the window stays open");
		onEdt(() -> { });
	}

	/** A private field of an object, such as a dialog's text field. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	/** PDF files cups-pdf had written before the printer was set up. */
	private static java.util.Set<String> oldPdfs = new java.util.HashSet<String>();

	/**
	 * A real printer: CUPS (started when it does not run) with the cups-pdf queue SesamePDF as
	 * default when on, without that queue when off.
	 */
	static void printer(boolean on) throws Exception {
		System.setProperty("sun.java2d.print.polling", "false");
		if (!run("lpstat", "-r").contains("is running"))
			new ProcessBuilder("cupsd").redirectErrorStream(true).redirectOutput(new File("/dev/null")).start().waitFor();
		for (int i = 0; i < 100 && !run("lpstat", "-r").contains("is running"); i++)
			Thread.sleep(100);
		if (on) {
			run("lpadmin", "-p", "SesamePDF", "-E", "-v", "cups-pdf:/", "-P", "/usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd");
			run("lpadmin", "-d", "SesamePDF");
		} else
			run("lpadmin", "-x", "SesamePDF");
		String[] names = pdfFolder().list();
		if (names != null)
			oldPdfs.addAll(java.util.Arrays.asList(names));
	}

	private static File pdfFolder() {
		return new File(System.getProperty("user.home"), "PDF");
	}

	static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = p.getInputStream().read(buffer)) > 0;)
			out.write(buffer, 0, n);
		p.waitFor();
		return out.toString();
	}

	/** Presses Print in the print dialog of the JDK. */
	static void pressPrint() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals("sun.print.ServiceDialog"))
					for (javax.swing.JButton b : all(w, javax.swing.JButton.class))
						if ("Print".equals(b.getText()) || "Imprimer".equals(b.getText())) {
							ready(w);
							press(b);
							return;
						}
			Thread.sleep(50);
		}
		throw new AssertionError("no print dialog");
	}

	/** Text (without white space) of the next PDF the queue writes. */
	static String printed() throws Exception {
		for (int i = 0; i < 600; i++) {
			String[] names = pdfFolder().list();
			if (names != null && run("lpstat", "-o").trim().isEmpty())
				for (String name : names)
					if (name.endsWith(".pdf") && oldPdfs.add(name))
						return run("pdftotext", new File(pdfFolder(), name).getPath(), "-").replaceAll("\\s", "");
			Thread.sleep(100);
		}
		throw new AssertionError("nothing printed");
	}

	/** A statement with its values bound as parameters. */
	private static java.sql.PreparedStatement prepare(String statement, Object... values) throws Exception {
		java.sql.PreparedStatement ps = DatabaseManager.getConnection().prepareStatement(statement);
		for (int i = 0; i < values.length; i++)
			ps.setObject(i + 1, values[i]);
		return ps;
	}

	/** An update, its values given as parameters. */
	static void sql(String statement, Object... values) throws Exception {
		java.sql.PreparedStatement s = prepare(statement, values);
		s.executeUpdate();
		s.close();
	}

	/** The first column of the first row of a query with parameters, such as a COUNT(*). */
	static int count(String query, Object... values) throws Exception {
		java.sql.ResultSet rs = prepare(query, values).executeQuery();
		rs.next();
		return rs.getInt(1);
	}
}
