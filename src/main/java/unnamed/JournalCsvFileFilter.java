/*
 * Shows every directory, so the user can browse, and any file whose name ends in ".csv", with the
 * case matched exactly.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class JournalCsvFileFilter
	extends
		FileFilter
{
	@Override
	public final boolean accept(final File f)
	{
    if (!f.isDirectory()) return (f.getName().endsWith(".csv"));
		return (true);
  }

  @Override
  public final String getDescription()
	{
  	return "*.csv (compatible excel)";
  }
}
