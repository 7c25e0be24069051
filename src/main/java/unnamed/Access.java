package unnamed;

/**
 * Données d'un portier (table BOITIER), communes à tous les portiers.
 */
public abstract class Access implements AuthorizationHolder, Comparable {
	public int boxNumber;
	public Pack pack;
	public int serialNumber;
	/** Clef du portier, en hexadécimal. */
	public String key;
	public int iv;
	public String msg;
	public String boxName;
	public String address;
	/** Code postal (colonne CP_BOITIER). */
	public String postalCode;
	/** Ville (colonne VILLE_BOITIER). */
	public String city;
	public String s0Name, s1Name, s2Name;
	public int jChg;
	public int mChg = 1;
	public String managerCode;
	public Access cloneSource;
	public int baseNum = 14;
	/** Heures de début et de fin (heure << 3 | quart d'heure). */
	public int hDebDad, hFinDad;

	public abstract void delete() throws ConfigException;

	@Override
	public boolean equals(Object o) {
		return o instanceof Access && ((Access) o).boxNumber == boxNumber;
	}

	@Override
	public int hashCode() {
		return boxNumber;
	}

	@Override
	public String toString() {
		return boxName;
	}

	/**
	 * Ordre des portiers : par nom, sans tenir compte de la casse, puis par numéro.
	 */
	public int compareWith(Access other) {
		int c = String.valueOf(boxName).compareToIgnoreCase(String.valueOf(other.boxName));
		return c != 0 ? c : (boxNumber < other.boxNumber ? -1 : (boxNumber == other.boxNumber ? 0 : 1));
	}

	public int compareTo(Object o) {
		return compareWith((Access) o);
	}

	/**
	 * Le type de portier délivre-t-il ce type de code ?
	 */
	public boolean appliesTo(CodeType type) {
		int index = type.typeIndex();
		return index < 0 || (pack != null && index < pack.limits.length && pack.limits[index] > 0);
	}
}
