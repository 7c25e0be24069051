/*
 * Lets a Swing file chooser show every directory, for browsing, but only files whose name ends in
 * .bck.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class BackupFileFilter extends FileFilter {
	@Override
	public final boolean accept(File f) {
		if (! f.isDirectory())
			return f.getName().endsWith(".bck");
		return true;
	}

	@Override
	public final String getDescription() {
		return "*.bck (Fichier de sauvegarde PersoCodeCD)";
	}
}
