/*
 * Rereads each GateBox held in GateBox.cache from the BOITIER table once a minute, on a
 * minimum-priority thread, so cached boxes follow database changes; a box whose row is gone is
 * removed from the cache, and an error on one box is ignored so the loop goes on.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;

/**
 * Lanceur du cache de portiers. Ce lanceur rechargera tout les objets en
 * mémoire toutes les minutes.
 */
final class CacheRefresher extends Thread {

	@Override
	public final void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// With a local database the thread ends at once and the cache is never refreshed.
		if (!DatabaseManager.remote)
			return;
		while (true) {
			for (Enumeration en = GateBox.cache.elements(); en
					.hasMoreElements();) {
				try {
					GateBox box = (GateBox) en.nextElement();
					PreparedStatement request = DatabaseManager
							.getConnection()
							.prepareStatement(
									"SELECT * FROM BOITIER WHERE NO_BOITIER = ?");
					try {
						request.setInt(1, box.boxNumber);
						ResultSet answer = request.executeQuery();
						if (!answer.next()) {
							GateBox.cache.remove(box);
						}
						box.load(answer);
					} finally {
						request.close();
					}
				} catch (Exception error) {
				}
			}
			try {
				Thread.sleep(60000L);
			} catch (Exception error) {
			}
		}
	}
}
