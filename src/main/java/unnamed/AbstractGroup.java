package unnamed;

/**
 * Groupe de portiers ou d'utilisateurs (tables GRP_BOITIER et GRP_USER).
 */
public abstract class AbstractGroup implements Comparable {
	/** Nom de classe des membres : GateBox ou User. */
	public String typeName;
	public int id;
	public String name;
	public User owner;

	protected AbstractGroup(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Groupe artificiel, qui n'est pas lu dans la base.
	 */
	protected AbstractGroup(String typeName, byte kind) {
		this(typeName);
	}

	public abstract void removeElement(AuthorizationHolder holder) throws GroupException;

	public int compareTo(Object o) {
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(((AbstractGroup) o).name));
	}

	@Override
	public String toString() {
		return name;
	}
}
