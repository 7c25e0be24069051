package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

import velmedex.persoCode.cdrom.Sesame;

/** Fichier > Sauvegarder and Restaurer, on a base in the working folder as the program keeps it. */
public class SesameBackupTest {
	static File backups;

	@BeforeClass
	public static void base() throws Exception {
		File here = new File("").getAbsoluteFile();
		for (String end : new String[] { "script", "properties", "log", "data", "backup", "lck" })
			new File(here, "sesame." + end).delete();
		Gui.PREFS.put("server", "file:" + here.getPath() + File.separator + "sesame");
		Gui.PREFS.flush();
		DatabaseManager.getConnection();
		backups = Files.createTempDirectory("backups").toFile();
	}

	static Sesame open(final User session) throws Exception {
		final Sesame[] frame = new Sesame[1];
		Gui.onEdt(new Runnable() {
			public void run() {
				frame[0] = new Sesame(session);
			}
		});
		return frame[0];
	}

	/** Presses a Fichier item and answers its file chooser with the given file. */
	static void withFile(Sesame frame, String item, final File file) throws Exception {
		Gui.press(SesameTest.item(frame, "Fichier/" + item));
		final JFileChooser chooser = Gui.all(Gui.window(JFileChooser.class), JFileChooser.class).get(0);
		Gui.onEdt(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	static User user(String name, String login) throws Exception {
		User u = new User();
		u.lastName = name;
		u.login = login;
		u.password = login;
		u.ownerId = 1;
		u.save();
		return u;
	}

	@Test
	public void restoreUndoesTheChangesSinceTheBackupAndReloadsTheSession() throws Exception {
		GateBox hall = Stubs.door("Hall", 111111, -1, -1);
		Sesame frame = open(User.getUser(1));
		File backup = new File(backups, "avant.bck");
		withFile(frame, "Sauvegarder", backup);
		assertEquals("Sauvegarde effectuée !", Gui.answer(0));
		assertTrue(backup.exists());
		// closing the box that asks whether to overwrite it keeps it
		withFile(frame, "Sauvegarder", backup);
		assertTrue(Gui.dismiss().contains("Ecraser le fichier existant ?"));
		assertEquals("Sauvegarde annulée !", Gui.answer(0));

		user("AJOUTE APRES", "");
		hall.boxName = "Porche";
		hall.update();
		withFile(frame, "Restaurer", backup);
		assertEquals("Restauration effectuée !", Gui.answer(0));
		assertEquals(0, User.findByName("AJOUTE APRES", "").length);
		assertEquals("Hall", GateBox.getBox(hall.boxNumber).boxName);
		assertEquals("admin", frame.session.login);
		// once the session's password has changed since the backup, a restore asks to log in again
		frame.session.password = "autre";
		frame.session.save();
		withFile(frame, "Restaurer", backup);
		assertTrue(Gui.answer(0).contains("n'a pas les mêmes identifiant et mot de passe"));
		Sesame again = SesameTest.login("admin", "admin");
		assertEquals("Restauration effectuée !", Gui.answer(0));
		frame.dispose();
		again.dispose();
	}

	@Test
	public void aSessionUserUnknownInTheRestoredBaseLogsInAgain() throws Exception {
		File backup = new File(backups, "sans-paul.bck");
		User marc = user("MARC", "marc"); // no manager
		Sesame frame = open(User.getUser(1));
		withFile(frame, "Sauvegarder", backup);
		Gui.answer(0);
		frame.dispose();

		User paul = user("PAUL", "paul");
		java.sql.PreparedStatement manager = DatabaseManager.getConnection().prepareStatement(
				"INSERT INTO GERE_MENU (NO_GEST, CAN_ADD_USER, CAN_MOD_USER, CAN_DEL_USER, CAN_ADD_BOITIER, CAN_MOD_BOITIER, CAN_DEL_BOITIER, CAN_GET_CODE_INSTALL, CAN_GET_CODE_GEST, CAN_GET_CODE_FCT) VALUES (?, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE)");
		manager.setInt(1, paul.id);
		manager.executeUpdate();
		frame = open(paul);
		withFile(frame, "Restaurer", backup);
		assertTrue(Gui.answer(0).contains("inconnu dans la base restaurée"));
		// a user with fewer rights logs in: the menus and the code panel follow his rights
		Sesame again = SesameTest.login("marc", "marc");
		assertNotSame(frame, again);
		assertEquals("Restauration effectuée !", Gui.answer(0));
		assertEquals(marc.id, again.session.id);
		assertFalse(SesameTest.item(again, "Fichier/Restaurer").isEnabled());
		assertTrue(Gui.all(again.getContentPane(), CodeRequestPanel.class).isEmpty());
		assertFalse(frame.isShowing());
		frame.dispose();
		again.dispose();
	}
}
