package unnamed;

import java.util.Comparator;

/**
 * Classe utilité pour le tri de la liste des contrôles selon le second
 * indicateur.
 */
final class S0Comparator implements Comparator {
	private HistoryDialog dialog;

	S0Comparator(HistoryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		try {
			// sortDirection[8] picks the direction: true puts second-flagged items last, false
			// puts them first. On failure the first order is used.
			if (dialog.sortDirection[8])
				if (((ListItem) o1).s0Enabled)
					return ((ListItem) o2).s0Enabled ? 0 : 1;
				else
					return ((ListItem) o2).s0Enabled ? -1 : 0;
			else if (((ListItem) o2).s0Enabled)
				return ((ListItem) o1).s0Enabled ? 0 : 1;
			else
				return ((ListItem) o1).s0Enabled ? -1 : 0;
		} catch (Exception e) {
			if (((ListItem) o1).s0Enabled)
				return ((ListItem) o2).s0Enabled ? 0 : 1;
			else
				return ((ListItem) o2).s0Enabled ? -1 : 0;
		}
	}
}
