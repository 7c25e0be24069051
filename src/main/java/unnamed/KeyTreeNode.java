package unnamed;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * <code>KeyTreeNode</code> stellt einen Schlüssel des Schlüsselprogrammierers dar.
 *
 * @see             unnamed.KeyDeviceNode
 * @see             unnamed.ZoneNode
 * @see             unnamed.PortierNode
 * @see             unnamed.SerialKeyProgrammer
 */
public final class KeyTreeNode
	extends BaseTreeNode {
	/** Enthält den Hexadezimalschlüssel dieses Knotens. */
	HexKey	key;
	/** Enthält den übergeordneten Knoten. */
	private MutableTreeNode parent;
	
	/**
	 * Konstruiert einen KeyTreeNode, der den übergebenen Schlüssel enthält.
	 *
	 * @param  key  der im Knoten enthaltene Schlüssel
	 */
	public KeyTreeNode(HexKey key) {
		this.key = key;
	}
	/**
	 * Erzeugt eine Kopie dieses Objekts und gibt sie aus.
	 *
	 * @return  die Kopie
	 */
	@Override
	public final Object clone() {
		// Erzeugt einen neuen Knoten mit einem Duplikat des Schlüssels
		return new KeyTreeNode((HexKey)(key.clone()));
	}
	/**
	 * Gibt null aus.
	 *
	 * @return  null
	 */
	@Override
	public final Enumeration children() {
		// Returns null rather than an empty enumeration, so callers have to check before
		// iterating.
		return null;
	}
	/**
	 * Ein Blattknoten lässt keine Kinder zu.
	 *
	 * @return	false
	 */
	@Override
	public final boolean getAllowsChildren() {
		return false;
	}
	/**
	 * Liefert immer null aus.
	 *
	 * @param  index  wird nicht verwendet
	 * @return  null
	 */
	@Override
	public final TreeNode getChildAt(int index) {
		return null;
	}
	/**
	 * Liefert 0 aus, da der Knoten keine Kinder hat.
	 *
	 * @return  0
	 */
	@Override
	public final int getChildCount() {
		return 0;
	}
	/**
	 * Liefert immer 0 aus.
	 *
	 * @param  node  wird nicht verwendet
	 * @return  0
	 */
	@Override
	public final int getIndex(TreeNode node) {
		// Always 0, even for a node that is not a child.
		return 0;
	}
	/**
	 * Liefert den übergeordneten Knoten.
	 *
	 * @return  der übergeordnete Knoten
	 */
	@Override
	public final TreeNode getParent() {
		return parent;
	}
	/**
	 * Liefert immer true aus, da dieser Knoten keine Kinder besitzt.
	 *
	 * @return  true
	 */
	@Override
	public final boolean isLeaf() {
		return true;
	}
	/**
	 * Tut nichts, da ein Blattknoten keine Kinder hat.
	 *
	 * @see javax.swing.tree.MutableTreeNode#insert(javax.swing.tree.MutableTreeNode, int)
	 */
	@Override
	public final void insert(MutableTreeNode node, int index) {
	}
	/**
	 * Tut nichts, da ein Blattknoten keine Kinder hat.
	 *
	 * @see javax.swing.tree.MutableTreeNode#remove(int)
	 */
	@Override
	public final void remove(int index) {
	}
	/**
	 * Tut nichts, da ein Blattknoten keine Kinder hat.
	 *
	 * @see javax.swing.tree.MutableTreeNode#remove(javax.swing.tree.MutableTreeNode)
	 */
	@Override
	public final void remove(MutableTreeNode node) {
	}
	/**
	 * Entfernt diesen Knoten von seinem übergeordneten Knoten.
	 */
	@Override
	public final void removeFromParent() {
		// With a KeyDeviceNode parent, this also removes the first key with an equal code from the
		// device data's unassigned keys.
		if(parent != null)
			parent.remove(this);
	}
	/**
	 * Setzt den übergeordneten Knoten.
	 *
	 * @param  parent  der übergeordnete Knoten
	 */
	@Override
	public final void setParent(MutableTreeNode parent) {
		// Any node type is accepted. Setting the parent does not make this node one of the
		// parent's children; only the parent's insert does that.
		this.parent = parent;
	}
	/**
	 * Weist dem Knoten einen neuen Schlüssel zu, sofern das Objekt ein HexKey ist.
	 *
	 * @param  key  der neue Schlüssel
	 */
	@Override
	public final void setUserObject(Object key) {
		// Other types, including null, leave the key unchanged.
		if((key instanceof HexKey) == true)
			this.key = (HexKey) key;
	}
	/**
	 * Liefert den String dieses Knotens.
	 */
	@Override
	public final String toString() {
		// The label is the key's hex code, which may be shorter than ten digits.
		return key.toString();
	}
}
