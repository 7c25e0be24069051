package unnamed;

import java.util.Comparator;

/**
 * Classe utilité pour le tri des lignes selon la colonne "Valeur"
 */
final class ValueComparator implements Comparator {
	private AccessRightEditor panel;

	ValueComparator(AccessRightEditor panel) {
		this.panel = panel;
	}

	private int compareValues(AccessRight ar1, AccessRight ar2) {
		// A missing value is replaced by fallbackValue, so rights without their own value sort by
		// the fallback.
		Comparable valueToConsider1 = ar1.value == null ? ar1.fallbackValue : ar1.value;
		Comparable valueToConsider2 = ar2.value == null ? ar2.fallbackValue : ar2.value;

		try {
			// columnVisible[0] picks the direction: true ascending, false descending.
			if (panel.columnVisible[0])
				return valueToConsider1.compareTo(valueToConsider2);
			else
				return valueToConsider2.compareTo(valueToConsider1);
		} catch (Exception e) {
			// On failure the comparison is retried in ascending order.
			return valueToConsider1.compareTo(valueToConsider2);
		}
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return compareValues((AccessRight) o1, (AccessRight) o2);
	}
}
