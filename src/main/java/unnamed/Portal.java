package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>Portal</code> repräsentiert eine Liste von Schlüsseln, die zu demselben Portal gehören.
 *
 * @see            unnamed.SerialKeyProgrammer
 * @see            unnamed.Zone
 * @see            unnamed.HexKey
 */
public final class Portal {
	/**
	 * Enthält die Schlüssel, die dem Portal zugeordnet wurden.
	 * Die Elemente sind Instanzen von <code>HexKey</code>.
	 *
	 * @see  unnamed.HexKey
	 */
	public Vector	keys	=	new Vector();
	
	/** Kennung dieses Portals. */
	public int id;
	/** Die Zone, zu der das Portal gehört. */
	protected Zone zone = null;
	
	/**
	 * Erzeugt ein Duplikat von this und liefert es zurück.
	 *
	 * @return  das Duplikat von this
	 * @see     unnamed.Zone#addPortal(unnamed.Portal)
	 */
	@Override
	public final Object clone() {
		// Erzeuge ein Duplikat von this mit derselben Zone
		Portal portal = new Portal(id);
		// The duplicate shares the zone reference, and Zone.clone then reassigns it through
		// addPortal. The keys themselves are duplicated.
		portal.zone = zone;
		
		// Füge Duplikate der Schlüssel hinzu
		for(Enumeration eKeys = keys.elements(); eKeys.hasMoreElements() != false;)
			portal.addKeyCode((HexKey) ((HexKey) eKeys.nextElement()).clone());
		
		return portal;
	}
	/**
	 * Konstruiert ein neues <code>Portal</code> mit der angegebenen ID.
	 *
	 * @param  id  die Id für das Objekt
	 * @see    unnamed.Zone#addPortal(Portal)
	 * @see    #clone()
	 */
	public Portal(int id) {
		this.id = id;
	}
	/**
	 * Fügt einen Schlüssel der Sammlung hinzu, die das Portal benutzt.
	 *
	 * @param  keyCode  der Code für den Schlüssel
	 * @return  this aktualisiert
	 * @see     #removeKeyCode(unnamed.HexKey)
	 * @see     unnamed.HexKey
	 */
	public final Portal addKeyCode(HexKey keyCode) {
		// Füge den Schlüssel nur hinzu, wenn er noch nicht enthalten ist
		if(keys.contains(keyCode) == false)
			keys.add(keyCode);
		
		return this;
	}
	/**
	 * Löscht einen Schlüssel aus der Liste der Key-Objekte.
	 *
	 * @param  keyCode  der Code für den Schlüssel
	 * @return  this aktualisiert
	 * @see     #addKeyCode(unnamed.HexKey)
	 */
	public final Portal removeKeyCode(HexKey keyCode) {
		// Removes the first key with an equal code, which need not be the same instance. Nothing
		// happens if no key matches.
		keys.remove(keyCode);
		
		return this;
	}
	/**
	 * Gibt true aus, wenn obj ein Portal mit derselben ID ist, ansonsten false.
	 *
	 * @param  obj  das zu testende Objekt
	 * @return  true wenn obj ein Portal mit derselben ID ist
	 * @see     unnamed.Zone#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		// Portals are equal on id alone. Zone.addPortal and Vector lookups therefore treat portals
		// with the same id as one, whatever their keys.
		if((obj instanceof Portal) == false)
			return false;
		
		// Vergleiche die Kennungen
		if(id == ((Portal) obj).id)
			return true;
		
		return false;
	}
	/**
	 * Liefert eine String-Darstellung des Portals aus.
	 *
	 * @return  der String des Portals
	 */
	@Override
	public final String toString() {
		// Gibt einen String der Form "Portier <id>" aus.
		return new StringBuilder("Portier ").append(id).toString();
	}
	/**
	 * Ermittelt die Liste der Codes, die das Portal verwendet, und liefert sie als Array.
	 *
	 * @return  eine Liste von Schlüssel-Codes, die das Portal benutzt
	 * @see     #addKeyCode(unnamed.HexKey)
	 * @see     #removeKeyCode(unnamed.HexKey)
	 */
	public final String[] getKeys() {
		// Codes are returned in insertion order in a new array, so changing the array does not
		// change the portal.
		String[]	keyCodes	=	new String[keys.size()];
		int			index		=	0;
		
		// Rufe alle Key-Code Strings ab und füge sie ein
		for(Enumeration eKeys = keys.elements(); eKeys.hasMoreElements();)
			keyCodes [index++] = ((HexKey) eKeys.nextElement()).code;
		
		return keyCodes;
	}
}
