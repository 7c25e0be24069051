package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>Zone</code> repräsentiert die Zonenkonfiguration eines Zugangskontrollsystems.
 *
 * @see            unnamed.SerialKeyProgrammer
 * @see            unnamed.Portal
 * @see            unnamed.HexKey
 */
public final class Zone {
	/**
	 * Repräsentiert eine Sammlung von untergeordneten Zonen.
	 * Die Elemente sind Instanzen von <code>Zone</code>.
	 *
	 * @see     #addChild(unnamed.Zone)
	 * @see     #removeChild(unnamed.Zone)
	 */
	public Vector	childZones	=	new Vector();
	/**
	 * Enthält die Portale, die der Zone zugeordnet sind.
	 * Die Elemente sind Instanzen von <code>Portal</code>.
	 *
	 * @see  unnamed.Portal
	 */
	public Vector	portals	=	new Vector();
	
	/** Die ID der Zone. */
	public int		id;
	/** Die Ebene in der Hierarchie, in der sich die Zone befindet. */
	public int		level	=	0;
	
	/**
	 * Erzeugt ein Duplikat von this und liefert dieses zurück.
	 *
	 * @return  das Duplikat von this
	 * @see     unnamed.Portal#clone()
	 */
	@Override
	public final Object clone() {
		// Erzeuge ein Duplikat von this mit gleicher ID und Ebene
		Zone zone	=	new Zone(id, level);
		
		// Kopiere alle Unterzonen
		for(Enumeration eZones = childZones.elements(); eZones.hasMoreElements() == true;)
			zone.addChild((Zone) ((Zone) eZones.nextElement()).clone());
		
		// Kopiere die Portale
		for(Enumeration ePortals = portals.elements(); ePortals.hasMoreElements() == true;)
			zone.addPortal((Portal) ((Portal) ePortals.nextElement()).clone());
		
		// Each copied portal's zone now points to this copy, because addPortal sets it.
		return zone;
	}
	/**
	 * Konstruiert eine <code>Zone</code> mit der angegebenen ID und Ebene.
	 *
	 * @param  id  die ID für das Objekt
	 * @param  level  die Ebene für das Objekt
	 */
	public Zone(int id, int level) {
		this.id		= id;
		this.level	= level;
	}
	/**
	 * Ordnet ein Portal der Zone zu und setzt this als dessen Zone, sofern es noch nicht enthalten ist.
	 *
	 * @param   portal  das zuzuweisende Portal
	 * @return  this aktualisiert.
	 * @see     #removePortal
	 */
	public final Zone addPortal(Portal portal) {
		// Containment is checked by id through Portal.equals. A portal whose id is already present
		// is not added, and its zone stays unchanged.
		if(portals.contains(portal) ==  false) {
			portals.add(portal);
			portal.zone = this;
		}
		
		return this;
	}
	/**
	 * Löscht ein Portal.
	 *
	 * @param  portal  das zu löschende Portal
	 * @return  this aktualisiert
	 * @see     #addPortal(unnamed.Portal)
	 */
	public final Zone removePortal(Portal portal) {
		// Entferne das Portal und lösche seine Zuordnung zur Zone
		portals.remove(portal);
		// The zone is cleared even if the portal did not belong to this zone.
		portal.zone = null;
		
		return this;
	}
	/**
	 * Fügt eine Zone als untergeordnetes Element dieser Zone hinzu.
	 *
	 * @param   zone  die unter this einzuhängende Zone
	 * @return  this aktualisiert
	 * @see     #removeChild(unnamed.Zone)
	 */
	public final Zone addChild(Zone zone) {
		// Duplicates are detected by id through Zone.equals. Ids change to table offsets once the
		// tree is encoded for flash.
		if(childZones.contains(zone) == false)
			childZones.add(zone);
		
		return this;
	}
	/**
	 * Entfernt eine der eingebetteten Zonen.
	 *
	 * @param   zone  die zu löschende, eingebettete Zone
	 * @return  this aktualisiert
	 * @see     #addChild(unnamed.Zone)
	 */
	public final Zone removeChild(Zone zone) {
		childZones.remove(zone);
		
		return this;
	}
	/**
	 * Gibt true aus, wenn obj eine Zone mit derselben ID ist, ansonsten false.
	 *
	 * @param  obj  das zu testende Objekt
	 * @return  true wenn obj eine Zone mit derselben ID ist
	 * @see     unnamed.Portal#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		// Only the id counts; level, children and portals are ignored.
		if((obj instanceof Zone) == false)
			return false;
		
		// Vergleiche die Kennungen
		if(id == ((Zone) obj).id)
			return true;
		
		return false;
	}
	/**
	 * Ermittelt rekursiv die Gesamtzahl der Portale in <code>this</code> und allen eingebetteten Zonen.
	 *
	 * @return  die Anzahl der Portale dieser Zone und aller Unterzonen
	 * @see     #portals
	 */
	public final int countPortals() {
		// Counts this zone's portals plus those of every descendant. ZoneDataFile uses the total
		// to size the portal block.
		int count	=	portals.size();
		
		for(Enumeration eZones = childZones.elements(); eZones.hasMoreElements() == true;)
			count += ((Zone) eZones.nextElement()).countPortals();
		
		return count;
	}
	/**
	 * Fügt die Portale von <code>this</code> und aller Unterzonen an vector an.
	 *
	 * @param  vector  die zu ergänzende Liste
	 */
	public final void collectPortals(Vector vector) {
		vector.addAll(portals);
		
		for(Enumeration eZones = childZones.elements(); eZones.hasMoreElements() == true;)
			((Zone) eZones.nextElement()).collectPortals(vector);
	}
	/**
	 * Liefert eine String-Darstellung der Zone aus.
	 *
	 * @return  der String der Zone
	 */
	@Override
	public final String toString() {
		// Gibt einen String der Form "Zone <id>" aus.
		return new StringBuilder("Zone ").append(id).toString();
	}
	/**
	 * Sammelt die Codes, die <code>this</code> und alle Unterzonen verwenden, und liefert sie als Array.
	 *
	 * @return  eine Liste von Schlüssel-Codes, die die Zone (und alle Unterzonen) benutzt
	 * @see     unnamed.Portal#getKeys()
	 */
	public final String[] collectKeys() {
		// Codes are not deduplicated, so a code used by several portals appears once per portal.
		// This zone's portals come first, then each child's in order.
		Vector vector	=	new Vector();
		
		// Füge die Schlüssel-Codes aller Portale dieser Zone hinzu
		for(Enumeration ePortals = portals.elements(); ePortals.hasMoreElements() == true;) {
			String[] values = ((Portal) ePortals.nextElement()).getKeys();
			
			for(int index = 0; index < values.length; index++)
				vector.add(values [index]);
		}
		
		// Füge die Schlüssel-Codes aller Unterzonen hinzu
		for(Enumeration eZones = childZones.elements(); eZones.hasMoreElements() == true;) {
			String[] values = ((Zone) eZones.nextElement()).collectKeys();
			
			for(int index = 0; index < values.length; index++)
				vector.add(values [index]);
		}
		
		return (String[]) vector.toArray(new String[0]);
	}
}
