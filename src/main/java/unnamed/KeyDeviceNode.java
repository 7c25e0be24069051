package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * <code>KeyDeviceNode</code> stellt einen Knoten dar, der die Zonendaten der Gerätedatei anzeigt.
 *
 * @see             unnamed.DeviceRootNode
 * @see             unnamed.ZoneNode
 * @see             unnamed.PortierNode
 * @see             unnamed.KeyTreeNode
 * @see             unnamed.SerialKeyProgrammer
 */
public final class KeyDeviceNode
	extends BaseTreeNode {
	/** Enthält das Benutzerobjekt dieses Knotens. */
	public SerialKeyProgrammer	data	=	null;
	
	/** Enthält den übergeordneten Geräteknoten. */
	private DeviceRootNode parent = null;
	/** Enthält die Zonenknoten. */
	private Vector zones = new Vector();
	/** Enthält die Portalknoten. */
	private Vector portals = new Vector();
	/** Enthält die Schlüsselknoten. */
	private Vector keys = new Vector();
	/** Gibt an, ob der Konstruktor alle Knoten eingefügt hat. */
	private boolean loaded = false;
	
	/**
	 * Konstruiert einen Zonenbaumknoten für die Daten des angegebenen Programmierers.
	 * Zonen werden durch <code>ZoneNode</code>, Portale durch <code>PortierNode</code>
	 * und Schlüssel durch <code>KeyTreeNode</code> dargestellt.
	 *
	 * @param  data  die darzustellenden Daten
	 */
	public KeyDeviceNode(SerialKeyProgrammer data) {
		// While loaded is false, insert only builds the child lists, so objects already in data
		// are not added a second time.
		this.data	= data;
		
		// Füge die Zonen ein
		for(Enumeration eZones = this.data.rootZones.elements(); eZones.hasMoreElements() == true; )
			insert(new ZoneNode((Zone) eZones.nextElement()), 0);
		
		// Füge Portale ein
		for(Enumeration ePortals = this.data.rootPortals.elements(); ePortals.hasMoreElements() == true;)
			insert(new PortierNode((Portal) ePortals.nextElement()), 0);
		
		// Füge nicht zugeordnete Schlüssel hinzu
		for(Enumeration eEntries = this.data.looseKeys.elements(); eEntries.hasMoreElements() == true;)
			insert(new KeyTreeNode((HexKey) eEntries.nextElement()), 0);
		
		// Als geladen markieren
		loaded = true;
	}
	/**
	 * Liefert dieses Objekt selbst, statt eine Kopie anzulegen.
	 *
	 * @return  dieses Objekt
	 */
	@Override
	public final Object clone() {
		// Returns the same instance, so a "copy" shares data and all children.
		return this;
	}
	/**
	 * Hängt einen Knoten an die Liste seines Typs an und registriert sich als dessen übergeordneter Knoten.
	 * node muss eins von ZoneNode, PortierNode oder KeyTreeNode sein; alle anderen Arten werden ignoriert.
	 * Nach Abschluss des Konstruktors wird das Benutzerobjekt des Knotens auch in data eingetragen.
	 *
	 * @param   node  der Knoten, der eingefügt werden soll
	 * @param   index  wird nicht verwendet
	 */
	@Override
	public final void insert(MutableTreeNode node, int index) {
		// The index is ignored and nodes are appended, which keeps each child list in the same
		// order as its list in data. remove(int) relies on that alignment. Nodes of other types
		// are dropped and get no parent.
		if(node instanceof ZoneNode) {
			zones.add((ZoneNode) node);
			node.setParent(this);
			if(loaded == true)
				data.rootZones.add(((ZoneNode) node).data);
		}
		else if(node instanceof PortierNode) {
			portals.add((PortierNode) node);
			node.setParent(this);
			if(loaded == true)
				data.rootPortals.add(((PortierNode) node).data);
		}
		else if(node instanceof KeyTreeNode) {
			keys.add((KeyTreeNode) node);
			node.setParent(this);
			if(loaded == true)
				data.looseKeys.add(((KeyTreeNode) node).key);
		}
	}
	/**
	 * Entfernt den Knoten an der angegebenen Position und das zugehörige Objekt aus data.
	 *
	 * @param  index  die Position des Knotens
	 */
	@Override
	public final void remove(int index) {
		// Child positions run through zones, then portals, then keys. For example, with 2 zones
		// and 3 portals, index 6 is key 1. The same offset is removed from data, which assumes
		// both lists are aligned.
		if(index >= zones.size()) {
			if(index >= zones.size() + portals.size()) {
				keys.remove(index - zones.size() - portals.size());
				data.looseKeys.remove(index - zones.size() - portals.size());
				return;
			}
			portals.remove(index - zones.size());
			data.rootPortals.remove(index - zones.size());
			return;
		}
		zones.remove(index);
		data.rootZones.remove(index);
	}
	/**
	 * Löscht die gegebene Knoteninstanz und das zugehörige Objekt aus data.
	 *
	 * @param  node  der zu löschende Knoten
	 */
	@Override
	public final void remove(MutableTreeNode node) {
		// Bestimme den Typ des Knotens und entferne ihn entsprechend
		if(node instanceof ZoneNode) {
			// Removal from data goes by equals: zones and portals match by id, keys by code. An
			// equal object other than this node's own may therefore be removed.
			zones.remove(node);
			data.rootZones.remove(((ZoneNode) node).data);
			return;
		}
		if(node instanceof PortierNode) {
			portals.remove(node);
			data.rootPortals.remove(((PortierNode) node).data);
			return;
		}
		if(node instanceof KeyTreeNode) {
			keys.remove(node);
			data.looseKeys.remove(((KeyTreeNode) node).key);
		}
	}
	/**
	 * Setzt das übergebene Objekt als Benutzerobjekt, sofern es ein SerialKeyProgrammer ist.
	 */
	@Override
	public final void setUserObject(Object user) {
		if(user instanceof SerialKeyProgrammer)
			data = (SerialKeyProgrammer) user;
	}
	/**
	 * Entfernt diesen Knoten von seinem übergeordneten Knoten.
	 */
	@Override
	public final void removeFromParent() {
		// Only a DeviceRootNode can be the parent (see setParent); otherwise nothing happens.
		if(parent != null)
			parent.remove(this);
	}
	/**
	 * Registriert einen neuen übergeordneten Knoten; andere Typen als DeviceRootNode werden ignoriert.
	 */
	@Override
	public final void setParent(MutableTreeNode node) {
		// Other node types are ignored and the previous parent stays.
		if(node instanceof DeviceRootNode)
			parent = (DeviceRootNode) node;
	}
	/**
	 * Liefert das Kind an der angegebenen Position: erst Zonen, dann Portale, dann Schlüssel.
	 */
	@Override
	public final TreeNode getChildAt(int index) {
		if(index >= zones.size()) {
			if(index >= zones.size() + portals.size())
				return (KeyTreeNode) keys.elementAt(index - zones.size() - portals.size());
			return (PortierNode) portals.elementAt(index - zones.size());
		}
		return (ZoneNode) zones.elementAt(index);
	}
	/**
	 * Zählt die Anzahl der Kinder, die der Knoten hält.
	 */
	@Override
	public final int getChildCount() {
		return keys.size() + portals.size() + zones.size();
	}
	/**
	 * Liefert den übergeordneten Knoten.
	 */
	@Override
	public final TreeNode getParent() {
		return parent;
	}
	/**
	 * Liefert die Position des angegebenen Kindes.
	 */
	@Override
	public final int getIndex(TreeNode node) {
		int index;
		
		// Searches zones, then portals, then keys, and offsets the position the same way as
		// getChildAt.
		if((index = zones.indexOf(node)) == -1) {
			int portalIndex;
			if((portalIndex = portals.indexOf(node)) == -1)
				return (index = keys.indexOf(node)) == -1 ? -1 : index + portals.size() + zones.size();
			return portalIndex + zones.size();
		}
		return index;
	}
	/**
	 * Liefert true, da dieser Knoten Kinder zulässt.
	 */
	@Override
	public final boolean getAllowsChildren() {
		return true;
	}
	/**
	 * Liefert false, da dieser Knoten kein Blatt ist.
	 */
	@Override
	public final boolean isLeaf() {
		return false;
	}
	/**
	 * Liefert alle Kinder: erst Zonen, dann Portale, dann Schlüssel.
	 */
	@Override
	public final Enumeration children() {
		// Returns a snapshot, so later inserts or removals do not affect the enumeration.
		Vector list = new Vector(zones);
		list.addAll(portals);
		list.addAll(keys);
		return list.elements();
	}
	/**
	 * Liefert die String-Darstellung der Daten.
	 */
	@Override
	public final String toString() {
		return data.toString();
	}
}
