/*
 * Tree node for a Zone that keeps sub-zone nodes and portal nodes in two lists, sub-zones first,
 * and maps a single child index across both lists. The constructor builds the subtree from the
 * Zone. After that, insert and remove also change the Zone, so the tree model and the data stay in
 * step.
 */
package unnamed;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public final class ZoneNode extends BaseTreeNode
{
	Zone data = null;
	private MutableTreeNode parentNode = null;
	private java.util.Vector itemChildren = new java.util.Vector ();
	private java.util.Vector folderChildren = new java.util.Vector ();
	/**
	 * Stays false while the constructor inserts existing children, so they are not added to the
	 * Zone a second time.
	 */
	private boolean initialized = false;

	public ZoneNode (Zone d)
	{
		data = d;
		for (java.util.Enumeration it = data.childZones.elements (); it.hasMoreElements ();)
			insert (new ZoneNode ((Zone) it.nextElement ()), 0);
		for (java.util.Enumeration it = data.portals.elements (); it.hasMoreElements ();)
			insert (new PortierNode ((Portal) it.nextElement ()), 0);
		initialized = true;
	}

	public final Object clone ()
	{
		return new ZoneNode ((Zone) data.clone ());
	}

	public final void insert (MutableTreeNode child, int index)
	{
		// The index is unused: each child is appended to its own list, and children of any other
		// type are ignored.
		if (child instanceof ZoneNode)
		{
			folderChildren.add ((ZoneNode) child);
			child.setParent (this);
			if (initialized)
				data.childZones.add (((ZoneNode) child).data);
		}
		else if (child instanceof PortierNode)
		{
			itemChildren.add ((PortierNode) child);
			child.setParent (this);
			if (initialized)
				data.portals.add (((PortierNode) child).data);
		}
	}

	public final void remove (int index)
	{
		// Example: with 2 sub-zones and 3 portals, index 3 is the portal at itemChildren[1]. The
		// child is read before it is removed from its list.
		if (index < folderChildren.size ())
		{
			data.removeChild (((ZoneNode) getChildAt (index)).data);
			folderChildren.remove (index);
		}
		else
		{
			data.removePortal (((PortierNode) getChildAt (index)).data);
			itemChildren.remove (index - folderChildren.size ());
		}
	}

	public final void remove (MutableTreeNode node)
	{
		if (node instanceof PortierNode)
		{
			itemChildren.remove (node);
			data.removePortal (((PortierNode) node).data);
		}
		else
		{
			data.removeChild (((ZoneNode) node).data);
			folderChildren.remove (node);
		}
	}

	public final void setUserObject (Object object)
	{
		if (object instanceof Zone)
			data = (Zone) object;
	}

	public final void removeFromParent ()
	{
		if (parentNode != null)
			parentNode.remove (this);
	}

	public final void setParent (MutableTreeNode newParent)
	{
		// Other types, including null, are ignored, so the previous parent stays set.
		if ((newParent instanceof ZoneNode) || (newParent instanceof KeyDeviceNode))
			parentNode = newParent;
	}

	public final TreeNode getChildAt (int idx)
	{
		return idx < folderChildren.size ()
			? (TreeNode) folderChildren.elementAt (idx)
			: (TreeNode) itemChildren.elementAt (idx - folderChildren.size ());
	}

	public final int getChildCount ()
	{
		return itemChildren.size () + folderChildren.size ();
	}

	public final TreeNode getParent ()
	{
		return parentNode;
	}

	// les sous-dossiers d'abord, puis les portiers
	public final int getIndex (TreeNode node)
	{
		int i = folderChildren.indexOf (node);
		return (i == -1) ? ((i = itemChildren.indexOf (node)) == -1 ? -1 : folderChildren.size () + i) : i;
	}

	public final boolean getAllowsChildren ()
	{
		return true;
	}

	public final boolean isLeaf ()
	{
		// Always reported as a folder, even when it has no children.
		return false;
	}

	public final java.util.Enumeration children ()
	{
		// Returns a snapshot, so later inserts or removes do not change an enumeration that was
		// already handed out.
		java.util.Vector v = new java.util.Vector (folderChildren);
		v.addAll (itemChildren);
		return v.elements ();
	}

	public final String toString ()
	{
		return data.toString ();
	}

}
