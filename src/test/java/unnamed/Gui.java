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
	static Window window(Class<? extends Component> holding) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (holding.isInstance(w) || !all(w, holding).isEmpty()))
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + holding.getSimpleName());
	}

	/** Waits for an option pane and returns its message after pressing its button number index. */
	static String answer(int index) throws Exception {
		Window w = window(JOptionPane.class);
		JOptionPane pane = all(w, JOptionPane.class).get(0);
		String message = String.valueOf(pane.getMessage());
		click(all(pane, javax.swing.JButton.class).get(index));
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
}
