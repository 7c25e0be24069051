/*
 * Orders JournalEntry objects by date, ascending when sortFlags[0] of the frame is set and
 * descending otherwise.
 */
package unnamed;

import java.util.Comparator;

final class DateComparator
	implements
		Comparator
{
	private JournalFrame sortOptions;

	DateComparator(final JournalFrame parent)
	{
		this.sortOptions = parent;
	}

	@Override
	public final int compare(final Object arg1, final Object arg2)
	{
		try
		{
			if (this.sortOptions.sortFlags[0])
				return (((JournalEntry) arg1).date.compareTo(((JournalEntry) arg2).date));
			else
				return (((JournalEntry) arg2).date.compareTo(((JournalEntry) arg1).date));
		}
		catch (final Exception e) { return (((JournalEntry) arg1).date.compareTo(((JournalEntry) arg2).date)); }
	}
}
