/*
 * A file chooser filter that shows only directories, so that the user picks the folder to export
 * data into.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ExportFolderFilter
	extends
		FileFilter
{
	@Override
	public final boolean accept(final File f)
	{
		return f.isDirectory();
	}

	@Override
	public final String getDescription()
	{
		return "Répertoire dans lequel exporter les données";
	}
}
