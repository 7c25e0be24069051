package unnamed;

import java.util.Comparator;

/**
 * Classe utilité pour le tri des lignes selon la colonne "Valeur"
 */
final class RightHolderComparator implements Comparator {
	private AccessRightEditor panel;

	RightHolderComparator(AccessRightEditor panel) {
		this.panel = panel;
	}

	private int compareValues(AccessRight ar1, AccessRight ar2) {
		// A missing user is replaced by the user group, so group rights sort by the group.
		Comparable valueToConsider1 = ar1.user == null ? (Comparable) ar1.userGroup : ar1.user;
		Comparable valueToConsider2 = ar2.user == null ? (Comparable) ar2.userGroup : ar2.user;
		// A user and a group do not compare with each other: groups come first.
		int mixed = valueToConsider1 instanceof Group == valueToConsider2 instanceof Group ? 0 : valueToConsider1 instanceof Group ? -1 : 1;

		try {
			// sortDirection[0] picks the direction: true ascending, false descending.
			if (panel.sortDirection[0])
				return mixed != 0 ? mixed : valueToConsider1.compareTo(valueToConsider2);
			else
				return mixed != 0 ? -mixed : valueToConsider2.compareTo(valueToConsider1);
		} catch (Exception e) {
			// On failure (sortDirection is not set yet during the first sort) the comparison is
			// retried in ascending order.
			return mixed != 0 ? mixed : valueToConsider1.compareTo(valueToConsider2);
		}
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return compareValues((AccessRight) o1, (AccessRight) o2);
	}
}
