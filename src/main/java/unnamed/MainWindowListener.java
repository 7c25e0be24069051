package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Traite la fermeture de la fenêtre.
 *
 */
public final class MainWindowListener extends WindowAdapter {
	/**
	 * A la fermeture de la fenêtre.
	 */
	@Override
	public final void windowClosing(WindowEvent event) {
		// Database shutdown errors are ignored so that the log is still closed and the process
		// exits.
		try {
			if(!DatabaseManager.remote)
				DatabaseManager.shutdown();
		} catch(Exception e) {
		}
		AppLogger.instance.flushAndClose();
		System.exit(0);
	}
}
