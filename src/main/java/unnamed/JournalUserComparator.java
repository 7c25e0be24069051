/*
 * Orders JournalEntry objects by their owner's compareTo, ascending when sortFlags[2] is set and
 * descending otherwise. If that throws, the pair is compared again ascending.
 */
package unnamed;

import java.util.Comparator;

final class JournalUserComparator
	implements
		Comparator
{
	private JournalFrame sortOptions;

	JournalUserComparator(final JournalFrame parent)
	{
		this.sortOptions = parent;
	}

	@Override
	public final int compare(final Object arg1, final Object arg2)
	{
		try
		{
			if (this.sortOptions.sortFlags[2])
				return (((JournalEntry) arg1).owner.compareTo(((JournalEntry) arg2).owner));
			else
				return (((JournalEntry) arg2).owner.compareTo(((JournalEntry) arg1).owner));
		}
		catch (final Exception e) { return (((JournalEntry) arg1).owner.compareTo(
			((JournalEntry) arg2).owner)); }
	}
}
