package unnamed;

import java.util.Comparator;

/**
 * Classe utilité pour le tri de la liste des contrôles selon le code situation
 */
final class IssueDateComparator implements Comparator {
	private HistoryDialog dialog;

	IssueDateComparator(HistoryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		try {
			// sortDirection[6] serves as the direction flag: true sorts ascending by key, false
			// descending.
			if (dialog.sortDirection[6]) // colonne code situation
				return ((ListItem) o1).date.compareTo(((ListItem) o2).date);
			else
				return ((ListItem) o2).date.compareTo(((ListItem) o1).date);
		} catch (Exception e)
		{
			// On any failure the order falls back to ascending.
			return ((ListItem) o1).date.compareTo(((ListItem) o2).date);
		}
	}
}
