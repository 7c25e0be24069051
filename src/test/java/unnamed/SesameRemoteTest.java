package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.hsqldb.Server;
import org.junit.Test;

import velmedex.persoCode.cdrom.Sesame;

/** The base on a server: an HSQLDB server from the same jar, on this machine. */
public class SesameRemoteTest {
	@Test
	public void aRemoteBaseIsCreatedOnTheServerAndBackupIsOff() throws Exception {
		File dir = Gui.freshFolder(false);
		Server server = new Server();
		server.setDatabasePath(0, "file:" + new File(dir, "serveur").getPath());
		server.setDatabaseName(0, "");
		server.setSilent(true);
		server.start();
		try {
			FutureTask<String> prompt = new FutureTask<String>(new Callable<String>() {
				public String call() throws Exception {
					String question = Gui.answer(0); // "Oui": on a server
					final JOptionPane pane = Gui.all(Gui.window(JTextField.class), JOptionPane.class).get(0);
					Gui.onEdt(new Runnable() {
						public void run() {
							Gui.all(pane, JTextField.class).get(0).setText("127.0.0.1");
						}
					});
					Gui.click(Gui.all(pane, javax.swing.JButton.class).get(0));
					return question;
				}
			});
			new Thread(prompt).start();
			DatabaseManager.getConnection();
			assertTrue(prompt.get().contains("serveur distant"));
			assertTrue(DatabaseManager.remote);
			assertEquals("hsql://127.0.0.1", Gui.PREFS.get("server", "-1"));
			assertEquals("admin", User.getUser(1).login);

			final Sesame[] frame = new Sesame[1];
			Gui.onEdt(new Runnable() {
				public void run() {
					try {
						frame[0] = new Sesame(User.getUser(1));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			assertFalse(SesameTest.item(frame[0], "Fichier/Sauvegarder").isEnabled());
			assertFalse(SesameTest.item(frame[0], "Fichier/Restaurer").isEnabled());
			frame[0].dispose();
		} finally {
			server.stop();
		}
	}
}
