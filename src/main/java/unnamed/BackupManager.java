/*
 * Saves and restores the database files as a zip archive picked through a file chooser. Each
 * operation first calls DatabaseManager.shutdown, so the files are copied while the database is
 * closed, and later reopens it with getConnection. Export stores sesame.script, sesame.log when
 * readable, and sesame.properties from the working directory. Import writes each archive entry
 * back there, refusing any entry that resolves outside it, then clears GateBox.cache. Both public
 * methods are synchronized on the class, so an export and an import never run at the same time.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public final class BackupManager {
	private static HelpBroker helpBroker;
	private static HelpSet helpSet;
	static {
		// Help setup errors are ignored, so helpBroker can stay null; the file chooser then has no
		// help key.
		try {
			URL url = HelpSet.findHelpSet(UserDialogBase.class.getClassLoader(), "JavaHelp/persocode.hs");
			helpBroker = (helpSet = new HelpSet(null, url)).createHelpBroker();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false when the chooser is cancelled or overwriting is declined, true once the
	 * archive is written; both false paths reconnect first.
	 */
	public static final synchronized boolean exportBackup() throws IOException, SQLException {
		DatabaseManager.shutdown();
		String filename;
		if ((filename = chooseBackupFile(true)) == null) {
			DatabaseManager.getConnection();
			return false;
		}
		File f = new File(filename);
		// An existing file is deleted only after a Yes answer; any other answer, including closing
		// the dialog, cancels the export.
		if (f.exists())
			if (JOptionPane.showConfirmDialog(null, "Le fichier existe déjà.\nEcraser le fichier existant ?", "Fichier existant", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				DatabaseManager.getConnection();
				return false;
			} else
				f.delete();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		addToZip("sesame.script", out);
		// A failure to read sesame.log is ignored, and the export goes on with sesame.properties.
		try {
			addToZip("sesame.log", out);
		} catch (Exception e) {
		}
		addToZip("sesame.properties", out);
		out.close();
		DatabaseManager.getConnection();
		return true;
	}

	/**
	 * Unlike exportBackup, the false returns here do not call DatabaseManager.getConnection.
	 */
	public static final synchronized boolean importBackup() throws IOException, SQLException {
		DatabaseManager.shutdown();
		String filename;
		if ((filename = chooseBackupFile(false)) == null)
			return false;
		File f = new File(filename);
		if (!f.exists()) {
			JOptionPane.showMessageDialog(null, "Fichier introuvable !", "Fichier inexistant", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		ZipInputStream in = new ZipInputStream(new FileInputStream(f));
		// Canonical working directory: entries are extracted relative to it and each one is
		// checked against it.
		String basePath = new File("").getCanonicalPath();
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null) {
			File out = new File(entry.getName());
			// An entry such as ../x or an absolute path resolves outside the base and aborts the
			// import with an IOException; entries extracted before it stay written.
			if (!isInsideFolder(out, basePath)) {
				in.close();
				throw new IOException("Entrée d'archive invalide : " + entry.getName());
			}
			// The false flag truncates, so an existing file of the same name is overwritten.
			FileOutputStream fos = new FileOutputStream(out, false);
			byte[] buf = new byte[512];
			int len;
			// read returns -1 at the end of the current entry, not of the archive, so this loop
			// copies exactly one entry.
			while ((len = in.read(buf)) != -1)
				fos.write(buf, 0, len);
			fos.close();
			System.gc();
		}
		in.close();
		// The cached doors hold the replaced base's values; they are read again from the restored one.
		GateBox.cache.clear();
		DatabaseManager.getConnection();
		return true;
	}

	/**
	 * Compares canonical paths, so .. segments are resolved first; the appended separator stops a
	 * sibling matching, e.g. base /app accepts /app/x but rejects /appx/f and /app/../etc/x.
	 */
	private static boolean isInsideFolder(File file, String basePath) throws IOException {
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Copies the file of that name from the working directory into an entry of the same name, 512
	 * bytes at a time.
	 */
	private static final void addToZip(String name, ZipOutputStream out) throws IOException {
		byte[] buf = new byte[512];
		ZipEntry entry = new ZipEntry(name);
		out.putNextEntry(entry);
		File f = new File(name);
		int len;
		FileInputStream in = new FileInputStream(f);
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		in.close();
		System.gc();
		out.closeEntry();
	}

	/**
	 * Shows a save dialog when export is true, otherwise an open dialog, and returns the canonical
	 * path of the selection, or null if not approved.
	 */
	private static final String chooseBackupFile(boolean export) throws IOException {
		JFileChooser chooser = new JFileChooser();
		if (helpBroker != null)
			helpBroker.enableHelpKey(chooser, "Sauvegarde", helpSet);
		chooser.setFileFilter(new BackupFileFilter());
		if ((export ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null)) == JFileChooser.APPROVE_OPTION) {
			String filename = chooser.getSelectedFile().getCanonicalPath();
			// A name already ending in bck is returned as is; otherwise .bck is appended, so save
			// becomes save.bck.
			if (filename.endsWith("bck"))
				return filename;
			return filename + ".bck";
		}
		return null;
	}
}
