package unnamed;

import java.util.Comparator;

/**
 * Classe utilité pour le tri des lignes selon la colonne "Niveau"
 */
final class RightTrimesterComparator implements Comparator {
	private AccessRightEditor panel;

	RightTrimesterComparator(AccessRightEditor panel) {
		this.panel = panel;
	}

	@Override
	public final int compare(Object o1, Object o2) {

		// Only code 63 rights use their trimesterCount; all others sort as -1, below every level.
		int valueToConsider1 = ((AccessRight) o1).typeCode.number == 63 ? ((AccessRight) o1).trimesterCount : -1;
		int valueToConsider2 = ((AccessRight) o2).typeCode.number == 63 ? ((AccessRight) o2).trimesterCount : -1;
		// sortDirection[13] true gives descending order.
		if (panel.sortDirection[13])
			return valueToConsider2 - valueToConsider1;
		else
			return valueToConsider1 - valueToConsider2;
	}
}
