/*
 * Orders JournalEntry objects by their box's compareWith, ascending when sortFlags[1] is set and
 * descending otherwise. If that throws, the pair is compared again ascending.
 */
package unnamed;

import java.util.Comparator;

final class PortierComparator
	implements
		Comparator
{
	private JournalFrame sortOptions;

	PortierComparator(final JournalFrame parent)
	{
		this.sortOptions = parent;
	}

	@Override
	public final int compare(final Object arg1, final Object arg2)
	{
		try
		{
			if (this.sortOptions.sortFlags[1])
				return (((JournalEntry) arg1).box.compareWith(((JournalEntry) arg2).box));
			else
				return (((JournalEntry) arg2).box.compareWith(((JournalEntry) arg1).box));
		}
		catch (final Exception e) { return (((JournalEntry) arg1).box.compareWith(((JournalEntry) arg2).box)); }
	}
}
