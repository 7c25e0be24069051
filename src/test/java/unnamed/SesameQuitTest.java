package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import velmedex.persoCode.cdrom.Sesame;

/** Fichier > Quitter, in a program of its own since it ends the process. */
public class SesameQuitTest {
	/** The program: starts as the start command does, logs in and quits from the menu. */
	public static void main(String[] args) throws Exception {
		Gui.PREFS.put("server", "file:" + new File("").getAbsolutePath() + File.separator + "sesame");
		Gui.PREFS.flush();
		Sesame frame = SesameTest.program();
		Gui.press(SesameTest.item(frame, "Fichier/Quitter"));
		Thread.sleep(60000);
		System.exit(3);
	}

	@Test
	public void quitClosesTheBaseAndExits() throws Exception {
		File dir = Files.createTempDirectory("sesame").toFile();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.util.prefs.userRoot=" + new File(dir, "prefs"), "-cp", System.getProperty("java.class.path"),
				SesameQuitTest.class.getName()).directory(dir).inheritIO().start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertTrue(new File(dir, "sesame.script").exists());
		assertFalse("the base is shut down", new File(dir, "sesame.lck").exists() || new File(dir, "sesame.log").exists());
	}
}
