/*
 * Orders JournalEntry objects by subtracting their event codes, ascending when sortFlags[3] is set
 * and descending otherwise. If that throws, the pair is compared ascending.
 */
package unnamed;

import java.util.Comparator;

final class EventComparator
	implements
		Comparator
{
	private JournalFrame sortOptions;

	EventComparator(final JournalFrame parent)
	{
		this.sortOptions = parent;
	}

	@Override
	public final int compare(final Object arg1, final Object arg2)
	{
		try
		{
			if (this.sortOptions.sortFlags[3])
				return (((JournalEntry) arg1).eventCode - ((JournalEntry) arg2).eventCode);
			else
				return (((JournalEntry) arg2).eventCode - ((JournalEntry) arg1).eventCode);
		}
		catch (final Exception e) { return (((JournalEntry) arg1).eventCode - ((JournalEntry) arg2).eventCode); }
	}
}
