/*
 * Presents an array of JournalEntry as a four-column table of date, box, owner and event text.
 * sortRange reorders a slice of that same array in place, so the rows follow the new order.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

final class JournalTableModel
	extends
		AbstractTableModel
{
	/**
	 * The order must match the cases of getValueAt, from index 0 to 3.
	 */
	private static String[] columnNames = { "Date", "Portier", "Utilisateur", "Evénement" };

	JournalEntry[] entries;

	public JournalTableModel(final JournalEntry[] newEntries)
	{
		super();
		this.entries = newEntries;
	}

	@Override
	public final int getColumnCount()
	{
		return (4);
	}

	@Override
	public final int getRowCount()
	{
		// A null array counts as zero rows.
		try   { return (this.entries.length); }
		catch (final Exception e) { return (0); }
	}

	@Override
	public final String getColumnName(final int col)
	{
		return (columnNames[col]);
	}

	@Override
	public final Object getValueAt(final int row, final int col)
	{
		switch (col)
		{
			case 0: return (this.entries[row].date);
			case 1: return (this.entries[row].box);
			case 2: return (this.entries[row].owner);
			case 3:
				try
				{
					final StringBuilder sb;
					/* -------------------------------------------------------- */
					sb = new StringBuilder(String.valueOf(EventRecord.descriptions[0xFF & this.entries[row].eventCode]));
					if ((this.entries[row].value != null) && (!this.entries[row].value.equals("")))
						sb.append(" [").append(this.entries[row].value).append("]");
					/* -------------------------------------------------------- */
					return (sb.toString());
				}
				catch (final Exception e)
				{
					e.printStackTrace();
					// Any failure while building the text, such as an index outside descriptions,
					// is printed and shown as this fixed text.
					return ("Evénement inconnu !");
				}
			default:
				return ("");
		}
	}

	public final void sortRange(final int begin, final int end, final Comparator comparator)
	{
		// begin is inclusive and end exclusive. The shared entries array itself is reordered.
		Arrays.sort(this.entries, begin, end, comparator);
	}
}
