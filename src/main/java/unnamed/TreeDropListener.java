/*
 * Drag-and-drop handler for a JTree of key, portier, zone and key-device nodes. The target is the
 * row closest to the pointer. Drag feedback and the drop apply the same type rules, and the drop
 * also refuses to move a zone into its own subtree. An accepted drop moves or clones the dragged
 * node into the target through the DefaultTreeModel, so a ZoneNode parent also updates its Zone.
 */
package unnamed;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public final class TreeDropListener implements DropTargetListener
{
	private JTree tree;
	public TreeDropListener (JTree tree)
	{
		this.tree = tree;
		// Creating the DropTarget attaches it to the tree, so no reference to it is kept.
		new DropTarget (this.tree, this);
	}

	private BaseTreeNode nodeAt (DropTargetEvent event)
	{
		Point p = (event instanceof DropTargetDragEvent)
			? ((DropTargetDragEvent) event).getLocation ()
			: ((DropTargetDropEvent) event).getLocation ();

		// Uses the nearest row rather than an exact hit, so a point below the last row maps to
		// that last row.
		return (BaseTreeNode)
			tree.getClosestPathForLocation (p.x, p.y).getLastPathComponent ();
	}

	private static boolean isInside (TreeNode node, TreeNode folder)
	{
		// Walks up the tree from node and counts node itself, so a zone counts as inside itself.
		for (TreeNode t = node; t != null; t = t.getParent ())
			if (t == folder)
				return true;
		return false;
	}

	public final void dragEnter (DropTargetDragEvent event)
	{
		// Exceptions here are ignored, which leaves the drag neither accepted nor rejected.
		try
		{
			BaseTreeNode n = nodeAt (event);
			BaseTreeNode tranf = (BaseTreeNode) (event.getTransferable ().getTransferData (BaseTreeNode.flavors[0]));
			// Keys may go onto portiers or key devices, portiers onto zones or key devices, and
			// zones onto another zone or a key device; any other dragged type is rejected.
			if (tranf instanceof KeyTreeNode)
			{
				if ((n instanceof PortierNode) || (n instanceof KeyDeviceNode))
					event.acceptDrag (DnDConstants.ACTION_COPY_OR_MOVE);
				else
					event.rejectDrag ();
			}
			else if (tranf instanceof PortierNode)
			{
				if ((n instanceof ZoneNode) || (n instanceof KeyDeviceNode))
					event.acceptDrag (DnDConstants.ACTION_COPY_OR_MOVE);
				else
					event.rejectDrag ();
			}
			else if (tranf instanceof ZoneNode)
			{ // seulement si différent du nœud déplacé
				if (((n instanceof ZoneNode) && (n != tranf)) || (n instanceof KeyDeviceNode))
					event.acceptDrag (DnDConstants.ACTION_COPY_OR_MOVE);
				else
					event.rejectDrag ();
			}
			else
				event.rejectDrag ();
		}
		catch (Exception ex)
		{
		}
	}

	public final void dragOver (DropTargetDragEvent event)
	{
		// Reapplies the enter check as the pointer moves over other rows.
		dragEnter (event);
	}

	public final void dragExit (DropTargetEvent event)
	{
	}

	public final void dropActionChanged (DropTargetDragEvent event)
	{
	}

	public final void drop (DropTargetDropEvent event)
	{
		try
		{
			BaseTreeNode n = nodeAt (event);
			BaseTreeNode tranf = (BaseTreeNode) (event.getTransferable ().getTransferData (BaseTreeNode.flavors[0]));
			if (tranf instanceof KeyTreeNode)
			{
				if (!((n instanceof PortierNode) || (n instanceof KeyDeviceNode)))
				{
					event.rejectDrop ();
					return;
				}
			}
			else if (tranf instanceof PortierNode)
			{
				if (!((n instanceof ZoneNode) || (n instanceof KeyDeviceNode)))
				{
					event.rejectDrop ();
					return;
				}
			}
			else if (tranf instanceof ZoneNode)
			{
				// seulement si différent du nœud déplacé, et pas dans l'un de ses sous-dossiers s'il est déplacé
				if (!(((n instanceof ZoneNode) && (n != tranf) && !(event.getDropAction () == DnDConstants.ACTION_MOVE && isInside (n, tranf))) || (n instanceof KeyDeviceNode)))
				{
					event.rejectDrop ();
					return;
				}
			}
			else
			{
				event.rejectDrop ();
				return;
			}

			java.awt.datatransfer.Transferable tr = event.getTransferable ();
			java.awt.datatransfer.DataFlavor[] flavors = tr.getTransferDataFlavors ();
			// Accepts as soon as the transferable supports any flavor it lists; if none is
			// supported, the drop is rejected.
			for (int i = 0; i < flavors.length; i++)
			{
				if (tr.isDataFlavorSupported (flavors[i]))
				{
					event.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);

					DefaultTreeModel model = (DefaultTreeModel) tree.getModel ();
					if (event.getDropAction () == DnDConstants.ACTION_MOVE)
					{
						// removeNodeFromParent removes by index, and ZoneNode.remove also drops
						// the item from its Zone; the insert then adds it to the target's Zone.
						// ZoneNode.insert ignores index 0 and appends instead.
						model.removeNodeFromParent (tranf);
						model.insertNodeInto (tranf, n, 0);
					}
					else if (event.getDropAction () == DnDConstants.ACTION_COPY)
					{
						model.insertNodeInto ((BaseTreeNode) tranf.clone (), n, 0);
					}

					// redessin total
					model.nodeStructureChanged (new DefaultMutableTreeNode (""));
					model.reload (tranf.getParent ());
					model.reload (n);
					Point p = event.getLocation ();
					tree.expandPath (tree.getClosestPathForLocation (p.x, p.y));
					event.dropComplete (true);
					return;
				}
			}
			event.rejectDrop ();
		}
		catch (Exception ex)
		{
			// Any failure, such as an unsupported flavor, is printed and the drop is rejected.
			ex.printStackTrace ();
			event.rejectDrop ();
		}
	}
}
