package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Une classe de noeud d'arbre pour représenter un portail que l'on veut mettre
 * dans le presse-papiers.
 *
 */
public final class PortierNode extends BaseTreeNode
{
  
  /**
   * The Portal owns the keys, and this node's children mirror data.keys one to one.
   */
  Portal data = null;
  private MutableTreeNode parent = null;
  private Vector children = new Vector();
  private boolean initialized = false;
  /**
   * Constructeur
   *
   * @param data Portal
   */
  public PortierNode(Portal data)
  {
    // initialized is still false while existing keys are inserted, so they are not added to
    // data.keys a second time. Each key is appended, so the original order is kept.
    super();
    this.data = data;
    //Initialisation des fils gérés par le noeud
    for (Enumeration e = this.data.keys.elements(); e.hasMoreElements();)
    {
      this.insert(new KeyTreeNode((HexKey) e.nextElement()), 0);
    }
    initialized = true;
  }
  /**
   * insert
   *
   * @param node MutableTreeNode
   * @param index int
   */
  public final void insert(MutableTreeNode node, int index)
  {
    // Only KeyTreeNode is accepted; anything else is silently dropped. The index is ignored and
    // the child is appended.
    if (node instanceof KeyTreeNode)
    {
      children.add((KeyTreeNode) node);
      node.setParent(this);
      //On ajoute les données
      if (initialized)
        data.keys.add(((KeyTreeNode) node).key);
    }
  }
  /**
   * remove
   *
   * @param index int
   */
  public final void remove(int index)
  {
    // Removing a child also removes its key from the Portal, keeping the two lists matched.
    data.removeKeyCode(((KeyTreeNode)children.elementAt(index)).key);
    children.remove(index);
  }
  /**
   * remove
   *
   * @param node MutableTreeNode
   */
  public final void remove(MutableTreeNode node)
  {
    data.removeKeyCode(((KeyTreeNode)node).key);
    children.remove(node);
  }
  /**
   * setUserObject
   *
   * @param object Object
   */
  public final void setUserObject(Object object)
  {
    // Any non-Portal value is ignored, and the existing children are not rebuilt.
    if (object instanceof Portal)
    {
      data = (Portal) object;
    }  
  }
  /**
   * removeFromParent
   */
  public final void removeFromParent()
  {
    if (parent != null)
      parent.remove(this);
  }
  /**
   * setParent
   *
   * @param newParent MutableTreeNode
   */
  public final void setParent(MutableTreeNode newParent)
  {
    parent = newParent;
  }
  /**
   * getChildAt
   *
   * @param index int
   * @return TreeNode
   */
  public final TreeNode getChildAt(int index)
  {
    try
    {
      // An index out of range returns null instead of throwing.
      return (MutableTreeNode) children.elementAt(index);
    }
    catch (Exception e)
    {
      return null;
    }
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
    return parent;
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
  /**
   * Pour l'affichage à l'utilisateur
   * 
   * @return String
   */
  public final String toString()
  {
    return data.toString();
  }
  /**
   * Clonage du noeud (déclaré par BaseTreeNode)
   */
  public final Object clone()
  {
    // The copy gets a cloned Portal and children rebuilt from its keys. It has no parent until it
    // is inserted.
    return new PortierNode((Portal) data.clone());
  }
}
