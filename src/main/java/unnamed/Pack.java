package unnamed;

/**
 * Type de portier, donné par le 16e caractère de sa clef : son nom et le nombre d'index
 * d'utilisateurs qu'il accepte pour chaque type de code.
 */
public final class Pack {
	private static final String[] NAMES = { "Pro", "Sport", "Immeuble", "Conférence", "Tourisme", "Livraison" };
	/** Nombre de types de codes à index d'utilisateur (1 à 62). */
	private static final int INDEXED_TYPES = 62;
	private static final int USERS_PER_TYPE = 64;

	public int typeId;
	public String name;
	public int[] limits;

	public Pack(int typeId) throws LoadException {
		if (typeId < 1 || typeId > NAMES.length)
			throw new LoadException("Type de portier inconnu : " + typeId);
		this.typeId = typeId;
		this.name = NAMES[typeId - 1];
		this.limits = new int[INDEXED_TYPES];
		java.util.Arrays.fill(limits, USERS_PER_TYPE);
	}

	/**
	 * @param typeChar le caractère de type de la clef, de 1 à 6
	 */
	public Pack(String typeChar) throws Exception {
		this(Integer.parseInt(typeChar, 14));
	}

	/**
	 * Descripteur du type, tel qu'il est écrit dans le fichier de gabarit.
	 */
	public byte[] getBytes() {
		return new byte[] { (byte) typeId, (byte) USERS_PER_TYPE, 0, 0, 0, 0, 0 };
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Pack && ((Pack) o).typeId == typeId;
	}

	@Override
	public int hashCode() {
		return typeId;
	}

	@Override
	public String toString() {
		return name;
	}
}
