package unnamed;

/**
 * Type de code (table TYPECODE) : permanent (1 à 6), occasionnel (7 à 62), périodique
 * journalier (63) ou hebdomadaire (64), instantané (65), multi-activités (67) ou de date à date
 * (68).
 */
public abstract class CodeType implements Comparable {
	public int number;
	public String label;
	/** Durée de validité ajoutée à la date de début. */
	public int yearsOffset, monthsOffset, daysOffset, hoursOffset, minutesOffset;

	public boolean isPermanent() {
		return number >= 1 && number <= 6;
	}

	public boolean isOccasional() {
		return number >= 7 && number <= 62;
	}

	public boolean isPeriodic() {
		return number == 63 || number == 64;
	}

	public boolean isInstant() {
		return number == 65;
	}

	public boolean isRecurring() {
		return number == 66;
	}

	public boolean isMultiActivity() {
		return number == 67;
	}

	public boolean isDateToDate() {
		return number == 68;
	}

	/**
	 * Types qui partagent le calcul par index d'utilisateur et limite du portier.
	 */
	public boolean isShared() {
		return isPermanent() || isOccasional();
	}

	public boolean isSelectable() {
		return isShared();
	}

	/**
	 * Rang du type dans les limites du portier (Pack.limits), -1 s'il n'en a pas.
	 */
	public int typeIndex() {
		return isShared() ? number - 1 : -1;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CodeType && ((CodeType) o).number == number;
	}

	@Override
	public int hashCode() {
		return number;
	}

	@Override
	public String toString() {
		return label;
	}

	public abstract int compareTo(Object o);
}
