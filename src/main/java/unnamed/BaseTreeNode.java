package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.MutableTreeNode;

/**
 * Une classe abstraite de noeud d'arbre transférable par glisser/déposer.
 *
 */
public abstract class BaseTreeNode implements Transferable, Cloneable, MutableTreeNode
{
  
  /**
   * A single flavor, shared by all nodes, whose representation class is BaseTreeNode.
   */
  public static DataFlavor flavors[] =
  {
    new DataFlavor(BaseTreeNode.class, "TransferableTreeNode")
  };
  /**
   * getTransferDataFlavors
   *
   * @return DataFlavor[]
   */
  public synchronized DataFlavor[] getTransferDataFlavors()
  {
    return flavors;
  }
  /**
   * isDataFlavorSupported
   *
   * @param flavor DataFlavor
   * @return boolean
   */
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
     // Only an exact class match is accepted, not a subclass.
     if (flavor.getRepresentationClass() == BaseTreeNode.class)
     {
       return (true);
     }
     else
     {
       return (false);
     }
  }
  /**
   * getTransferData
   *
   * @param flavor DataFlavor
   * @return Object
   * @throws UnsupportedFlavorException
   */
  public synchronized Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException
  {
    // Returns the node itself, not a copy. A drop that needs an independent node must call
    // clone().
    if (isDataFlavorSupported(flavor))
      return this;
    else
      throw new UnsupportedFlavorException(flavor);
  }
  /**
   * clone
   * ! Doit implémenter les spécificités de clonage
   * @return Object
   */
  public abstract Object clone();
}
