package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Un noeud racine vide.
 *
 */
public final class DeviceRootNode implements MutableTreeNode
{
  
  /**
   * Public because DeviceRefreshWorker reads this Vector directly.
   */
  public Vector children = new Vector();
  /**
   * insert
   *
   * @param node MutableTreeNode
   * @param index int
   */
  public final void insert(MutableTreeNode node, int index)
  {
    // Only KeyDeviceNode is accepted; other nodes are silently dropped. The index is ignored and
    // the child is appended.
    if (node instanceof KeyDeviceNode)
    {
      children.add((KeyDeviceNode) node);
      ((KeyDeviceNode)node).setParent(this);
    }
  }
  /**
   * remove
   *
   * @param index int
   */
  public final void remove(int index)
  {
    children.remove(index);
  }
  /**
   * remove
   *
   * @param node MutableTreeNode
   */
  public final void remove(MutableTreeNode node)
  {
    children.remove(node);
  }
  /**
   * setUserObject
   *
   * @param object Object
   */
  public final void setUserObject(Object object)
  {
    //ne peut pas être modifié
  }
  /**
   * removeFromParent
   */
  public final void removeFromParent()
  {

  }
  /**
   * setParent
   *
   * @param newParent MutableTreeNode
   */
  public final void setParent(MutableTreeNode newParent)
  {
    
  }
  /**
   * getChildAt
   *
   * @param index int
   * @return TreeNode
   */
  public final TreeNode getChildAt(int index)
  {
    // An index out of range throws, unlike PortierNode, which returns null.
    return (KeyDeviceNode) children.elementAt(index);
  }
  /**
   * getChildCount
   *
   * @return int
   */
  public final int getChildCount()
  {
    return children.size();
  }
  /**
   * getParent
   *
   * @return TreeNode
   */
  public final TreeNode getParent()
  {
    // A null parent marks this as the root. setParent and removeFromParent do nothing, so it
    // always stays the root.
    return null;
  }
  /**
   * getIndex
   *
   * @param node TreeNode
   * @return int
   */
  public final int getIndex(TreeNode node)
  {
    return children.indexOf(node);
  }
  /**
   * getAllowsChildren
   *
   * @return boolean
   */
  public final boolean getAllowsChildren()
  {
    return true;
  }
  /**
   * isLeaf
   *
   * @return boolean
   */
  public final boolean isLeaf()
  {
    return false;
  }
  /**
   * children
   *
   * @return Enumeration
   */
  public final Enumeration children()
  {
    return children.elements();
  } 
}
