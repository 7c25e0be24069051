package unnamed;

import java.util.Comparator;

/**
 * Classe utilité pour le tri de la liste des contrôles selon la priorité
 * principale.
 */
final class UsageComparator implements Comparator {
	private HistoryDialog dialog;

	UsageComparator(HistoryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		try {
			// sortDirection[7] picks the direction: true puts flagged items last, false puts them
			// first. On failure the first order is used.
			if (dialog.sortDirection[7])
				if (((ListItem) o1).unique)
					return ((ListItem) o2).unique ? 0 : 1;
				else
					return ((ListItem) o2).unique ? -1 : 0;
			else if (((ListItem) o2).unique)
				return ((ListItem) o1).unique ? 0 : 1;
			else
				return ((ListItem) o1).unique ? -1 : 0;
		} catch (Exception e) {
			if (((ListItem) o1).unique)
				return ((ListItem) o2).unique ? 0 : 1;
			else
				return ((ListItem) o2).unique ? -1 : 0;
		}
	}
}
