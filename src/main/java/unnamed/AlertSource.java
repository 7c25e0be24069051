package unnamed;

/**
 * Objet qui peut donner lieu à une alerte (un droit ou un code délivré qui arrive à échéance).
 */
public interface AlertSource {
	String getLabel();
}
