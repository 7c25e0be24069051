/*
 * Shows every directory, and only those files whose lowercased name starts with "journal" and ends
 * with ".pdb". Letter case is therefore ignored.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class JournalFileFilter
	extends
		FileFilter
{
	@Override
	public final boolean accept(final File f)
	{
    if (!f.isDirectory())
			if ((f.getName().toLowerCase().endsWith(".pdb"))
				&& f.getName().toLowerCase().startsWith("journal"))
				return (true);
			else
				return (false);
		return (true);
  }

  @Override
  public final String getDescription()
	{
  	return "Journal*.pdb (base d'historique de portier)";
  }
}
