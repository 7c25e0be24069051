package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class DatabaseManagerTest {
	@Test
	public void firstStartAsksCreatesTheBaseThenReopensWithoutAsking() throws Exception {
		File dir = Gui.freshFolder(false);
		FutureTask<String> prompt = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				return Gui.answer(1); // "Non": the base is local
			}
		});
		new Thread(prompt).start();
		ResultSet rs = DatabaseManager.getConnection().createStatement()
				.executeQuery("SELECT LOGIN, PASSWORD FROM UTILISATEUR WHERE NO_USER = 1");
		assertTrue(prompt.get().contains("serveur distant"));
		assertTrue(rs.next());
		assertEquals("admin", rs.getString(1));
		assertEquals("admin", rs.getString(2));
		assertEquals("file:" + dir.getPath() + File.separator + "sesame", Gui.PREFS.get("server", "-1"));
		assertFalse(DatabaseManager.remote);
		assertTrue(new File(dir, "sesame.script").exists() || new File(dir, "sesame.log").exists());

		DatabaseManager.shutdown();
		rs = DatabaseManager.getConnection().createStatement()
				.executeQuery("SELECT VALUE_I FROM PARAMETRES WHERE LIBELLE = 'STRUCT_VERSION'");
		assertTrue(rs.next());
		assertEquals(21, rs.getInt(1));
		DatabaseManager.shutdown();
	}
}
