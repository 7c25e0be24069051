package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.image.BufferedImage;

import javax.swing.JTree;

/**
 * Gestionnaire de glisser/déposer.
 * On crée une seule instance ce classe par arbre sur lequel drager
 *
 */
public final class TreeDragHandler implements DragGestureListener, DragSourceListener
{
  private DragSource dragSource;
  private BaseTreeNode draggedNode;
  private JTree tree;
  /**
   * Constructeur
   *
   * @param t JTree
   */
  public TreeDragHandler(JTree t)
  {
    tree = t;
    // Each handler has its own DragSource, which listens on the tree for both copy and move
    // gestures.
    dragSource = new DragSource();
    dragSource.createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
  }
  /**
   * dragGestureRecognized
   *
   * @param dge DragGestureEvent
   */
  public final void dragGestureRecognized(DragGestureEvent dge)
  {
    //on cherche le noeud qui contient les données dragées
    if (tree.getSelectionPath() == null)
      return;
    draggedNode = (BaseTreeNode) tree.getSelectionPath().getLastPathComponent();
    // Only zones, portiers and codes can be dragged. For any other node the gesture ends without
    // starting a drag.
    if (!((draggedNode instanceof PortierNode) || (draggedNode instanceof KeyTreeNode) || (draggedNode instanceof ZoneNode)))
    {
      //le noeud ne peut pas être transféré
      return;
    }
    
    // The first cursor is built for ACTION_NONE, so it has no "+". The drag image is always the
    // code icon, whatever the node type.
    dragSource.startDrag(dge, createDragCursor(DnDConstants.ACTION_NONE), DeviceTreeCellRenderer.codeIcon, new Point(0, 0), draggedNode, this);
  }
  
  /**
   * Créé un curseur dynamique pour changer dans le type de dnd
   */
  private Cursor createDragCursor(int action) 
  {
    Image image = null;
    if (draggedNode instanceof KeyTreeNode)
      image = DeviceTreeCellRenderer.codeIcon;
    else if (draggedNode instanceof PortierNode)
      image = DeviceTreeCellRenderer.portierIcon;
    else if (draggedNode instanceof ZoneNode)
      image = DeviceTreeCellRenderer.zoneIcon;
    
    // Needs a loaded icon; a null or unloaded image has no usable size here.
    BufferedImage tmp = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR);
    Graphics2D g = (Graphics2D)tmp.getGraphics();
    
    g.drawImage(image, 0,0,null,null);
    
    g.setColor(Color.white);
    // SRC_ATOP at 50% paints white only over opaque pixels, which pales the icon while keeping its
    // transparent areas clear.
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5f));
    g.fillRect(0, 0, tmp.getWidth(), tmp.getHeight());
    
    // The "+" appears only for a copy. It is an 8x8 white box in the top-left corner with a black
    // outline and a cross through (4,4).
    if(action == DnDConstants.ACTION_COPY)
    {
       // petit signe "+" indiquant une copie
       g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
       g.fillRect(0,0,8,8);
       g.setColor(Color.black);
       g.drawRect(0, 0, 8, 8);
       g.drawLine(4, 2, 4, 6);
       g.drawLine(2, 4, 6, 4);
    }

    // The hotspot is at the centre, so a 16x16 icon gives (8,8).
    return Toolkit.getDefaultToolkit().createCustomCursor(tmp, new Point(tmp.getWidth()/2, tmp.getHeight()/2), "Essai");
  }
  /**
   * dragEnter
   *
   * @param dsde DragSourceDragEvent
   */
  public final void dragEnter(DragSourceDragEvent dsde)
  {
  }
  /**
   * dragExit
   *
   * @param dse DragSourceEvent
   */
  public final void dragExit(DragSourceEvent dse)
  {
  }
  /**
   * dragOver
   *
   * @param dsde DragSourceDragEvent
   */
  public final void dragOver(DragSourceDragEvent dsde)
  {
  }
  /**
   * dropActionChanged
   *
   * @param dsde DragSourceDragEvent
   */
  public final void dropActionChanged(DragSourceDragEvent dsde)
  {
    // The cursor is rebuilt whenever the user changes the drop action, for example with a modifier
    // key, so the "+" follows copy or move.
    dsde.getDragSourceContext().setCursor(createDragCursor(dsde.getUserAction()));
  }
  /**
   * dragDropEnd
   *
   * @param dsde DragSourceDropEvent
   */
  public final void dragDropEnd(DragSourceDropEvent dsde)
  {
  }
}
